// Stand-in for the Getui push SDK (not served by any registry): a local push client that keeps its state and client id.
package com.igexin.sdk.message;

/** A message from the push server; its payload is the bytes the server sent. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
