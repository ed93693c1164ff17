package com.sybase.ua.security.crypto;

import com.sybase.ua.services.security.tool.CipherTool;
import com.sybase.ua.services.security.tool.EncryptionKeyManager;

import java.io.Serializable;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;

/**
 * Carries a serializable object sealed with a key looked up from the algorithm name. Reading it
 * back needs a cipher built from the key under that same ID.
 */
public class SecureObject implements Serializable {

	/**
	 * The serial version is fixed, so serialized instances stay readable while the field layout
	 * stays compatible.
	 */
	static final long serialVersionUID = -1462491276249859737L;

	public static final String DEFAULT_ENCRYPTION_ALGORITHM = "DES";

	public static final String DEFAULT_PROVIDER_CLASS = "com.sun.crypto.provider.SunJCE";

	private final SealedObject sealedObject;

	private String encryptionAlgorithm = DEFAULT_ENCRYPTION_ALGORITHM;

	private String cipherProviderClass = DEFAULT_PROVIDER_CLASS;

	/**
	 * Wraps a serializable object argument to SecureObject.
	 * 
	 * @param object
	 *            The serializable object to be wrapped by SecureObject
	 * @throws Exception
	 *             Any exception that occurs during the operation.
	 */
	public SecureObject(Serializable object) throws Exception {
		this(object, DEFAULT_ENCRYPTION_ALGORITHM, DEFAULT_PROVIDER_CLASS);
	}

	/**
	 * Allows users to specify the encryption algorithm and the security
	 * provider class.
	 */
	public SecureObject(Serializable object, String encryptionAlgorithm,
			String cipherProviderClass) throws Exception {

		// The setters run first because the CipherTool below reads the algorithm and provider back
		// through the getters.
		this.setEncryptionAlgorithm(encryptionAlgorithm);

		this.setCipherProviderClass(cipherProviderClass);

		// The key ID is derived from the algorithm. For example, "DES" gives "DES.SECURE.OBJECT".
		// Changing this format looks up a different key.
		String keyId = encryptionAlgorithm + ".SECURE.OBJECT";

		Key encryptionKey = EncryptionKeyManager.getInstance().getEncryptionKeyByID(
				keyId,
				cipherProviderClass);

		CipherTool cipherTool = new CipherTool(
				this.getEncryptionAlgorithm(),
				this.getCipherProviderClass(),
				encryptionKey);

		// init the CipherTool
		cipherTool.init();

		Cipher cipher = cipherTool.getCipher();

		// SealedObject needs a cipher that is already initialised. Encrypt mode with the same key
		// is what gets sealed.
		cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);

		this.sealedObject = new SealedObject(object, cipher);

	}

	public String getCipherProviderClass() {
		return cipherProviderClass;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	/**
	 * Gets the SealedObject encapsulated by SecureObject.
	 * 
	 * @return SealedObject.
	 */
	public SealedObject getSealedObject() {
		return sealedObject;
	}

	private void setCipherProviderClass(String cipherProviderClass) {
		this.cipherProviderClass = cipherProviderClass;
	}

	private void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

}
