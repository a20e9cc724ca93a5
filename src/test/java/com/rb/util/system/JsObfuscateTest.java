package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** P5: JsObfuscate minifies the .js files below a folder in place through its main. */
class JsObfuscateTest {

	@Test
	void minifiesTheJsFilesAndLeavesSkippedOnesAlone(@TempDir Path dir) throws Exception {
		String code = "// adds\nfunction add(a, b) {\n\t/* sum */\n\treturn a + b;\n}\r\n"
			+ "var s = 'x  // y', r = /a\\/b/g;\nvar n = a\n++b\n";
		Path top = dir.resolve("app.js");
		Path sub = Files.createDirectories(dir.resolve("lib")).resolve("util.js");
		Path skipped = dir.resolve("jquery-ui.js");
		Files.writeString(top, code);
		Files.writeString(sub, code);
		Files.writeString(skipped, code);

		JsObfuscate.main(new String[] { dir.toString() });

		// Comments and spaces are removed, but the string holding // and the regex with an escaped
		// slash stay as written, and the line break before ++b is kept so that it is not read as
		// a++.
		String minified = "\nfunction add(a,b){return a+b;}\nvar s='x  // y',r=/a\\/b/g;var n=a\n++b";
		assertEquals(minified, Files.readString(top));
		assertEquals(minified, Files.readString(sub));
		// jquery-ui.js is skipped, so it still holds the input text byte for byte.
		assertEquals(code, Files.readString(skipped));
	}
}
