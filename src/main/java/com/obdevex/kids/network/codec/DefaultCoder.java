/*
 * Pass-through Coder: both directions return the very array passed in and ignore isPost.
 */
package com.obdevex.kids.network.codec;

public class DefaultCoder implements Coder {

	@Override
	public byte[] encode(byte[] sourceBytes, boolean isPost) {
		return sourceBytes;
	}

	@Override
	public byte[] decode(byte[] encodeBytes, boolean isPost) {
		return encodeBytes;
	}

}
