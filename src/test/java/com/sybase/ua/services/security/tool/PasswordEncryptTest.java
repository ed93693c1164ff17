package com.sybase.ua.services.security.tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class PasswordEncryptTest {

	private static final String SUN_JCE = "com.sun.crypto.provider.SunJCE";

	/** Runs the program with the arguments and standard input; gives standard output and error. */
	private static String[] run(String input, String... args) {
		PrintStream out = System.out, err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(o, true));
			System.setErr(new PrintStream(e, true));
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			new PasswordEncrypt(args).run();
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
		}
		return new String[] { o.toString(), e.toString() };
	}

	private static String decryptWithStoredDesKey(String base64) throws Exception {
		String stored = EncryptionKeyManager.getInstance().getEncryptionKey("DES");
		Key key = new DESKeyFactory("DES", SUN_JCE).generateKeyFromBase64(new KeyCrypt().decrypt(stored));
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
	}

	@Test
	void desTextDecryptsBackWithStoredKey() throws Exception {
		String[] result = run("", "-text", "s3cret");
		assertEquals("", result[1]);
		assertEquals("s3cret", decryptWithStoredDesKey(result[0].trim()));
	}

	@Test
	void rsaWithDefaultAndChosenProvider() throws Exception {
		String[] byDefault = run("", "-algorithm", "RSA", "-text", "s3cret");
		assertEquals("", byDefault[1]);
		assertEquals(256, Base64.getDecoder().decode(byDefault[0].trim()).length);
		char[] bySunJce = new PasswordEncrypt(new String[0]).encrypt("s3cret".toCharArray(), "RSA", SUN_JCE);
		assertEquals(256, Base64.getDecoder().decode(new String(bySunJce)).length);
	}

	@Test
	void promptsAndReadsPipedLine() throws Exception {
		String[] result = run("s3cret\n");
		assertTrue(result[0].startsWith("Password: "), result[0]);
		assertEquals("s3cret", decryptWithStoredDesKey(result[0].substring("Password: ".length()).trim()));
	}

	@Test
	void getPasswordKeysLoneCarriageReturnAndEmptyInputIsNull() throws Exception {
		PasswordEncrypt pe = new PasswordEncrypt(new String[0]);
		assertArrayEquals("a\rb".toCharArray(), pe.getPassword(new ByteArrayInputStream("a\rb\r\nc".getBytes()), ""));
		assertNull(pe.getPassword(new ByteArrayInputStream(new byte[0]), ""));
	}

	@Test
	void harmlessMistakes() {
		assertEquals("Algorithm not supported: FOO. Currently supported algorithms: DES, RSA",
				run("", "-algorithm", "FOO", "-text", "x")[1].trim());
		assertEquals("Cipher provider class not found: com.example.NoProvider",
				run("", "-algorithm", "RSA", "-provider", "com.example.NoProvider", "-text", "x")[1].trim());
		assertTrue(run("", "-help")[0].contains("-algorithm"));
	}
}
