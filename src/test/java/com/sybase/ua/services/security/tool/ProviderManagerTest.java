package com.sybase.ua.services.security.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Provider;
import java.security.Security;

import org.junit.jupiter.api.Test;

class ProviderManagerTest {

	public static class LocalProvider extends Provider {
		private static final long serialVersionUID = 1L;

		public LocalProvider() {
			super("LocalTestProvider", 1.0, "test provider");
		}
	}

	@Test
	void findsInstalledProviderByClassName() throws Exception {
		assertSame(Security.getProvider("SunJCE"), ProviderManager.validateProviderClass("com.sun.crypto.provider.SunJCE"));
	}

	@Test
	void loadsAndInstallsProviderThatIsNotInstalled() throws Exception {
		assertNull(Security.getProvider("LocalTestProvider"));
		Provider p = ProviderManager.validateProviderClass(LocalProvider.class.getName());
		assertNotNull(Security.getProvider("LocalTestProvider"));
		assertEquals("LocalTestProvider", p.getName());
	}

	@Test
	void refusesMissingAndNonProviderClasses() {
		InvalidCipherProviderException e = assertThrows(InvalidCipherProviderException.class,
				() -> ProviderManager.validateProviderClass("java.lang.String"));
		assertTrue(e.getMessage().startsWith("Cipher provider must be instance of Provider"));
		assertThrows(InvalidCipherProviderException.class, () -> ProviderManager.validateProviderClass(" "));
		e = assertThrows(InvalidCipherProviderException.class,
				() -> ProviderManager.validateProviderClass("com.example.NoProvider"));
		assertTrue(e.getCause() instanceof ClassNotFoundException);
	}
}
