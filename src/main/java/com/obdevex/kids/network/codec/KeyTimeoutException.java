/*
 * Unchecked signal raised by EiotCoder.decode after it has expired the current key.
 */
package com.obdevex.kids.network.codec;

public class KeyTimeoutException extends RuntimeException {
	public KeyTimeoutException(String msg) {
		super(msg);
	}
}
