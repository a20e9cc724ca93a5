package com.rb.util.remote;

import com.rb.util.TestNode;
import com.rb.util.engine.services.cache.GlobalCacheService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.crypto.KeyGenerator;

import stubs.PlatformServerStub;

/**
 * The platform's servers for the tests: the test node with an instance key in its cache (the
 * internal tokens need it) and one stand-in on a loopback port.
 */
public final class StandIn {

	private static PlatformServerStub stub;

	public static synchronized PlatformServerStub start() throws Exception {
		TestNode.start();
		if (stub == null) {
			if (!GlobalCacheService.getSystemKeysCache().keyExists()) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				GlobalCacheService.getSystemKeysCache().putKeys(Map.of(0, Map.of("0001", generator.generateKey().getEncoded())));
			}
			File data = Files.createTempFile("stand-in", ".json").toFile();
			data.deleteOnExit();
			Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
			stub = PlatformServerStub.start(0, data);
		}
		return stub;
	}

	/** The stand-in's URL with the given path, on the loopback address the other tests' components use. */
	public static String url(String path) {
		return "http://127.0.0.1:" + stub.getPort() + "/" + path;
	}
}
