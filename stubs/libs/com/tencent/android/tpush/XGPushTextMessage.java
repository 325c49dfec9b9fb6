/* Stand-in for XG push's XGPushTextMessage (com.tencent.android.tpush): a text message pushed to the app; the app only receives it as a parameter and reads nothing from it. */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    final String title;
    final String content;

    XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
