/*
 * Two-way byte transform for network payloads; isPost lets an implementation choose a variant
 * encoding.
 */
package com.obdevex.kids.network.codec;

public interface Coder {
	byte[] encode(byte[] sourceBytes, boolean isPost) ;
	byte[] decode(byte[] encodeBytes, boolean isPost) ;
}
