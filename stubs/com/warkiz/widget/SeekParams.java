/* Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget): only the field this app reads. */
package com.warkiz.widget;

public class SeekParams {

    /**
     * Only progress is carried, unlike the library's SeekParams, which also has fromUser and
     * progressFloat.
     */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
