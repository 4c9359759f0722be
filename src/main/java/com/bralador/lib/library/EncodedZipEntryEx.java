/*
 * Re-reads a jazzlib entry name, stored one byte per char, in the given charset: getName turns the
 * name back into ISO-8859-1 bytes and decodes those, keeping the raw name when the charset is
 * unknown.
 */
package com.bralador.lib.library;

import java.io.UnsupportedEncodingException;

import net.sf.jazzlib.ZipEntry;

/**
 * jazzlib 의 ZipEntry 이름 (바이트 하나가 문자 하나) 을 주어진 charset 으로 다시 읽는다.
 */
public class EncodedZipEntryEx {
	private ZipEntry m_objZipEntry;
	private String m_strCharsetName;

	public EncodedZipEntryEx(ZipEntry objZipEntry, String strCharsetName) {
		m_objZipEntry = objZipEntry;
		m_strCharsetName = strCharsetName;
	}

	public ZipEntry getZipEntry() {
		return m_objZipEntry;
	}

	public String getName() {
		String strName = m_objZipEntry.getName();
		try {
			return new String(strName.getBytes("ISO-8859-1"), m_strCharsetName);
		} catch (UnsupportedEncodingException e) {
			return strName;
		}
	}
}
