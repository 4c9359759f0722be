/*
 * Checked exception that wraps a cause with a fixed unzip-failure message.
 */
package com.bralador.lib.exception;

public class ZibLibException extends Exception {

	public static final String s_FAIL_UNZIP = "압축 풀기에 실패했습니다.";
	private static final long serialVersionUID = 0L;

	public ZibLibException(Exception e) {
		super(s_FAIL_UNZIP,e);	
	}
}
