/*
 * Checked exception that socketRequest emits when a blocking socket request returns null.
 */
package com.obdevex.kids.network;

public class NetworkException extends Exception {

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }
}
