/*
 * JUnit tests of FileLib: creating a file with its parent folders, extension parsing, mapping
 * paths under /sdcard, writing from streams and bytes, copying, reading back, and a round trip of
 * text lines.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLibTest {
	@Rule
	public TemporaryFolder m_objTemp = new TemporaryFolder();

	@Test
	public void createFileMakesParentsAndExtensionIsLastPart() throws Exception {
		File objFile = new File(m_objTemp.getRoot(), "a/b/model.v1.QWP");
		FileLib.createFile(objFile);

		assertTrue(objFile.isFile());
		// The extension is the text after the last dot, so model.v1.QWP gives QWP, not v1.QWP.
		assertEquals("QWP", FileLib.getExtension(objFile));
		// null both when the name has no dot and when the file does not exist.
		assertNull(FileLib.getExtension(m_objTemp.newFile("noext")));
		assertNull(FileLib.getExtension(new File(m_objTemp.getRoot(), "missing.txt")));
	}

	@Test
	public void realPathIsUnderSdcard() {
		// Absolute paths not already under /sdcard get /sdcard in front, relative paths go under
		// /sdcard/mbizengine/, and an empty string stays empty.
		assertEquals("/sdcard/data/a.txt", FileLib.getRealPath("/data/a.txt"));
		assertEquals("/sdcard/x.txt", FileLib.getRealPath("/sdcard/x.txt"));
		assertEquals("/sdcard/mbizengine/Sales/a.txt", FileLib.getRealPath("Sales/a.txt"));
		assertEquals("", FileLib.getRealPath(""));
	}

	@Test
	public void writeReadAndCopy() throws Exception {
		File objStream = m_objTemp.newFile("stream.bin");
		File objBytes = m_objTemp.newFile("bytes.bin");
		File objCopy = m_objTemp.newFile("copy.bin");
		FileLib.writeFile(objStream, new ByteArrayInputStream("스트림".getBytes("UTF-8")));
		FileLib.writeFile(objBytes, new byte[] {1, 2, 3});
		FileLib.copy(objBytes, objCopy);

		assertEquals("스트림", new String(FileLib.getByteArray(objStream), "UTF-8"));
		assertArrayEquals(new byte[] {1, 2, 3}, FileLib.getByteArray(objCopy));
		// readStream gives back a stream that yields the same bytes it was given.
		assertArrayEquals(new byte[] {4, 5}, FileLib.readStream(new ByteArrayInputStream(new byte[] {4, 5})).readAllBytes());
	}

	@Test
	public void linesRoundTrip() {
		File objFile = new File(m_objTemp.getRoot(), "lines.txt");
		// The empty middle line checks that blank lines survive the round trip.
		ArrayList<String> alLines = new ArrayList<String>(List.of("첫 줄", "", "last"));
		FileLib.writeLines(objFile, alLines);

		assertEquals(alLines, FileLib.readLines(objFile));
		// A missing file reads as an empty list, not null.
		assertEquals(List.of(), FileLib.readLines(new File(m_objTemp.getRoot(), "missing.txt")));
	}
}
