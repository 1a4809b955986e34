package com.obdevex.kids.network.codec;

import com.obdevex.kids.network.socket.BinarySocketEngine;

public class CoderFactory {

	private EiotKey key;
	private final String cacheDir;
	private Coder coder;

	public CoderFactory(String cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	public Coder getCoder(BinarySocketEngine binarySocketEngine) {
		checkSecretKey(binarySocketEngine);
		return coder;
	}

	private void checkSecretKey(BinarySocketEngine binarySocketEngine) {
		if (key == null || key.isTimeout()) { // 秘钥失效
			synchronized (CoderFactory.class) {
				if (key == null || key.isTimeout()) { // 秘钥失效
					try {
						EiotKey eiotKey = new KeyGenerator(binarySocketEngine, cacheDir).generateKey();
						coder = new EiotCoder(eiotKey);
						key = eiotKey;
					} catch (Exception e) {
						e.printStackTrace();
						coder = new DefaultCoder();
					}
				}
			}
		}
	}
	
}
