package com.rb.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader with its own copy of the library, for classes that fix their state at class load
 * (AppServerFactory) or fill FileUtil's directory caches (DOCExtractor) and so must not touch the
 * copy the other tests share.
 */
public final class FreshLoader {

	public static URLClassLoader create() throws MalformedURLException {
		String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[cp.length];
		for (int i = 0; i < cp.length; i++)
			urls[i] = new File(cp[i]).toURI().toURL();
		return new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
	}
}
