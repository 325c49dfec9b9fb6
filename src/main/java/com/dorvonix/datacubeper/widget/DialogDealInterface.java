/*
 * Confirm and cancel callbacks, each given the dialog that fired it.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Dialog;

public interface DialogDealInterface {
    void sure(Dialog dialog);

    void cancel(Dialog dialog);
}
