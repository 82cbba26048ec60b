/* Stand-in for the GeTui push SDK (com.igexin.sdk.message): a pass-through message handed in through GTIntentService.deliverMessageData. */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
