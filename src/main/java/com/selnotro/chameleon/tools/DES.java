/*
 * Encrypts and decrypts with DES in ECB mode with PKCS5 padding. A fresh cipher is built from the
 * key on every call. DESKeySpec uses only the first 8 bytes of the key's UTF-8 form and rejects a
 * shorter key.
 */
package com.selnotro.chameleon.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with an 8-character key: text as UTF-8, cipher text as Base64.
 */
public class DES {

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encryptDES(String text, String key) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		// NO_WRAP gives one line of Base64 with no line breaks; decryptDES reads with DEFAULT,
		// which accepts either form.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decryptDES(String text, String key) throws Exception {
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(bytes, "UTF-8");
	}
}
