/*
 * Holds one negotiated session: the app id in length-prefixed form, a DES key, an expiry time in
 * milliseconds and the path of its cache file. The whole object is written to and read back from
 * that file with Java serialization, and isTimeout tells CoderFactory and KeyGenerator when a new
 * session is needed. Setters return this so KeyGenerator can chain them.
 */
package com.obdevex.kids.network.codec;

import com.obdevex.kids.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EiotKey implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] appid;
	private Key secretKey;
	private long expires;
	private String path;

	/**
	 * Returns null when the file is absent or when reading or casting fails; the exception is only
	 * printed.
	 */
	public static EiotKey deSerializeFromFile(File file) {
		EiotKey eiotKey = null;
		if (file != null && file.exists()) {
			try {
				ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
				eiotKey = (EiotKey) is.readObject();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return eiotKey;
	}

	public void serializeToFile(File file) {
		if (file != null) {
			try {
				ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
				os.writeObject(this);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public EiotKey setAppid(String appid) {
		// Stored as the four bytes from IOUtil.wrapInt followed by the id bytes, so "abc" becomes
		// 7 bytes; EiotCoder.encode copies this whole array into each outgoing packet.
		byte[] appidBuffer = appid.getBytes();
		byte[] appLength = IOUtil.wrapInt(appidBuffer.length);
		this.appid = new byte[appidBuffer.length + 4];
		System.arraycopy(appLength, 0, this.appid, 0, 4);
		System.arraycopy(appidBuffer, 0, this.appid, 4, appidBuffer.length);
		return this;
	}

	/**
	 * DESKeySpec uses the first eight bytes and throws when fewer than eight are given; that
	 * exception passes up through generateKey and becomes CoderFactory's IOException.
	 */
	public EiotKey setSecretKey(byte[] secretKey) throws Exception {
		this.secretKey = toKey(secretKey);
		return this;
	}

	public EiotKey setExpires(long expires) {
		this.expires = expires;
		return this;
	}

	public byte[] getAppid() {
		return appid;
	}

	public Key getSecretKey() {
		return secretKey;
	}

	/**
	 * Setting expires to now makes isTimeout true immediately; the file removal relies on the path
	 * given earlier to setFilePath.
	 */
	public void delete() {
		setExpires(System.currentTimeMillis());
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public EiotKey setFilePath(String path) {
		this.path = path;
		return this;
	}

	public boolean isTimeout() {
		long now = System.currentTimeMillis();
		// Keys count as timed out 300000 ms (five minutes) before they expire: with expires = now
		// + 200000 the difference 200000 is under the limit, so this returns true.
		return expires - now < 300000;
	}

	private Key toKey(byte[] key) throws Exception {
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(dks);
	}

}
