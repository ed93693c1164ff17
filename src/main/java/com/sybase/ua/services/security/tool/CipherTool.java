package com.sybase.ua.services.security.tool;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts text with an algorithm, a cipher provider and a key.
 */
public class CipherTool {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String algorithm;

	private final String providerClass;

	private final Key key;

	private Cipher cipher;

	public CipherTool(String algorithm, String providerClass, Key key) {
		this.algorithm = algorithm;
		this.providerClass = providerClass;
		this.key = key;
	}

	/**
	 * Creates the cipher of the algorithm from the provider, ready to encrypt with the key.
	 */
	public void init() throws Exception {
		validateAlgorithm(algorithm);
		cipher = Cipher.getInstance(algorithm, getProvider(providerClass));
		cipher.init(Cipher.ENCRYPT_MODE, key);
	}

	public Cipher getCipher() {
		return cipher;
	}

	/**
	 * Encrypts the text.
	 *
	 * @param plainText clear text.
	 * @return the Base64 encoding of the encrypted UTF-8 bytes of the text.
	 */
	public char[] encryptAsBase64(char[] plainText) throws GeneralSecurityException {
		byte[] plain = new String(plainText).getBytes(UTF8);
		try {
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain)).toCharArray();
		} finally {
			Arrays.fill(plain, (byte) 0);
		}
	}

	/**
	 * @throws IllegalArgumentException if the algorithm is not one of {@link EncryptionAlgorithm#SUPPORTED_ALGORITHMS}.
	 */
	public static void validateAlgorithm(String algorithm) {
		for (String supported : EncryptionAlgorithm.SUPPORTED_ALGORITHMS) {
			if (supported.equalsIgnoreCase(algorithm)) {
				return;
			}
		}
		throw new IllegalArgumentException("Algorithm not supported: " + algorithm);
	}

	/**
	 * @throws InvalidCipherProviderException if the class is not a usable cipher provider.
	 */
	public static void validateProviderClass(String providerClass) throws InvalidCipherProviderException {
		ProviderManager.validateProviderClass(providerClass);
	}

	/**
	 * The provider of the class, installed if it was not.
	 *
	 * @throws ClassNotFoundException if the provider class does not exist.
	 */
	static Provider getProvider(String providerClass) throws ClassNotFoundException, InvalidCipherProviderException {
		try {
			return ProviderManager.validateProviderClass(providerClass);
		} catch (InvalidCipherProviderException e) {
			if (e.getCause() instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) e.getCause();
			}
			throw e;
		}
	}
}
