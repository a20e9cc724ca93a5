/*
 * Tests how the home folder is chosen from app-server system properties, how zip extraction and
 * name resolution stay inside a target folder, and how names map to extensions and content types.
 * AppServerFactory picks its server at class load. So callFresh sets the properties, loads a fresh
 * copy of the library in its own class loader, and clears the properties afterwards, letting each
 * case see only its own settings.
 */
package com.rb.util.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rb.util.FreshLoader;

/** C8: FileUtil and AppServerFactory (each app-server case in its own class loader, as the choice is made at class load). */
class FileUtilTest {

	/** Sets the system properties, loads a fresh copy of the library and calls cls.method(), then gives AppServerFactory.getHomeDir(). */
	private static Object callFresh(String[] props, String cls, String method) throws Exception {
		// Properties come as name/value pairs and must be set before the fresh classes load.
		for (int i = 0; i < props.length; i += 2)
			System.setProperty(props[i], props[i + 1]);
		try (URLClassLoader loader = FreshLoader.create()) {
			// The named method is called only to make the fresh copy load and choose its server.
			loader.loadClass(cls).getMethod(method).invoke(null);
			// The home folder is read through the same fresh loader, so it reflects the properties
			// just set.
			return loader.loadClass(AppServerFactory.class.getName()).getMethod("getHomeDir").invoke(null);
		} finally {
			// Clearing in finally keeps one case's properties from reaching the next, even when
			// the call throws.
			for (int i = 0; i < props.length; i += 2)
				System.clearProperty(props[i]);
		}
	}

	@Test
	void appServerPropertiesChooseTheHomeFolder(@TempDir Path dir) throws Exception {
		String tomcat = dir.resolve("tomcat").toString(), jboss = dir.resolve("jboss").toString();
		// Only the Tomcat side gets a rollbase folder; the JBoss one is never created.
		assertTrue(new File(tomcat, "rollbase").mkdirs());
		String found = (String) callFresh(new String[] { "catalina.home", tomcat, "catalina.base", tomcat },
				"com.rb.util.core.FileUtil", "findHomeDirectory");
		assertEquals(tomcat + File.separator + "rollbase", found);
		// With both servers' properties set, the JBoss base directory wins over catalina.home.
		found = (String) callFresh(new String[] { "jboss.server.base.dir", jboss, "catalina.home", tomcat },
				"com.rb.util.core.AppServerFactory", "getLibDir");
		assertEquals(jboss + File.separator + "rollbase", found);
		// the home folder must exist (ROLLBASE_HOME, when set, wins over the app server)
		if (System.getenv("ROLLBASE_HOME") == null)
			assertThrows(Exception.class, () -> callFresh(new String[] { "jboss.server.base.dir", jboss },
					"com.rb.util.core.FileUtil", "findHomeDirectory"));
		// The lib folder sits under common/lib of the server base.
		assertEquals(new PASImpl().getServerBaseDir() + File.separator + "common" + File.separator + "lib", new PASImpl().getLibDir());
	}

	@Test
	void zipExtractionSkipsEntriesOutsideTheTarget(@TempDir Path dir) throws Exception {
		File zip = dir.resolve("a.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "sub/ok.txt", "../evil.txt", "..\\evil2.txt", "/abs.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				// Each entry's content is its own name, so the read below checks both placement
				// and content.
				out.write(name.getBytes());
			}
		}
		File target = dir.resolve("out").toFile();
		FileUtil.extractFromZip(zip, target);
		assertEquals("sub/ok.txt", Files.readString(target.toPath().resolve("sub/ok.txt")));
		// The leading slash is dropped, so the entry lands inside the target rather than at the
		// filesystem root.
		assertTrue(new File(target, "abs.txt").exists());
		// Entries climbing out with ../ or ..\ are skipped, not written beside the target.
		assertFalse(dir.resolve("evil.txt").toFile().exists());
		assertFalse(dir.resolve("evil2.txt").toFile().exists());
	}

	@Test
	void pathTraversalIsRefused(@TempDir Path dir) throws Exception {
		// Backslashes count as path separators.
		assertEquals(dir.resolve("a/b.txt").toFile(), FileUtil.getFile(dir.toFile(), "a\\b.txt"));
		assertThrows(DirectoryTraversalException.class, () -> FileUtil.getFile(dir.toFile(), "a/../../x"));
		// Naming the folder itself is refused too.
		assertThrows(DirectoryTraversalException.class, () -> FileUtil.checkValidFile(dir, "."));
		assertNull(FileUtil.getFile(dir.toFile(), null));
	}

	@Test
	void namesExtensionsContentTypesAndTempFiles(@TempDir Path dir) throws Exception {
		assertEquals("gz", FileUtil.getExtension("archive.tar.GZ"));
		// Parentheses become underscores, and the extension is lowercased.
		assertEquals("My Report _v2_.docx", FileUtil.getFileName("My Report (v2).DOCX"));
		assertNull(FileUtil.getFileName(".env"));
		assertEquals("application/pdf", FileUtil.getContentType("scan.PDF"));
		// Only the last extension decides the type.
		assertEquals("application/pdf", FileUtil.getContentType("a.v2.pdf"));
		assertEquals("text/csv; charset=UTF-8", FileUtil.getContentType("x.csv"));
		assertEquals("application/octet-stream", FileUtil.getContentType("x.bin"));
		// A name with no extension has no content type.
		assertNull(FileUtil.getContentType("README"));
		assertEquals("csv", FileUtil.getMimeExtension(FileUtil.getContentType("x.csv")));
		// The folder does not exist yet; afterwards it holds a tmp_ file with the lowercased
		// extension.
		File tmp = FileUtil.getUploadFile("scan.PDF", dir.resolve("new").toFile());
		assertTrue(tmp.isFile() && tmp.getName().startsWith("tmp_") && tmp.getName().endsWith(".pdf"));
	}
}
