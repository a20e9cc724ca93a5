/*
 * Logs two messages under a unique name and reads them back from ../logs/<name>.log. Afterwards it
 * removes the appenders, the file and, if this test made it, the folder.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/** N9: ServerLog writes each log name's messages to its own file under ../logs. */
class ServerLogTest {

	@Test
	void writesTheMessageToTheNamedFile() throws Exception {
		File dir = new File("../logs");
		// This is remembered so that cleanup removes the folder only when this test created it.
		boolean madeDir = !dir.exists();
		String name = "rbtest-server-" + System.nanoTime();
		File file = new File(dir, name + ".log");
		try {
			ServerLog.log(name, "first line");
			ServerLog.log(name, "second line");
			assertEquals(Arrays.asList("first line", "second line"), FileUtils.readLines(file, StandardCharsets.UTF_8));
		} finally {
			// The appenders on this logger are detached before its file is deleted.
			Logger.getLogger(name).removeAllAppenders();
			FileUtils.deleteQuietly(file);
			if (madeDir)
				FileUtils.deleteQuietly(dir);
		}
	}
}
