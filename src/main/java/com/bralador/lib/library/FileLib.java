/*
 * Static file helpers with no shared state. They create files and parent folders, stream or copy
 * bytes into files, read whole files as bytes, lines or in-memory streams, and map short paths
 * onto the sdcard folders. Most helpers print or swallow IO errors and return null or empty
 * results instead of throwing, so callers must check what they get back.
 */
package com.bralador.lib.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FileLib {
	/**
	 * An existing file is left untouched. Missing parent folders are created first, and a creation
	 * failure is only printed, so the caller cannot detect it.
	 */
	public static void createFile(File objFile){
		if(!objFile.exists())
		{
			String strParent = objFile.getParent();
			if(strParent != null){
				File objParent = new File(strParent);
				if(!objParent.exists()){
					objParent.mkdirs();
				}
			}
			try {
				objFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The last dot-separated token is taken as the extension: "model.tar.gz" gives "gz". A name
	 * without a dot gives one token, so the loop never runs and the result is null. A missing file
	 * also gives null.
	 */
	public static String getExtension(File objFile){
		String strExtension = null;
		if(objFile != null && objFile.exists()) {
			String strFileName = objFile.getName();
			StringTokenizer objTokens = new StringTokenizer(strFileName, ".");
			
			int nCountToken = objTokens.countTokens();
			// 마지막 토큰이 확장자 (점이 없으면 null)
			while(1 < nCountToken && objTokens.hasMoreElements()){
				strExtension = objTokens.nextToken();
			}
		}
		return strExtension;		
	}
	
	/**
	 * Absolute paths get the /sdcard prefix, so "/data/x" becomes "/sdcard/data/x". Relative paths
	 * go under /sdcard/mbizengine, so "proj/a" becomes "/sdcard/mbizengine/proj/a". Null or empty
	 * input is returned unchanged.
	 */
	public static String getRealPath(String strPath){
		if(strPath != null && 0 < strPath.length()){
			if('/' == strPath.charAt(0)){
				if(!strPath.startsWith("/sdcard")){
					strPath = "/sdcard" + strPath;
				}
			}else{
				if(!strPath.startsWith("sdcard/mbizengine")){
					strPath = "/sdcard/mbizengine/" + strPath;
				}
			}
		}
		return strPath;		
	}

	/**
	 * Opening a FileOutputStream truncates any existing content. Data is copied in chunks of up to
	 * 65536 bytes until read returns -1. Only the output is closed here; the caller still owns the
	 * input stream.
	 */
	public static void writeFile(File objFile, InputStream in) throws FileNotFoundException, IOException {
		objFile.createNewFile();
		FileOutputStream objFileOut = new FileOutputStream(objFile);
        int MAX_BUFFER = 65535;
        byte[] buffer = new byte[MAX_BUFFER + 1];
		while (true) {
			int nLen = in.read(buffer);
			if(nLen == -1)
			{
			    objFileOut.flush();
			    objFileOut.close();
				break;
			}
			objFileOut.write(buffer, 0, nLen );
		}
	}
	
	/**
	 * Replaces the file's content with the whole array, creating the file if needed.
	 */
	public static void writeFile(File objFile, byte[] arData) throws FileNotFoundException, IOException {
		objFile.createNewFile();
		FileOutputStream objFileOut = new FileOutputStream(objFile);
 		objFileOut.write(arData, 0 , arData.length);
 		objFileOut.flush();
 	    objFileOut.close();
	}
	
	/**
	 * Copies what available() reports in a single read into memory, so the returned stream no
	 * longer depends on the source. Returns null on IOException.
	 */
	public static DataInputStream readStream(InputStream objStream){
		DataInputStream objReturnStream = null;
		try {
      	  int nLen = objStream.available();
      	  byte[] arBuf = new byte[nLen];
      	  objStream.read(arBuf,0,nLen);
      	  objReturnStream = new DataInputStream(new ByteArrayInputStream(arBuf));
		} catch (IOException e) {
			Log.e("File Reader:", e.getMessage());   
		}
		return objReturnStream;
	}
	
	/**
	 * The bytes read are passed through ZipLib.unzipModel, and its output is wrapped as an
	 * in-memory stream. Returns null on IOException.
	 */
	public static DataInputStream readArchiveStream(InputStream in){
		DataInputStream objReturnStream = null;
        try{
      	  int nLen = in.available();
      	  byte[] arBuf = new byte[nLen];
      	  in.read(arBuf,0,nLen);

      	  byte[] arUnzipedQpgModel = ZipLib.unzipModel("test", arBuf);
      	  objReturnStream = new DataInputStream(new ByteArrayInputStream(arUnzipedQpgModel));
        } catch (IOException e) {}
		return objReturnStream;
	}

	/**
	 * The file can be closed right away because readArchiveStream has already copied its contents
	 * into memory.
	 */
	public static DataInputStream getDataInpuStream(File objFile){
		DataInputStream objStream = null;
		try {
			FileInputStream objFileInput = new FileInputStream(objFile);
			objStream = readArchiveStream(objFileInput);
			objFileInput.close();
		} catch (IOException e) {}
		return objStream;
	}	

	/**
	 * The array is sized from the file length, e.g. 10 bytes for a 10-byte file. It is filled at
	 * an advancing offset, using what available() reports, until that reaches zero. Returns null
	 * if the file cannot be opened.
	 */
	public static byte[] getByteArray( File objFile ) {

		byte[] arData = null;
	    try {
	    	FileInputStream objStream = new FileInputStream( objFile );
	    	long lSize = objFile.length();
	    	arData = new byte[(int)lSize];
	    	int nPos = 0;
	    	while(true)
	    	{
	    		int nLen = objStream.available();
	    		if(nLen<=0)
	    			break;
		    	objStream.read( arData ,nPos,nLen );
		    	nPos += nLen;
	    	}
	    	objStream.close();
	    } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return arData;
	}
	
	/**
	 * Uses the platform default charset and drops line terminators. A missing file is caught as an
	 * IOException and gives an empty list.
	 */
	public static ArrayList<String> readLines(File objFile){
		ArrayList<String> arResult = new ArrayList<String>();

		FileInputStream objStream = null;
		DataInputStream inData = null;
		BufferedReader bufRead = null;
		try {
			objStream = new FileInputStream( objFile );
			inData = new DataInputStream (objStream);
			bufRead = new BufferedReader(new InputStreamReader(inData));
			String strLine = null;
			while ((strLine = bufRead.readLine()) != null) {
				arResult.add(strLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(bufRead != null) bufRead.close();
				if(inData != null) inData.close();
				if(objStream != null) objStream.close();		
			} catch (IOException e) {}
		}
		return arResult;
	}
	
	/**
	 * Each entry is written with a trailing newline, replacing earlier content. Closing the
	 * outermost writer first flushes its buffered text.
	 */
	public static void writeLines(File objFile,ArrayList<String> alWrite){
		FileOutputStream objStream = null;
		DataOutputStream outData = null;
		BufferedWriter bufWriter = null;
		try {
			objFile.createNewFile();
			objStream = new FileOutputStream( objFile );
			outData = new DataOutputStream (objStream);
			bufWriter = new BufferedWriter(new OutputStreamWriter(outData));
			for(int i=0;i<alWrite.size();i++){
				bufWriter.write(alWrite.get(i)+"\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(bufWriter != null) bufWriter.close();
				if(outData != null) outData.close();
				if(objStream != null) objStream.close();		
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns zero or less. An existing destination is
	 * overwritten.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.flush();
	    out.close();
	}

}
