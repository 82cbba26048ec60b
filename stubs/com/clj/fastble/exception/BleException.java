/* Stand-in for FastBle (com.clj.fastble): only the members this app calls, working on Android's Bluetooth API. */
package com.clj.fastble.exception;

/** A failed Bluetooth operation; the message says which step failed. */
public class BleException extends Exception {
    /**
     * Unlike FastBle, whose BleException is an abstract Serializable carrying a code and a
     * description, this one is a plain Exception with only a message.
     */
    public BleException(String description) {
        super(description);
    }
}
