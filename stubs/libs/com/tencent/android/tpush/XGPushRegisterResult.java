/* Stand-in for XG push's XGPushRegisterResult (com.tencent.android.tpush): the result of registering with the push service; the app only receives it as a parameter and reads nothing from it. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
