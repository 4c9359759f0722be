/*
 * Tests of SecurityLib: encrypt and decrypt round trip under the key "k", escaping of space and
 * semicolon in the output, empty input, and xorEncrypt undoing itself.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SecurityLibTest {
	@Test
	public void encryptHidesSpaceAndSemicolonAndDecrypts() {
		// 키 "k" 에서 '+' 는 ' ' 로, '0' 은 ';' 로 암호화되므로 이스케이프된다.
		String strData = "+0 라이선스;abc";
		String strEnc = SecurityLib.encrypt(strData, "k");

		assertNotEquals(strData, strEnc);
		assertFalse(strEnc.contains(" ") || strEnc.contains(";"));
		assertEquals(strData, SecurityLib.decrypt(strEnc, "k"));
		assertEquals("", SecurityLib.encrypt("", "k"));
	}

	@Test
	public void xorEncryptIsItsOwnInverse() {
		// Each char is XORed with the key: 'A' is 65 and 65^1=64 gives '@'; 'B' is 66 and 66^1=67
		// gives 'C'.
		assertEquals("@C", SecurityLib.xorEncrypt("AB", 1));
		assertEquals("모델", SecurityLib.xorEncrypt(SecurityLib.xorEncrypt("모델", 77), 77));
	}
}
