/*
 * Hands out the current Coder, running a key exchange over the given socket engine whenever no key
 * is held or the held key is close to expiry. key and coder are replaced together, and a failed
 * exchange reaches the caller as an IOException carrying the cause.
 */
package com.obdevex.kids.network.codec;

import com.obdevex.kids.network.socket.BinarySocketEngine;

import java.io.IOException;

public class CoderFactory {

	private volatile EiotKey key;
	private final String cacheDir;
	private volatile Coder coder;

	public CoderFactory(String cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	public Coder getCoder(BinarySocketEngine binarySocketEngine) throws IOException {
		checkSecretKey(binarySocketEngine);
		return coder;
	}

	private void checkSecretKey(BinarySocketEngine binarySocketEngine) throws IOException {
		if (key == null || key.isTimeout()) { // 秘钥失效
			// The lock is the class object, so every factory instance shares it and at most one
			// exchange runs at a time; the inner re-check stops threads that waited on the lock
			// from repeating an exchange that just finished.
			synchronized (CoderFactory.class) {
				if (key == null || key.isTimeout()) { // 秘钥失效
					try {
						EiotKey eiotKey = new KeyGenerator(binarySocketEngine, cacheDir).generateKey();
						// coder is written before key, so a thread that sees the new key through
						// the volatile read also sees its matching coder.
						coder = new EiotCoder(eiotKey);
						key = eiotKey;
					} catch (Exception e) {
						throw new IOException("key exchange failed", e);
					}
				}
			}
		}
	}
	
}
