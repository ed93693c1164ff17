package com.sybase.ua.services.security.tool;

import java.security.Key;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Makes DES secret keys from their encoded form.
 */
public class DESKeyFactory {

	private final String algorithm;

	private final String providerClass;

	public DESKeyFactory(String algorithm, String providerClass) {
		this.algorithm = algorithm;
		this.providerClass = providerClass;
	}

	/**
	 * @param base64Key the Base64 text of the key bytes.
	 * @return the DES secret key.
	 */
	public Key generateKeyFromBase64(String base64Key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm, CipherTool.getProvider(providerClass));
		return factory.generateSecret(new DESKeySpec(Base64.getDecoder().decode(base64Key)));
	}
}
