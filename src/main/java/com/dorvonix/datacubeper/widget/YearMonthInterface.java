/*
 * Callbacks for the year-month picker; the month arrives as 1 to 12.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Dialog;

public interface YearMonthInterface {
    void sure(Dialog dialog, int year, int month);

    void cancel(Dialog dialog);
}
