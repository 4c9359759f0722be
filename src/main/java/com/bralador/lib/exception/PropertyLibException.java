/*
 * Checked exception that wraps a cause with a fixed message saying the settings file cannot be
 * read.
 */
package com.bralador.lib.exception;

public class PropertyLibException extends Exception {

	public static final String s_FAIL_OPEN_CONFIG_FILE = "설정파일을 읽을 수 없습니다.";
	private static final long serialVersionUID = 0L;

	public PropertyLibException(Exception e) {
		super(s_FAIL_OPEN_CONFIG_FILE,e);	
	}
}
