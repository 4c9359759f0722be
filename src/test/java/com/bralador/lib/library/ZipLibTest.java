/*
 * Tests of ZipLib: zipping a folder or chosen names, and unzipping beside the archive, into a
 * target or from a stream. Also covers reading a gzip model through ZipLib and FileLib. write,
 * read and names are helpers; names sorts its result so the checks do not depend on archive order.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipLibTest {
	@Rule
	public TemporaryFolder m_objTemp = new TemporaryFolder();

	private File write(File objFile, String strText) throws IOException {
		// Creates parent folders so nested paths such as sub/b.txt can be written.
		objFile.getParentFile().mkdirs();
		Files.write(objFile.toPath(), strText.getBytes("UTF-8"));
		return objFile;
	}

	private String read(File objFile) throws IOException {
		return new String(Files.readAllBytes(objFile.toPath()), "UTF-8");
	}

	private List<String> names(File objZip) throws IOException {
		List<String> alNames = new ArrayList<String>();
		try (ZipFile objZipFile = new ZipFile(objZip)) {
			objZipFile.stream().forEach(e -> alNames.add(e.getName()));
		}
		Collections.sort(alNames);
		return alNames;
	}

	@Test
	public void zipDirectoryThenUnzipDirBesideIt() throws Exception {
		File objSrc = m_objTemp.newFolder("src");
		write(new File(objSrc, "a.txt"), "A");
		write(new File(objSrc, "sub/b.txt"), "B");
		// Given without .zip; zipDirectory adds the extension, as the names check on strZip +
		// ".zip" shows.
		String strZip = new File(m_objTemp.getRoot(), "pack").getPath();

		ZipLib.zipDirectory(strZip, objSrc.getPath());
		// Entry names are relative to the source folder, use "/" and list only files, with no
		// folder entries.
		assertEquals(List.of("a.txt", "sub/b.txt"), names(new File(strZip + ".zip")));

		// unzipDir extracts into a folder beside the archive named after it without .zip.
		ZipLib.unzipDir(strZip + ".zip");
		assertEquals("A", read(new File(strZip, "a.txt")));
		assertEquals("B", read(new File(strZip, "sub/b.txt")));

		// 열 수 없는 파일 (대상이 지워진 링크) 이 있으면 zip 없이 예외가 난다.
		Files.createSymbolicLink(new File(objSrc, "sub/gone.txt").toPath(), new File(objSrc, "gone.txt").toPath());
		assertThrows(IOException.class, () -> ZipLib.zipDirectory(strZip + "2", objSrc.getPath()));
		assertFalse(new File(strZip + "2.zip").exists());
		assertThrows(IOException.class, () -> ZipLib.zipFiles(strZip + "3", objSrc.getPath(), "sub"));
	}

	@Test
	public void unzipDirMakesFoldersClosesItsInputAndReportsBrokenArchives() throws Exception {
		File objZip = ZipLibExTest.makeZip(m_objTemp.newFile("model.zip"), "sub/", null, "sub/a.txt", "A");
		int nOpen = ZipLibExTest.openFiles();

		// Extracts into root/model, creating the sub folder from the sub/ entry.
		ZipLib.unzipDir(objZip.getPath());
		assertTrue(ZipLibExTest.openFiles() <= nOpen);
		assertEquals("A", read(new File(m_objTemp.getRoot(), "model/sub/a.txt")));

		// Keeping only the first 40 bytes cuts off the rest of the archive, and unzipDir then
		// throws IOException rather than returning.
		Files.write(objZip.toPath(), Arrays.copyOf(Files.readAllBytes(objZip.toPath()), 40));
		assertThrows(IOException.class, () -> ZipLib.unzipDir(objZip.getPath()));
	}

	@Test
	public void zipFilesTakesListedNamesAndFoldersRecursively() throws Exception {
		File objSrc = m_objTemp.newFolder("src");
		write(new File(objSrc, "a.txt"), "A");
		write(new File(objSrc, "b.txt"), "B");
		write(new File(objSrc, "sub/c.txt"), "C");
		write(new File(objSrc, "sub/deep/d.txt"), "D");
		File objZip = new File(m_objTemp.getRoot(), "files.zip");

		// Names are separated by "$". A folder such as sub is added recursively with its prefix,
		// and the missing name is skipped without an error.
		ZipLib.zipFiles(objZip.getPath(), objSrc.getPath(), "a.txt$sub$missing.txt");
		assertEquals(List.of("a.txt", "sub/c.txt", "sub/deep/d.txt"), names(objZip));
	}

	@Test
	public void unZipFileMakesFoldersAndSkipsEntriesOutsideTarget() throws Exception {
		// ../evil.txt points outside the target and must not be written there.
		File objZip = ZipLibExTest.makeZip(m_objTemp.newFile("in.zip"), "sub/", null, "sub/a.txt", "A", "b.txt", "B", "../evil.txt", "E");
		File objOut = new File(m_objTemp.getRoot(), "out");

		ZipLib.unZipFile(objZip.getPath(), objOut.getPath(), true);
		assertEquals("A", read(new File(objOut, "sub/a.txt")));
		assertEquals("B", read(new File(objOut, "b.txt")));
		assertFalse(new File(m_objTemp.getRoot(), "evil.txt").exists());
		// outsub would appear if child names were glued onto the target path without a separator.
		assertFalse(new File(m_objTemp.getRoot(), "outsub").exists());

		File objOut2 = m_objTemp.newFolder("out2");
		// unZipStream counts 2 of the archive's four entries.
		assertEquals(2, ZipLib.unZipStream(new FileInputStream(objZip), objOut2.getPath()));
	}

	@Test
	public void gzipModelIsReadBackAsBytesAndStreams() throws Exception {
		ByteArrayOutputStream objBytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(objBytes)) {
			out.write("model".getBytes("UTF-8"));
		}
		// gzip bytes of "model", used both in memory and as a file.
		byte[] arGzip = objBytes.toByteArray();
		File objFile = m_objTemp.newFile("model.gz");
		Files.write(objFile.toPath(), arGzip);

		assertEquals("model", new String(ZipLib.unzipModel("m", arGzip), "UTF-8"));
		assertEquals("model", new String(FileLib.readArchiveStream(new ByteArrayInputStream(arGzip)).readAllBytes(), "UTF-8"));
		assertEquals("model", new String(FileLib.getDataInpuStream(objFile).readAllBytes(), "UTF-8"));

		// Empty or non-gzip input gives an empty array rather than an exception.
		assertArrayEquals(new byte[0], ZipLib.unzipModel("m", new byte[0]));
		assertArrayEquals(new byte[0], ZipLib.unzipModel("m", "not gzip".getBytes("UTF-8")));
		// A missing file gives null instead of a stream.
		assertNull(FileLib.getDataInpuStream(new File(m_objTemp.getRoot(), "missing.gz")));
	}
}
