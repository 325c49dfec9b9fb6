/* Stand-in for XG push's XGPushClickedResult (com.tencent.android.tpush): what the user did with a notification; only the member this app calls. */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long actionType;

    XGPushClickedResult(long actionType) {
        this.actionType = actionType;
    }

    /** The kind of action the user took on the notification. */
    public long getActionType() {
        return actionType;
    }
}
