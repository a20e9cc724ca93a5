/*
 * Runs SystemKeyGenerator.main in a temporary folder and reads the private.key it writes in two
 * ways: with SystemKeys.readFileIntoMap, and with CLIUtil's readFileIntoMap reached by reflection.
 * The two readers must agree. A second run with type 1 must add a key and keep the first one. A
 * path that is not a folder, or an unknown type, must leave no file.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** P1: SystemKeyGenerator creates and updates private.key through its main. */
class SystemKeyGeneratorTest {

	@SuppressWarnings("unchecked")
	private static Map<Integer, Map<String, byte[]>> readWithCli(File keyFile) throws Exception {
		Method read = Class.forName("com.rb.util.system.cli.CLIUtil").getDeclaredMethod("readFileIntoMap", File.class);
		read.setAccessible(true);
		return (Map<Integer, Map<String, byte[]>>) read.invoke(null, keyFile);
	}

	@Test
	void createsThenAddsATypeAndKeepsTheFirstKey(@TempDir Path dir) throws Exception {
		File keyFile = dir.resolve("private.key").toFile();
		SystemKeyGenerator.main(new String[] { dir.toString() });
		assertTrue(keyFile.isFile());
		Map<Integer, Map<String, byte[]>> first = SystemKeys.readFileIntoMap(keyFile);
		Map<Integer, Map<String, byte[]>> viaCli = readWithCli(keyFile);
		// Map key 0 holds the type 0 keys by id, here one 16-byte key under 0001; entry -1 lists
		// the types present, keyed by the type number as text.
		assertEquals(16, first.get(0).get("0001").length);
		assertArrayEquals(first.get(0).get("0001"), viaCli.get(0).get("0001"));
		assertTrue(first.get(-1).containsKey("0"));

		SystemKeyGenerator.main(new String[] { dir.toString(), "1" });
		Map<Integer, Map<String, byte[]>> second = readWithCli(keyFile);
		assertArrayEquals(first.get(0).get("0001"), second.get(0).get("0001"));
		// A type 1 key is 32 bytes, and the -1 entry now also lists 1.
		assertEquals(32, second.get(1).get("0001").length);
		assertTrue(second.get(-1).containsKey("1"));
	}

	@Test
	void aPathThatIsNoDirectoryWritesNothing(@TempDir Path dir) throws Exception {
		File notADir = dir.resolve("plain.txt").toFile();
		assertTrue(notADir.createNewFile());
		SystemKeyGenerator.main(new String[] { notADir.getPath() });
		// Type x is not a number, so this run writes nothing either.
		SystemKeyGenerator.main(new String[] { dir.toString(), "x" });
		assertFalse(new File(notADir, "private.key").exists());
		assertFalse(dir.resolve("private.key").toFile().exists());
	}
}
