/*
 * Turns strings into Base64 AES/ECB/PKCS5 ciphertext and back with one fixed key. encrypt wraps
 * any failure in IllegalStateException. decrypt throws its checked exceptions to the caller, for
 * example on malformed Base64 or bad padding.
 */
package com.pt.gamesdk.help;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地登录记录密码的AES加解密，密文以Base64保存
 */
public class AESDeHelper {

	private static final String KEY = "pt_ldata_aes_key";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key());
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)),
				"UTF-8");
	}

	/**
	 * The UTF-8 bytes of KEY are the raw key, so changing KEY makes text encrypted earlier
	 * undecryptable.
	 */
	private static SecretKeySpec key() throws Exception {
		return new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
	}
}
