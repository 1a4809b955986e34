/*
 * Wraps outgoing payloads as a fixed six-byte "SECRET" marker, the key's length-prefixed app id
 * and DES ciphertext, Base64-encoding the ciphertext when isPost is true. Incoming data goes to
 * the cipher only when it starts with the same marker; other replies are returned unchanged, and
 * replies shorter than the marker expire the key.
 */
package com.obdevex.kids.network.codec;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class EiotCoder implements Coder {

	private static final byte[] PREFIX = "SECRET".getBytes();
	private final EiotKey key;

	public EiotCoder(EiotKey eiotKey) {
		this.key = eiotKey;
	}

	@Override
	public byte[] encode(byte[] sourceBytes, boolean isPost) {
		byte[] dataBuffer = doEncrypt(sourceBytes, isPost);
		byte[] appidBuffer = key.getAppid();
		// Example: app id "abc" is stored as 7 bytes, and a 10-byte body padded by PKCS5 gives 16
		// bytes of ciphertext when isPost is false, so totalLength is 6 + 7 + 16 = 29.
		int totalLength = PREFIX.length + appidBuffer.length + dataBuffer.length;
		byte[] totalBuffer = new byte[totalLength];
		System.arraycopy(PREFIX, 0, totalBuffer, 0, PREFIX.length);
		System.arraycopy(appidBuffer, 0, totalBuffer, PREFIX.length, appidBuffer.length);
		System.arraycopy(dataBuffer, 0, totalBuffer, PREFIX.length + appidBuffer.length, dataBuffer.length);
		return totalBuffer;
	}

	private byte[] doEncrypt(byte[] sourceBytes, boolean isPost) {
		byte[] result = sourceBytes;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(key.getSecretKey().getEncoded());
			cipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey(), iv);
			if (isPost) {
				result = Base64.encode(cipher.doFinal(sourceBytes), Base64.DEFAULT);
			} else {
				result = cipher.doFinal(sourceBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public byte[] decode(byte[] encodeBytes, boolean isPost) {
		byte[] decodeBuffer = encodeBytes;
		// Fewer than six bytes cannot hold the marker, so the key is expired and its cache file
		// removed before this RuntimeException propagates; the next CoderFactory.getCoder call
		// then sees isTimeout and negotiates a new key.
		if (encodeBytes.length < PREFIX.length) {
			key.delete();
			throw new KeyTimeoutException("Key timeout!");
		}
		byte[] prefixBuffer = new byte[PREFIX.length];
		System.arraycopy(encodeBytes, 0, prefixBuffer, 0, PREFIX.length);

		if (checkPrefix(prefixBuffer)) {
			try {
				// Everything after the six marker bytes is handed to the cipher, after Base64
				// decoding when isPost is true.
				byte[] data = new byte[encodeBytes.length - PREFIX.length];
				System.arraycopy(encodeBytes, PREFIX.length, data, 0, data.length);
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key.getSecretKey());
				if (isPost) {
					decodeBuffer = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
				} else {
					decodeBuffer = cipher.doFinal(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decodeBuffer;
	}

	/**
	 * The buffer must hold at least six bytes; decode ensures this with its length check before
	 * calling.
	 */
	private boolean checkPrefix(byte[] buffer) {
		return PREFIX[0] == buffer[0] && PREFIX[1] == buffer[1] && PREFIX[2] == buffer[2] && PREFIX[3] == buffer[3]
				&& PREFIX[4] == buffer[4] && PREFIX[5] == buffer[5];
	}

}
