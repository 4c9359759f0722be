/*
 * net.sf.jazzlib 의 대역 (stand-in): 어느 저장소도 jazzlib 을 제공하지 않아, 이 프로젝트가 부르는
 * 멤버만 두고 실제 작업은 java.util.zip.ZipFile 에 넘긴다.
 * 이름은 jazzlib 처럼 저장된 바이트 하나를 문자 하나로 (ISO-8859-1) 읽는다.
 */
package net.sf.jazzlib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public class ZipFile {
	private final java.util.zip.ZipFile m_objZipFile;

	public ZipFile(String strName) throws IOException {
		m_objZipFile = new java.util.zip.ZipFile(new File(strName), StandardCharsets.ISO_8859_1);
	}

	public Enumeration<ZipEntry> entries() {
		final Enumeration<? extends java.util.zip.ZipEntry> enumEntries = m_objZipFile.entries();
		return new Enumeration<ZipEntry>() {
			public boolean hasMoreElements() {
				return enumEntries.hasMoreElements();
			}

			public ZipEntry nextElement() {
				return new ZipEntry(enumEntries.nextElement());
			}
		};
	}

	public InputStream getInputStream(ZipEntry objEntry) throws IOException {
		return m_objZipFile.getInputStream(objEntry.m_objEntry);
	}

	public void close() throws IOException {
		m_objZipFile.close();
	}
}
