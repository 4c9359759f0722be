/*
 * Tests TimeCheckLib, whose state is static. The test records start, from, between, both and
 * memory marks, then captures what printNow and printTimeResult write to System.out and matches it
 * against patterns.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TimeCheckLibTest {
	/**
	 * Swaps System.out for a buffer and restores it in finally, so a print that throws cannot
	 * leave stdout redirected.
	 */
	private String printed(Runnable objPrint) {
		PrintStream objOut = System.out;
		ByteArrayOutputStream objBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(objBytes, true));
		try {
			objPrint.run();
		} finally {
			System.setOut(objOut);
		}
		return objBytes.toString();
	}

	@Test
	public void printsWhatWasCollected() {
		TimeCheckLib.setStartTime();
		TimeCheckLib.doGC();
		TimeCheckLib.setStartTime(true, true, true);
		TimeCheckLib.setFromTime("from");
		TimeCheckLib.setBetweenTime("between");
		TimeCheckLib.setBothTime("both");
		TimeCheckLib.setMemoryCheck();

		String strNow = printed(TimeCheckLib::printNow);
		assertTrue(strNow.contains("Start Time : "));
		assertTrue(strNow.contains("Max Memory Size: "));
		// from and between print one millisecond count with the seconds in parentheses; both
		// prints two of each.
		assertTrue(strNow.matches("(?s).*from : \\d+ \\([\\d.]+\\).*"));
		assertTrue(strNow.matches("(?s).*between : \\d+ \\([\\d.]+\\).*"));
		assertTrue(strNow.matches("(?s).*both : \\d+ , \\d+ \\([\\d.]+, [\\d.]+\\).*"));
		assertTrue(strNow.contains("[Memory Usage] Total:"));

		TimeCheckLib.setFromTime("after");
		String strResult = printed(TimeCheckLib::printTimeResult);
		assertTrue(strResult.contains("after : "));
		assertTrue(strResult.matches("(?s).*Total Time : \\d+ \\([\\d.]+\\).*"));
		// Only the from mark added after printNow shows up in printTimeResult; between does not.
		assertFalse(strResult.contains("between"));
	}
}
