/*
 * Checks that debug lines are appended to log.txt in the app files, each stamped with a date and
 * time, and that a file past its size limit is started anew.
 */
package com.daldero.common;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void debugLinesAreAppendedToTheLogFileWhichRestartsPastItsLimit() throws Exception {
		File log = context.getFileStreamPath("log.txt");
		try (FileOutputStream out = context.openFileOutput("log.txt", Context.MODE_PRIVATE)) {
			// 1024 * 1000 + 1 = 1024001 bytes, one past the limit the test relies on, so the first
			// write starts the file over.
			out.write(new byte[1024 * 1000 + 1]);
		}
		LogUtils.logDebug(context, "t", "first");
		LogUtils.logDebug(context, "t", "second");
		// A null context writes nothing and does not throw.
		LogUtils.logDebug(null, "t", "nowhere");
		String[] lines = new String(Files.readAllBytes(log.toPath())).split("\n");
		assertEquals(2, lines.length);
		// Only two lines remain, so the oversized content is gone. Each line is a two-digit,
		// two-digit, four-digit date, then the time and the message.
		assertTrue(lines[0].matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d first"));
		assertTrue(lines[1].endsWith(" second"));
	}
}
