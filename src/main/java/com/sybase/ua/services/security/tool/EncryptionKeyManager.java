package com.sybase.ua.services.security.tool;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.Properties;

/**
 * Keeps the stored encryption keys, read from the resource <code>encryption-keys.properties</code>
 * beside this class: one key per algorithm (<code>DES</code>, <code>RSA</code>) and per key id
 * (<code>DES.SECURE.OBJECT</code>, <code>RSA.SECURE.OBJECT</code>), each in the form that {@link KeyCrypt} opens.
 */
public class EncryptionKeyManager {

	static final String KEYS_RESOURCE = "encryption-keys.properties";

	private static EncryptionKeyManager instance;

	private final Properties keys = new Properties();

	private EncryptionKeyManager() {
		InputStream in = EncryptionKeyManager.class.getResourceAsStream(KEYS_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("Missing resource " + KEYS_RESOURCE);
		}
		try {
			try {
				keys.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read " + KEYS_RESOURCE, e);
		}
	}

	public static synchronized EncryptionKeyManager getInstance() {
		if (instance == null) {
			instance = new EncryptionKeyManager();
		}
		return instance;
	}

	/**
	 * @param algorithm DES or RSA.
	 * @return the stored key of the algorithm, in its stored form, or null if there is none.
	 */
	public String getEncryptionKey(String algorithm) {
		return keys.getProperty(algorithm.toUpperCase());
	}

	/**
	 * @param keyId a key id, such as <code>DES.SECURE.OBJECT</code>, whose first part names the algorithm.
	 * @param providerClass the provider of the key factory.
	 * @return the DES secret key or the RSA public key of the id.
	 */
	public Key getEncryptionKeyByID(String keyId, String providerClass) throws Exception {
		String storedKey = keys.getProperty(keyId);
		if (storedKey == null) {
			throw new IllegalArgumentException("No encryption key with id " + keyId);
		}
		String algorithm = keyId.substring(0, keyId.indexOf('.'));
		String base64Key = new KeyCrypt().decrypt(storedKey);
		if (algorithm.equalsIgnoreCase(EncryptionAlgorithm.RSA)) {
			return new KeyPairFactory(algorithm, providerClass).generatePublicKeyFromBase64(base64Key);
		}
		return new DESKeyFactory(algorithm, providerClass).generateKeyFromBase64(base64Key);
	}
}
