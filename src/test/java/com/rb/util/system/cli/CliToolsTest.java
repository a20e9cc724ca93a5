/*
 * Runs the NginxConfigTool and NodeManagementTool command-line tools through their main methods
 * against PlatformServerStub, a local HTTP server given data.json, which names conf/private.key as
 * its key file. install generates that key, starts the stub, copies the cli classes into home/lib
 * and builds a class loader that loads that package from there, so the tools take home/lib as
 * their own folder. run calls a tool's main through that loader and returns everything it printed.
 * The tests check the messages printed for success, unknown commands, a missing key and a key that
 * does not match.
 */
package com.rb.util.system.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rb.util.system.SystemKeyGenerator;

import stubs.PlatformServerStub;


/**
 * P2 NginxConfigTool and P3 NodeManagementTool through their main, against the stand-in of the
 * platform's servers. The tools' classes are copied to <home>/lib and loaded from there, so their
 * own path computation takes <home>/lib as the jar dir and looks for the keys under <home>.
 */
class CliToolsTest {

	/**
	 * The folder is shared by all tests, so files moved or added by one test stay for the others;
	 * the nginx test puts the key back in finally.
	 */
	@TempDir
	static Path home;
	static PlatformServerStub stub;
	static String server;
	static ClassLoader lib;

	@BeforeAll
	static void install() throws Exception {
		Path conf = Files.createDirectories(home.resolve("conf"));
		SystemKeyGenerator.main(new String[] { conf.toString() });
		// The key file path is relative to home, so the stub uses the key generated just above.
		Files.writeString(home.resolve("data.json"), "{\"keyFile\": \"conf/private.key\"}");
		// Port 0 makes the stub choose a free port, which is read back with getPort.
		stub = PlatformServerStub.start(0, home.resolve("data.json").toFile());
		server = "http://127.0.0.1:" + stub.getPort();

		Path classes = Path.of(NginxConfigTool.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path cli = Files.createDirectories(home.resolve("lib/com/rb/util/system/cli"));
		try (Stream<Path> files = Files.list(classes.resolve("com/rb/util/system/cli"))) {
			// The Stream's iterator method serves as an Iterable for the loop, and every file in
			// the cli package, nested classes included, is copied.
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, cli.resolve(f.getFileName().toString()));
		}
		// The test's own loader is the parent, so classes outside the cli package are shared with
		// the test.
		lib = new URLClassLoader(new URL[] { home.resolve("lib").toUri().toURL() }, CliToolsTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.rb.util.system.cli."))
					return super.loadClass(name, resolve);
				// For the cli package the parent is skipped and findClass loads the class from
				// home/lib, so the tools' code source points there and not at the build output;
				// the lock and the findLoadedClass check keep one Class per name in this loader.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	private static String run(String tool, String... args) throws Exception {
		// Both streams go to one buffer, so error output and normal output are kept in the order
		// they were printed.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
		System.setOut(capture);
		System.setErr(capture);
		try {
			// The array is cast to Object so that invoke passes it as the single String[]
			// parameter instead of spreading it as varargs.
			lib.loadClass("com.rb.util.system.cli." + tool).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	@Test
	void theJarDirIsFoundWhenItsPathHasASpace() throws Exception {
		// The space in the folder name is written as %20 in URLs, and the result must still equal
		// the plain Path.
		Path spaced = home.resolve("tools lib");
		Path cli = Files.createDirectories(spaced.resolve("com/rb/util/system/cli"));
		Files.copy(home.resolve("lib/com/rb/util/system/cli/NginxConfigTool.class"), cli.resolve("NginxConfigTool.class"));
		// With a null parent only the bootstrap classes are shared, so the tool class is certain
		// to be defined from the spaced folder.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { spaced.toUri().toURL() }, null)) {
			Class<?> tool = loader.loadClass("com.rb.util.system.cli.NginxConfigTool");
			assertEquals(spaced, Path.of(CLIUtil.getJarFileParentLocation(tool)));
		}
	}

	@Test
	void nginxToolAddsThenDeletesAProxyAtTheMaster() throws Exception {
		String nl = System.lineSeparator();
		String added = run("NginxConfigTool", server + "/master", "addNginx", "http://127.0.0.1:9080");
		// Adding echoes the proxy URL, while deleting answers with an empty response.
		assertTrue(added.endsWith("executed successfully with response http://127.0.0.1:9080" + nl), added);
		String deleted = run("NginxConfigTool", server + "/master", "deleteNginx", "http://127.0.0.1:9080");
		assertTrue(deleted.endsWith("executed successfully with response " + nl), deleted);
	}

	@Test
	void nginxToolFailsOnAnUnknownCommandAWrongKeyAndNoKey() throws Exception {
		String unknown = run("NginxConfigTool", server + "/master", "listNginx", "http://127.0.0.1:9080");
		assertTrue(unknown.contains("Execution FAILED.") && unknown.contains("Invalid config command listNginx"), unknown);

		Path conf = home.resolve("conf");
		// The key is moved aside rather than deleted, and the finally block moves it back for the
		// other tests.
		Path saved = Files.move(conf.resolve("private.key"), home.resolve("saved.key"));
		try {
			String noKey = run("NginxConfigTool", server + "/master", "addNginx", "http://127.0.0.1:9080");
			assertTrue(noKey.contains("Execution FAILED.") && noKey.contains("Secret key does not exist"), noKey);
			SystemKeyGenerator.main(new String[] { conf.toString() });
			// The newly generated key differs from the one the stub reads, so the request is
			// rejected.
			String otherKey = run("NginxConfigTool", server + "/master", "addNginx", "http://127.0.0.1:9080");
			assertTrue(otherKey.contains("Execution FAILED.") && otherKey.contains("Invalid internal communications link"), otherKey);
		} finally {
			Files.move(saved, conf.resolve("private.key"), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	void nodeToolSuspendsTheConfigServerNode() throws Exception {
		// Before the key is in place the tool fails and names where it looks for it.
		String noKey = run("NodeManagementTool", server + "/config", "suspend");
		Matcher where = Pattern.compile("Secret key does not exist in the location (\\S+)").matcher(noKey);
		assertTrue(noKey.contains("Execution FAILED.") && where.find(), noKey);
		// normalize resolves any . or .. parts of the printed path before the check that it lies
		// under home.
		Path keyFile = Path.of(where.group(1)).normalize();
		assertTrue(keyFile.startsWith(home), keyFile.toString());
		// The key is copied to where the tool looks, and later runs find it there.
		Files.copy(home.resolve("conf/private.key"), Files.createDirectories(keyFile.getParent()).resolve("private.key"));

		String suspended = run("NodeManagementTool", server + "/config", "suspend");
		assertTrue(suspended.contains("executed successfully with response SUSPENDED"), suspended);
		String wrong = run("NodeManagementTool", server + "/config", "resume");
		assertTrue(wrong.contains("Execution FAILED.") && wrong.contains("Invalid config command resume"), wrong);
	}
}
