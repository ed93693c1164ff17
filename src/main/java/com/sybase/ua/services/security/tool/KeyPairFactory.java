package com.sybase.ua.services.security.tool;

import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Makes the public keys of key pairs from their encoded form.
 */
public class KeyPairFactory {

	private final String algorithm;

	private final String providerClass;

	public KeyPairFactory(String algorithm, String providerClass) {
		this.algorithm = algorithm;
		this.providerClass = providerClass;
	}

	/**
	 * @param base64Key the Base64 text of the X.509 encoded public key.
	 * @return the public key.
	 */
	public PublicKey generatePublicKeyFromBase64(String base64Key) throws Exception {
		Provider provider = CipherTool.getProvider(providerClass);
		// a cipher provider without a key factory of the algorithm takes the installed one
		KeyFactory factory = provider.getService("KeyFactory", algorithm) != null
				? KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
		return factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64Key)));
	}
}
