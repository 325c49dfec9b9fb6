/*
 * A single-method contract; each implementer decides what showAni does.
 */
package com.dorvonix.datacubeper.widget;

public interface ChartAniInterface {

    void showAni();

}
