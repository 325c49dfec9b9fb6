/* Stand-in for XG push's XGPushTextMessage (com.tencent.android.tpush): a pass-through text message; the app only receives it as a parameter and reads nothing from it. */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
