package com.sybase.ua.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@Test
	void sanitisedPathsStayInTheirBase(@TempDir File base) throws Exception {
		assertEquals(new File(base, "a/b.txt").getCanonicalFile(), FileUtil.sanitizedFile(base, "a/../a/b.txt"));
		assertEquals(base, FileUtil.sanitizedFile(base, " "));
		assertThrows(FileUtil.PathTraversalException.class, () -> FileUtil.sanitizedFile(base, "../outside"));
		assertThrows(FileUtil.PathTraversalException.class, () -> FileUtil.sanitizedFile(base, "/etc/passwd"));
		assertThrows(FileUtil.PathTraversalException.class, () -> FileUtil.sanitizedFile(new File(base, "ab"), "../abc/x"));
		assertTrue(FileUtil.isInSubdirectory(base, new File(base, "x/y")));
		assertFalse(FileUtil.isInSubdirectory(base, base.getParentFile()));
	}

	@Test
	void writeCopyBackupAndDelete(@TempDir File base) throws Exception {
		File src = new File(base, "src/conf/a.txt");
		FileUtil.writeFile("one", src, false);
		FileUtil.writeFile("+two", src, true);
		assertEquals("one+two\n", FileUtil.readFileAsString(src));
		FileUtil.copyDir(new File(base, "src"), new File(base, "copy"), false);
		assertArrayEquals("one+two".getBytes(), FileUtil.readFileAsByteArray(new File(base, "copy/conf/a.txt")));

		FileUtil.versionedBackup(src, "bak");
		FileUtil.writeFile("three", src, false);
		FileUtil.versionedBackup(src, "bak");
		assertEquals("one+two\n", FileUtil.readFileAsString(new File(src.getPath() + ".bak")));
		assertEquals("three\n", FileUtil.readFileAsString(new File(src.getPath() + ".bak.2")));
		assertThrows(IOException.class, () -> FileUtil.versionedBackup(new File(base, "none.txt"), "bak"));
		assertThrows(IOException.class, () -> FileUtil.copyFile(new File(base, "none.txt"), new File(base, "x")));

		File bare = new File("FileUtilTest-bare.txt"); // a bare name, in the working folder
		try {
			FileUtil.writeFile("first", bare, false);
			FileUtil.writeFile("second", bare, false);
			assertEquals("second\n", FileUtil.readFileAsString(bare));
		} finally {
			bare.delete();
		}

		assertEquals("a", FileUtil.getFileBaseName("a.txt"));
		assertEquals("a.txt", FileUtil.getJustFileName(src.getPath()));
		assertTrue(FileUtil.deleteDir(new File(base, "copy").getPath()));
		assertFalse(new File(base, "copy").exists());
		assertFalse(FileUtil.deleteDir(new File(base, "copy").getPath()));
	}

	@Test
	void streamsAreReadFullyAndTransferred(@TempDir File base) throws Exception {
		byte[] data = new byte[100_000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		assertArrayEquals(data, StreamUtil.readFully(new ByteArrayInputStream(data)));
		assertEquals("text\nlines", StreamUtil.readFully(new StringReader("text\nlines")).toString());
		File f = new File(base, "t.txt");
		FileUtil.writeFile("hello", f, false);
		assertEquals("hello", StreamUtil.readText(f).toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(5, StreamUtil.transferFile(f, out, 2));
		assertEquals("hello", out.toString());
		StringWriter w = new StringWriter();
		StreamUtil.transferFile(f, w);
		assertEquals("hello", w.toString());
		StreamUtil.close(null);
	}
}
