/*
 * Produces an EiotKey, preferring the copy cached in the KEY file under the cache directory and
 * otherwise negotiating a new one with the server. Negotiation creates a fresh RSA pair, sends the
 * public half in a getkey command, reads one reply on the same engine and unwraps the DES key with
 * the private half.
 */
package com.obdevex.kids.network.codec;

import android.util.Base64;

import com.obdevex.kids.network.socket.BinarySocketEngine;
import com.obdevex.kids.network.socket.SocketEngine;

import java.io.File;
import java.security.KeyPair;

import org.json.JSONObject;

public class KeyGenerator {

	private BinarySocketEngine binarySocketEngine;
	private String keyPath;

	public KeyGenerator(BinarySocketEngine binarySocketEngine, String cacheDir) {
		this.binarySocketEngine = binarySocketEngine;
		keyPath = cacheDir + "/KEY";
	}

	public EiotKey generateKey() throws Exception {
		EiotKey key = EiotKey.deSerializeFromFile(new File(keyPath));
		// A cached key that is missing, unreadable or within five minutes of expiry is replaced,
		// and the new key overwrites the cache file.
		if (key == null || key.isTimeout()) {
			key = keyFromServer();
			key.serializeToFile(new File(keyPath));
		}
		return key;
	}

	private EiotKey keyFromServer() throws Exception {
		KeyPair keyPair = RSACoder.initKey();
		String pubKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
		// Base64.DEFAULT output contains line breaks, so the public key text is passed through
		// Util.string2Json before it is spliced into this hand-built JSON.
		String sendJson = "{\"cmd\":\"getkey\",\"pubkey\":\"" + Util.string2Json(pubKey) + "\",\"os\":\"android\"}";
		byte[] sendBuffer = sendJson.getBytes(SocketEngine.UTF_8);
		binarySocketEngine.write(sendBuffer);
		// The read must follow the write, since the reply to getkey is taken as the next message;
		// it must look like {"result":{"appid","secretkey","expires"}}, and a missing field throws
		// JSONException.
		byte[] receiveBuffer = binarySocketEngine.read();
		JSONObject result = new JSONObject(new String(receiveBuffer)).getJSONObject("result");
		String appid = result.getString("appid");
		String secretkey = result.getString("secretkey");
		long expires = result.getLong("expires");
		// secretkey is Base64 of the DES key encrypted with this pair's public key, so only the
		// matching private key recovers it.
		byte[] desKey = RSACoder.decryptByPrivateKey(Base64.decode(secretkey, Base64.DEFAULT),
				keyPair.getPrivate().getEncoded());
		return new EiotKey().setAppid(appid).setExpires(expires).setSecretKey(desKey).setFilePath(keyPath);
	}

}
