package com.sybase.ua.services.security.tool;

/**
 * The encryption algorithms supported by the security tools.
 */
public interface EncryptionAlgorithm {

	public static final String DES = "DES";

	public static final String RSA = "RSA";

	public static final String[] SUPPORTED_ALGORITHMS = { DES, RSA };
}
