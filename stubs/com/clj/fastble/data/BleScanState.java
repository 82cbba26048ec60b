/* Stand-in for FastBle (com.clj.fastble): only the members this app calls, working on Android's Bluetooth API. */
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
