/*
 * Provides two reversible char ciphers. encrypt and decrypt XOR each char with a small mask taken
 * from a repeating key string, and xorEncrypt XORs every char with a single int.
 */
package com.bralador.lib.library;

public class SecurityLib
{
	/**
	 * 데이터를 암호화 한다.
	 * strData  String - 암호화할 데이터
	 * strKey   String - 암호화 키
	 */
	public static String encrypt(String strData, String strKey)
	{
		// Null or empty data or key returns the data unchanged.
		if(strData != null && !"".equals(strData) && strKey != null && !"".equals(strKey))
		{
			StringBuilder objNewValue 	= new StringBuilder(); // 결과값
			char 	chData, 	chKey, 		chEnc;			// 암호화용 변수
			int 	nDataLen 	= strData.length();				// 암호화할 데이터의 길이
			int 	nKeyLen	 	= strKey.length();				// 암호화 키의 길이
			int		nKeyIndex 	= 0;							// 암호화 키의 index
			
			for(int i=0; i<nDataLen; i++)
			{
				chData 	= strData.charAt(i);
				chKey  	= strKey.charAt(nKeyIndex);
				// Keeps only the key char's low five bits and sets bit 0, giving an odd mask from
				// 1 to 31. For example, 'k' (0x6B) gives 0x0B, so '+' (0x2B) becomes 0x20.
				chKey	= (char)((chKey & 0x001F) | 0x0001);
				chEnc	= (char)(chData ^ chKey);
				
				// Results equal to space or ';' are stored as 0x10 or 0x11, so the output holds
				// neither char. In the example above, '+' is stored as 0x10.
				if(' ' == chEnc)
					chEnc = (char)0x0010;
				else if(';' == chEnc)
					chEnc = (char)0x0011;
				
				objNewValue.append(chEnc);
				
				if(++nKeyIndex == nKeyLen)
					nKeyIndex = 0;
			}
			
			return objNewValue.toString();
		}
		else
			return strData;
	}
	
	/**
	 * 데이터를 복호화 한다.
	 * strData  String - 복호화할 데이터
	 * strKey   String - 암호화 키
	 */
	public static String decrypt(String strData, String strKey)
	{
		StringBuilder 	sbResult 	= new StringBuilder();	// 결과값
		char 			chData, 	chKey;					// 암호화용 변수
		int 			nDataLen 	= strData.length();		// 복호화할 데이터의 길이
		int 			nKeyLen 	= strKey.length();		// 암호화 키의 길이
		int				nKeyIndex 	= 0;					// 암호화 키의 index
		
		if(nDataLen == 0 || nKeyLen == 0)
			return strData;
		
		for(int i=0; i<nDataLen; i++)
		{
			chData 	= strData.charAt(i);
			chKey  	= strKey.charAt(nKeyIndex);
			chKey	= (char)((chKey & 0x001F) | 0x0001);
			
			// The substitution is undone before XOR: 0x10 becomes 0x20, and XOR with 0x0B gives
			// back '+'.
			if(0x0010 == chData)
				chData = ' ';
			else if(0x0011 == chData)
				chData = ';';
			
			sbResult.append((char)(chData ^ chKey));
			
			if(++nKeyIndex ==  nKeyLen)
				nKeyIndex = 0;
		}
		
		return sbResult.toString();
	}

	/**
	 * 데이터를 XOR 알고리즘을 이용해 암호화 한다.
	 * strToEncrypt  	String 	- 암호화할 데이터
	 * nXorKey   		int 	- 암호화 키
	 */
	public static String xorEncrypt(String strToEncrypt, int nXorKey)
	{
		String strResult = "";
		int nLen         = strToEncrypt.length(); 
		
		for(int i = 0; i != nLen; i++)
			strResult += (char) (strToEncrypt.charAt(i) ^ nXorKey);
		
		return strResult;
	}
}
