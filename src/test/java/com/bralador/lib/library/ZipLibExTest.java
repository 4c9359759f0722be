/*
 * Tests of ZipLibEx, which unzips archives whose entry names are written in MS949: Korean names,
 * entry counts, marking of QWP files, unreadable archives and closing of the archive. makeZip and
 * openFiles are shared with the other test classes.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipLibExTest {
	@Rule
	public TemporaryFolder m_objTemp = new TemporaryFolder();

	// 이름과 내용을 번갈아 받아, 이름을 MS949 로 쓴 zip 을 만든다 (내용이 null 이면 폴더).
	public static File makeZip(File objZip, String... arNameData) throws IOException {
		// Names are encoded in MS949 while contents are UTF-8, so Korean names check the charset
		// decoding in ZipLibEx.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(objZip), Charset.forName("MS949"))) {
			// Arguments come in name and content pairs; an odd count throws
			// ArrayIndexOutOfBoundsException at i + 1.
			for (int i = 0; i < arNameData.length; i += 2) {
				out.putNextEntry(new ZipEntry(arNameData[i]));
				// A null content writes an entry with no data; a name ending in "/" makes it a
				// folder.
				if (arNameData[i + 1] != null)
					out.write(arNameData[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		return objZip;
	}

	// 이 JVM 이 열어 둔 파일의 수 (Linux).
	public static int openFiles() {
		// File.list() returns null where /proc/self/fd is not a directory, so this throws
		// NullPointerException off Linux.
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void unzipWritesKoreanNamesAndCountsEntries() throws Exception {
		File objZip = makeZip(m_objTemp.newFile("model.zip"), "모델/", null, "모델/화면.txt", "첫째", "readme.txt", "둘째");
		File objDest = m_objTemp.newFolder("out");

		// The count of 3 includes the folder entry 모델/.
		assertEquals(3, ZipLibEx.unzip(objZip.getPath(), objDest.getPath()));
		assertEquals("첫째", new String(Files.readAllBytes(new File(objDest, "모델/화면.txt").toPath()), "UTF-8"));
		assertEquals("둘째", new String(Files.readAllBytes(new File(objDest, "readme.txt").toPath()), "UTF-8"));
	}

	@Test
	public void unzipForModelDeployMarksOnlyQwpFiles() throws Exception {
		File objZip = makeZip(m_objTemp.newFile("model.zip"), "main.QWP", "ab", "note.txt", "ab");
		File objDotNet = m_objTemp.newFolder("dotnet");
		File objJava = m_objTemp.newFolder("java");

		// The returned list has one item per entry, 2 here.
		assertEquals(2, ZipLibEx.unzipForModelDeploy(objZip.getPath(), objDotNet.getPath(), true).size());
		ZipLibEx.unzipForModelDeploy(objZip.getPath(), objJava.getPath(), false);

		// With true, a QWP file gets a trailing byte 1 and with false a trailing 0; other files
		// keep their exact bytes.
		assertArrayEquals(new byte[] {'a', 'b', 1}, Files.readAllBytes(new File(objDotNet, "main.QWP").toPath()));
		assertArrayEquals(new byte[] {'a', 'b', 0}, Files.readAllBytes(new File(objJava, "main.QWP").toPath()));
		assertArrayEquals(new byte[] {'a', 'b'}, Files.readAllBytes(new File(objJava, "note.txt").toPath()));
	}

	@Test
	public void unreadableArchiveGivesNothing() throws Exception {
		File objBad = m_objTemp.newFile("bad.zip");
		Files.write(objBad.toPath(), "not a zip".getBytes("UTF-8"));

		// An unreadable archive throws nothing: unzipForModelDeploy gives null and unzip gives 0.
		assertNull(ZipLibEx.unzipForModelDeploy(objBad.getPath(), m_objTemp.getRoot().getPath(), true));
		assertEquals(0, ZipLibEx.unzip(objBad.getPath(), m_objTemp.getRoot().getPath()));
	}

	@Test
	public void unzipClosesTheArchive() throws Exception {
		File objZip = makeZip(m_objTemp.newFile("model.zip"), "main.QWP", "ab");
		String strDest = m_objTemp.newFolder("out").getPath();
		// Counted before both calls; no growth afterwards means each call closed its archive.
		int nOpen = openFiles();

		ZipLibEx.unzip(objZip.getPath(), strDest);
		ZipLibEx.unzipForModelDeploy(objZip.getPath(), strDest, true);
		assertTrue(openFiles() <= nOpen);
	}
}
