package com.sybase.ua.security.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.Key;

import org.junit.jupiter.api.Test;

import com.sybase.ua.services.security.tool.EncryptionKeyManager;

class SecureObjectTest {

	@Test
	void sealedPasswordOpensWithSecureObjectKey() throws Exception {
		Key key = EncryptionKeyManager.getInstance().getEncryptionKeyByID("DES.SECURE.OBJECT", SecureObject.DEFAULT_PROVIDER_CLASS);
		assertEquals("pw", new SecureObject("pw").getSealedObject().getObject(key));
		SecureObject chosen = new SecureObject("pw2", "DES", "com.sun.crypto.provider.SunJCE");
		assertEquals("pw2", chosen.getSealedObject().getObject(key));
		assertEquals("DES", chosen.getEncryptionAlgorithm());
	}
}
