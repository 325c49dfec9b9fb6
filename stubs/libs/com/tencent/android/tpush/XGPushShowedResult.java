/* Stand-in for XG push's XGPushShowedResult (com.tencent.android.tpush): a notification that was shown; the app only receives it as a parameter and reads nothing from it. */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
