package com.sybase.ua.services.security.tool;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the stored encryption keys: each is kept as the Base64 text of the key's own
 * Base64 text, encrypted with DES under the tool's internal key.
 */
public class KeyCrypt {

	private static final byte[] INTERNAL_KEY = { 0x5c, 0x2a, 0x71, 0x13, 0x4e, 0x68, 0x07, 0x3b };

	/**
	 * @param storedKey a key in its stored form.
	 * @return the Base64 text of the key, as the key factories take it.
	 */
	public String decrypt(String storedKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(INTERNAL_KEY, "DES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(storedKey.trim())), Charset.forName("US-ASCII"));
	}
}
