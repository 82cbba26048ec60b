/* Stand-in for Huawei ScanKit (com.huawei.hms.ml.scan): which code types to look for, and whether the
   image is a still photo (searched harder) or a preview frame. */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    /** Bit set of code types: 1 QR, 2 Aztec, 4 DataMatrix, 8 PDF417, 16 Code39, 32 Code93, 64 Code128,
        128 EAN-13, 256 EAN-8, 512 ITF, 1024 UPC-A, 2048 UPC-E, 4096 Codabar (8191 = all). */
    public final int scanTypes;
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int scanTypes = 8191;
        private boolean photoMode;

        public Creator setHmsScanTypes(int scanTypes) {
            this.scanTypes = scanTypes;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, photoMode);
        }
    }
}
