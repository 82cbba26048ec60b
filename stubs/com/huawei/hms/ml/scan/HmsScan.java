/* Stand-in for Huawei ScanKit (com.huawei.hms.ml.scan): one decoded barcode. */
package com.huawei.hms.ml.scan;

public class HmsScan {

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    /** The decoded text. */
    public String getOriginalValue() {
        return originalValue;
    }

    /** Zoom the decoder suggests for a retry; this decoder never suggests one (1.0 = no zoom). */
    public double getZoomValue() {
        return 1.0;
    }
}
