/*
 * Wraps a java.util.Properties table that each public constructor fills from a local file or a
 * URL, after the private constructor has created it empty. Load failures reach the caller as
 * PropertyLibException. Typed getters read the table and fall back to false, 0 or an empty string
 * when a key is missing. update and updateEnc change values only in memory, and store writes the
 * whole table to a file.
 */
package com.bralador.lib.library;

import com.bralador.lib.exception.PropertyLibException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Properties;

public class PropertyLib
{
// Internal Variables	
	private Properties		m_objProperties;		// 속성 property

//Constructor
	private PropertyLib()
	{
		m_objProperties = null;
		m_objProperties = new Properties();
		m_objProperties.clear();
	}
	
	public PropertyLib(File objFile) throws PropertyLibException
	{
		this();
		load(objFile);
	}
	
	public PropertyLib(URL objURL) throws PropertyLibException
	{
		this();
		load(objURL);
	}
	
// Public Functions	
	/**
	 * Property 의 값을 읽어서 해당 번을 반환한다.  (boolean)
	 * strKey	Property key
	 */
	public boolean getBoolean(String strKey)
	{
		// A missing key gives false. Otherwise only "true", in any letter case, gives true, so
		// "yes" or "1" also give false.
		boolean	 bValue	= false;
		String	 strProperty	 = m_objProperties.getProperty(strKey);
		
		if(strProperty != null)
			bValue = Boolean.parseBoolean(strProperty);
		
		return bValue;
	}
	
	/**
	 * Property 의 값을 읽어서 해당 번을 반환한다.  (int)
	 * strKey	Property key
	 */
	public int getInt(String strKey)
	{
		int nValue = 0;
		try
		{
			String strProperty = m_objProperties.getProperty(strKey);
			
			if(strProperty != null)
				nValue = Integer.parseInt(strProperty);
		}
		catch(NumberFormatException e)
		{
			// A value that is not a plain decimal int, such as "12.5" or "3000000000", is reported
			// here and the result stays 0, the same as for a missing key.
			e.printStackTrace();
		}
		
		return nValue;
	}

	/**
	 * Property 의 값을 읽어서 해당 번을 반환한다.  (String)
	 * strKey	Property key
	 */
	public String getString(String strKey)
	{
		String strValue = "";
		
		try
		{
			String strProperty = m_objProperties.getProperty(strKey);
			
			// Properties.load reads streams as ISO-8859-1, one char per byte. Turning the text
			// back into those bytes and decoding them with the platform default charset lets a
			// file written in that default charset come back as its own text.
			if(strProperty != null)
				strValue = new String(strProperty.getBytes("ISO-8859-1"));
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Surrounding whitespace is trimmed, and the result is never null: a missing key gives "".
		return strValue.trim();
	}

	// Private Functions
	/**
	 * 속성 파일을 읽어들인다.
	 * objFile	property 파일의 File 객체
	 */
	private void load(File objFile) throws PropertyLibException
	{
		FileInputStream		fileInput 	= null;			// FileInputStream 객체
		BufferedInputStream objBuffer 	= null;			// BufferedInputStream 객체
		
		try
		{
			// 파일과 스트림과 연결 한다.
			fileInput	= new FileInputStream(objFile);				// Throws  - FileNotFoundException
			objBuffer 	= new BufferedInputStream(fileInput);
			
			// 파일을 읽는다.
			m_objProperties.load(objBuffer);
		}
		catch(FileNotFoundException e)
		{
			throw new PropertyLibException(e);
		}
		catch(IOException e)
		{
			throw new PropertyLibException(e);
		}
		catch(IllegalArgumentException e)
		{
			throw new PropertyLibException(e);
		}
		finally
		{
			// Close errors are only printed, so they never replace an exception from the load.
			if(fileInput != null)
			{
				try
				{
					fileInput.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			
			if(objBuffer != null)
			{
				try
				{
					objBuffer.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Network Property 파일 읽기
	 * objURL	대상 파일의 URL
	 */
	private void load(URL objURL) throws PropertyLibException
	{
		// This drops the table made by the constructor and loads into a fresh one.
		m_objProperties = new Properties();
		
		try (InputStream objStream = objURL.openStream())
		{
			// 파일과 스트림과 연결 한다.
			m_objProperties.load(objStream);	// Throws  - IOException
		}
		catch(IOException e)
		{
			throw new PropertyLibException(e);
		}
	}
	
	/**
	 * 속성 파일에 저장한다.
	 * objFile	property 파일의 File 객체
	 */
	public void store(File objFile) throws IOException
	{
		try
		{
			FileOutputStream objFileOutputStream = new FileOutputStream(objFile);
			
			try
			{
				// The empty comment still writes a "#" line before the timestamp and the entries.
				m_objProperties.store(objFileOutputStream,"");
			}
			catch(IOException e)
			{
				throw e;
			}
			finally
			{
				if(objFileOutputStream != null)
				{
					try
					{
						objFileOutputStream.close();	
					}
					catch(IOException e)
					{
						throw e;
					}
				}
			}
		}
		catch(FileNotFoundException e)
		{
			throw e;
		}
	}

	/**
	 * 속성 파일에 특정 항목의 값을 변경한다.
	 * strKey	key
	 * strValue String value
	 */
	public void update(String strKey, String strValue)
	{
		// The value is trimmed before it is stored, and a null value throws NullPointerException
		// from trim.
		m_objProperties.setProperty(strKey, strValue.trim());
	}

	/**
	 * Encoding 하여 속성 파일에 특정 항목의 값을 변경한다.
	 * strKey		key
	 * strValue		String value
	 * strEncoding	String encoding
	 */
	
	public void updateEnc(String strKey, String strValue, String strEncoding)
	{
		try
		{
			// Encodes the value with the platform default charset and decodes those bytes as
			// strEncoding. If the encoding name is unknown, the original value is kept.
			strValue = new String(strValue.getBytes(),strEncoding);
		}
		catch(UnsupportedEncodingException e)
		{
			
		}
		m_objProperties.setProperty(strKey, strValue.trim());
	}
}
