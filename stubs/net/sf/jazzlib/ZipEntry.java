/*
 * net.sf.jazzlib 의 대역 (stand-in): java.util.zip.ZipEntry 를 감싸, 이 프로젝트가 부르는 멤버만 둔다.
 */
package net.sf.jazzlib;

public class ZipEntry {
	final java.util.zip.ZipEntry m_objEntry;

	ZipEntry(java.util.zip.ZipEntry objEntry) {
		m_objEntry = objEntry;
	}

	public String getName() {
		return m_objEntry.getName();
	}

	public boolean isDirectory() {
		return m_objEntry.isDirectory();
	}
}
