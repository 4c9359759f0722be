/*
 * Extracts ZIP archives through jazzlib's ZipFile, wrapping every entry in EncodedZipEntryEx with
 * the MS949 charset name and using its getName as the output path. Both public methods open the
 * archive with getZipFile and build the entry list. They skip directory entries and entries that
 * would land outside the destination, write each remaining file, then close the archive.
 * unzipForModelDeploy differs only in appending one marker byte to files whose extension FileLib
 * reports as "QWP".
 */
package com.bralador.lib.library;

import com.bralador.lib.exception.ZibLibException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipFile;

public class ZipLibEx {
	private final static String s_UTF8 = "UTF-8";
	private final static String s_MS949 = "MS949";
	/**
	 * 128 KiB (131072 bytes) copy buffer for writeFile and writeFileForModelDeploy.
	 */
	private final static int s_BUFFER_SIZE = 1024 * 128;
	
	/**
	 * zip파일을 압축을 풉니다.
	 * @param strSourceFile 압축을 풀 파일
	 * @param strDestDirectory 압축이 풀린 파일을 저장할 디렉토리
	 * @return zip 엔트리의 개수
	 */
	public static int unzip(String strSourceFile, String strDestDirectory) {
		ZipFile objZipFile = getZipFile(strSourceFile);
		// A missing or unreadable archive makes getZipFile return null, so unzip returns 0 and
		// unzipForModelDeploy returns null.
		if(objZipFile==null)	return 0;
		ArrayList<EncodedZipEntryEx> alEntryList =  getEncodedEntryList(objZipFile);
		
		for (EncodedZipEntryEx objEncodedEntry : alEntryList) {
			ZipEntry objZipEntry = objEncodedEntry.getZipEntry();
			String strEntryName = objEncodedEntry.getName();

			// Directory entries write nothing; FileLib.createFile is called only when the target
			// file does not exist yet.
			if (!objZipEntry.isDirectory()) {
				if (!isWithinDir(strDestDirectory, strEntryName))
					continue;
				File objFile = new File(strDestDirectory + "/" + strEntryName);
				if (!objFile.exists())
					FileLib.createFile(objFile);

				// A failing entry is logged and skipped, and the loop continues with the rest.
				try {
					writeFile(objZipFile, objZipEntry, objFile);
				} catch (ZibLibException e) {
					System.out.println("[Unzip] 파일을 쓸 수 없습니다. 파일명 : " + strEntryName);
				}
			}
		}
		closeZipFile(objZipFile);
		// The count covers every entry, including directories and skipped ones: one directory and
		// two files give 3.
		return alEntryList.size();
	}
	
	/**
	 * zip파일을 압축을 풉니다.
	 * QWP 파일에는 bDotNet에 따라 마킹 바이트를 덧붙입니다.
	 * @param strSourceFile 압축을 풀 파일
	 * @param strDestDirectory 압축이 풀린 파일을 저장할 디렉토리
	 * @return zip 엔트리 List
	 * @throws ZibLibException 
	 */
	public static ArrayList<EncodedZipEntryEx> unzipForModelDeploy(String strSourceFile, String strDestDirectory, boolean bDotNet) throws ZibLibException{
		ZipFile objZipFile = getZipFile(strSourceFile);
		if(objZipFile==null)	return null;
		ArrayList<EncodedZipEntryEx> alEntryList =  getEncodedEntryList(objZipFile);
		
		for (EncodedZipEntryEx objEncodedEntry : alEntryList) {
			ZipEntry objZipEntry = objEncodedEntry.getZipEntry();
			String strEntryName = objEncodedEntry.getName();

			if (!objZipEntry.isDirectory()) {
				if (!isWithinDir(strDestDirectory, strEntryName))
					continue;
				File objFile = new File(strDestDirectory + "/" + strEntryName);
				if (!objFile.exists())
					FileLib.createFile(objFile);

				try {
					writeFileForModelDeploy(objZipFile, objZipEntry, objFile, bDotNet);
				} catch (ZibLibException e) {
					System.out.println("[Unzip] 파일을 쓸 수 없습니다. 파일명 : " + strEntryName);
				}
			}
		}
		closeZipFile(objZipFile);
		// The returned list holds every entry, including directories and entries that were skipped
		// or failed to write.
		return alEntryList;
	}
	
	/**
	 * ZipEntry로 구성된 List를 MS949로 인코딩 처리 하여 return 합니다.
	 * @param objZipFile
	 * @return 인코딩 된 Zip Entry List
	 */
	private static ArrayList<EncodedZipEntryEx> getEncodedEntryList(ZipFile objZipFile) {
		ArrayList<EncodedZipEntryEx> alEntryList = new ArrayList<EncodedZipEntryEx>();
		Enumeration enumZipEntries = objZipFile.entries();

		while (enumZipEntries.hasMoreElements()) {
			ZipEntry objZipEntry = (ZipEntry) enumZipEntries.nextElement();
			EncodedZipEntryEx objEncodedZipEntry = new EncodedZipEntryEx(objZipEntry, s_MS949);
			alEntryList.add(objEncodedZipEntry);
		}
		return alEntryList;
	}
	
	/**
	 * Same containment rule as ZipLib.isWithinDir, but a path that cannot be resolved counts as
	 * outside, so its entry is skipped.
	 */
	private static boolean isWithinDir(String strBaseDir, String strEntryName) {
		try {
			String strBase = new File(strBaseDir + "/").getCanonicalPath();
			String strPath = new File(strBaseDir + "/" + strEntryName).getCanonicalPath();
			if (!strBase.endsWith(File.separator))
				strBase += File.separator;
			return strPath.startsWith(strBase);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * An IOException is printed and null is returned, which callers treat as "nothing to extract".
	 */
	private static ZipFile getZipFile(String strSourceFile) {
		ZipFile objZipFile = null;

		try {
			objZipFile = new ZipFile(strSourceFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return objZipFile;
	}
	
	private static void closeZipFile(ZipFile objZipFile) {
		try {
			objZipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * zipfile을 outputfile로 씁니다.
	 * @param objZipFile Zip 파일
	 * @param objZipEntry Zip 파일에서 얻은 ZipEntry
	 * @param objFile 저장될 파일
	 * @throws ZibLibException 
	 */
	private static void writeFile(ZipFile objZipFile, ZipEntry objZipEntry, File objFile) throws ZibLibException {
		InputStream objInputStream = null;
		FileOutputStream objOutputStream = null;

		try {
			objInputStream = objZipFile.getInputStream(objZipEntry);
			objOutputStream = new FileOutputStream(objFile);
			byte[] arBuffer = new byte[s_BUFFER_SIZE];
			int nRead;
			// The loop stops only at -1; a zero-length read keeps copying.
			while ((nRead = objInputStream.read(arBuffer)) >= 0) {
				objOutputStream.write(arBuffer, 0, nRead);
			}
		} catch (IOException e) {
			throw new ZibLibException(e);
		} finally {
			// The output is closed before the input, and each close failure is only printed, so
			// one failure does not prevent the other close.
			if (objOutputStream != null)
				try {
					objOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (objInputStream != null)
				try {
					objInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	private static void writeFileForModelDeploy(ZipFile objZipFile, ZipEntry objZipEntry, File objFile, boolean bDotNet) throws ZibLibException {
		InputStream objInputStream = null;
		FileOutputStream objOutputStream = null;
		
		try {
			objInputStream = objZipFile.getInputStream(objZipEntry);
			objOutputStream = new FileOutputStream(objFile);
			byte[] arBuffer = new byte[s_BUFFER_SIZE];
			int nRead;
			while ((nRead = objInputStream.read(arBuffer)) >= 0) {
				objOutputStream.write(arBuffer, 0, nRead);
			}
			
			// QWP파일의 마킹 처리..
			if("QWP".equals(FileLib.getExtension(objFile))){
				if(bDotNet)	objOutputStream.write(1);
				else		objOutputStream.write(0);
			}
		} catch (IOException e) {
			throw new ZibLibException(e);
		} finally {
			if (objOutputStream != null)
				try {
					objOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (objInputStream != null)
				try {
					objInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
