/*
 * Packs files and directories into ZIP archives and unpacks ZIP or GZIP data, all through static
 * methods that share the buffer size and compression level below. unzipModel inflates a GZIP byte
 * array in memory. unZipFile opens a file and hands the stream to unZipStream, while unzipDir
 * extracts into a directory named after the archive. Each of these three ZIP extraction paths
 * checks every entry with isWithinDir and skips entries whose canonical path falls outside the
 * target. zipDirectory and zipFiles write top-level files themselves and pass subdirectories to
 * zipRecursive, which adds nested entries to the same open ZipOutputStream.
 */
package com.bralador.lib.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipLib {
	/**
	 * Platform separator used by isWithinDir and unzipDir when joining the base directory and
	 * entry names.
	 */
	final static char FS = File.separatorChar ;
	
	/**
	 * Passed to setLevel for every entry written by the zip methods; ZipOutputStream accepts
	 * levels 0 to 9.
	 */
	static final int COMPRESSION_LEVEL = 8;
    /**
     * 64 KiB (65536 bytes) copy buffer for the ZIP methods; unzipModel uses its own 2048-byte
     * buffer.
     */
    static final int BUFFER_SIZE = 1024 * 64;
    
    
    /**
     * Unzip Model
     * @parm : strFilePath - for Log
     * 
     */
    
    public static byte[] unzipModel(String strFilePath, byte[] arGzipedPQModel) {
    	byte[] arUnZipedQpgModel = null;
    	
    	// Null and empty input both give an empty array rather than null, so callers can test
    	// length alone; strFilePath only appears in log output.
    	if (arGzipedPQModel == null || arGzipedPQModel.length == 0) {
    		System.out.println("[STDERR] no model to unzip : " + strFilePath);
    		return new byte[0];
    	}
    	
    	try {
    		GZIPInputStream  objGZIPInput  = new GZIPInputStream (new ByteArrayInputStream(arGzipedPQModel));
    		
    		ByteArrayOutputStream objByteOutput     = new ByteArrayOutputStream();
    		
    		byte[] buffer = new byte[2048];
    		int nBytesCount = 0;

    		// Each read returns up to 2048 inflated bytes and -1 only at the end of the GZIP data;
    		// the chunks accumulate in objByteOutput.
    		while (true) {
    			nBytesCount = objGZIPInput.read(buffer, 0, buffer.length);

    			if (nBytesCount == -1)  
    				break;

    			objByteOutput.write(buffer, 0, nBytesCount);
    		}

    		arUnZipedQpgModel = objByteOutput.toByteArray();

    		if ( objGZIPInput != null ) {
    			objGZIPInput.close(); 
    		}

    		if ( objByteOutput != null ) {
    			objByteOutput.close();
    		}
    	}
    	catch (IOException e) {
    		System.out.println("[STDERR] unzip model fail : " + strFilePath);
    		return new byte[0];
    	}
    	
    	return arUnZipedQpgModel;
    }
    
    
    /** Unzip file
    *
    * @param     strSourceFile   Zip file
    * @param     strTargetDir    target directory name
    * @param     bDirCreate     true : if target Directory does not exist, make directory
    *                           false : if target Directory does not exist, error occur
    * @return    void
    * @exception Exception
    */ 
    public static void unZipFile(final String strSourceFile, final String strTargetDir, final boolean bDirCreate)
    	throws Exception {
    	// With bDirCreate false nothing is created, so writes into a missing directory fail inside
    	// unZipStream, which swallows the IOException; this method still returns normally and
    	// ignores the count. A missing source file throws FileNotFoundException to the caller.
    	File fCompleteDir = new File(strTargetDir);

    	if (bDirCreate) {
    		fCompleteDir.mkdirs();
    	}
    	unZipStream(new FileInputStream(strSourceFile), strTargetDir);

    	return;
    }

    /** unzip input stream
     *
     * @param      objStream        Input Stream
     * @param      strTargetDir    target directory
     * @return     zip count
     * @exception   No Exception
    */ 
    public static int unZipStream(final InputStream objStream, final String strTargetDir) {  
    	// Counts only file entries actually written; directory entries and skipped entries add
    	// nothing. An IOException ends the whole loop and the count so far is returned.
    	int nCount = 0; 
    	ZipInputStream  in      = new ZipInputStream(objStream);
    	
    	
    	try {
    		FileOutputStream out       = null;
    		ZipEntry         entry     = null;
    		String           strEntryName = null;
    		String           mkDirNm   = null;
    		byte[]           buf       = new byte[BUFFER_SIZE];
    		int              nBytesRead;

    		while ((entry = in.getNextEntry()) != null) {
    			strEntryName = entry.getName();

    			if ( entry.isDirectory() ) {
    				// Directory entries end in '/', so the last slash is cut: "a/b/" becomes "a/b"
    				// and "x/" becomes "x". Only a name whose last slash sits at index 0 is
    				// ignored.
    				if ( strEntryName.lastIndexOf('/') > 0 ) {
    					mkDirNm = strEntryName.substring(0, strEntryName.lastIndexOf('/'));
    					
    					if (!isWithinDir(strTargetDir, mkDirNm)) {
    						continue;
    					}
    					
    					File fCurDir = new File(strTargetDir + "/" + mkDirNm);
    					
    					fCurDir.mkdirs();
    				}
    			} else {
    				// Parent directories are not created for file entries, so a file relies on an
    				// earlier directory entry or an existing directory; otherwise FileOutputStream
    				// throws and the catch stops the extraction.
    				if (!isWithinDir(strTargetDir, strEntryName)) {
    					continue;
    				}
    				out = new FileOutputStream(strTargetDir + "/" + strEntryName);

    				// read returns -1 at the end of the current entry, not the archive, so this
    				// loop copies exactly one entry.
    				while ((nBytesRead = in.read(buf)) != -1 ) {
    					out.write(buf, 0, nBytesRead);
    				}
    				out.close();
    				nCount++;
    			}
    		}
    		in.close();
    	} catch(IOException e) {}

    	return nCount;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. With base "/tmp/out", entry "../etc/x"
     * resolves to "/tmp/etc/x" and is rejected. The trailing separator added to the base keeps
     * "/tmp/out2/x" from matching "/tmp/out". An empty entry name resolves to the base itself
     * without a trailing separator, so it is rejected too.
     */
    private static boolean isWithinDir(String strBaseDir, String strEntryName) throws IOException {
    	String strBase = new File(strBaseDir + FS).getCanonicalPath();
    	String strPath = new File(strBaseDir + FS + strEntryName).getCanonicalPath();
    	if (!strBase.endsWith(File.separator)) {
    		strBase += File.separator;
    	}
    	return strPath.startsWith(strBase);
    }

	/**
     * Compresses directory to ZIP file
     * @param  strTargetFile : zip file name
     *         strSourceDir : directory name
     * @return void
     */
	public static void zipDirectory(String strTargetFile, String strSourceDir) 
	throws IOException {		
		// The children of the directory are added under their bare names, subdirectories through
		// zipRecursive. If strSourceDir is not a directory, its parent is zipped instead.
		byte[] buffer = new byte[BUFFER_SIZE];
		FileInputStream finput = null;
		File [] fileArray;
			
		// Both slash styles are mapped to the platform separator before the path is resolved.
		strSourceDir = strSourceDir.replace('\\', File.separatorChar);
		strSourceDir = strSourceDir.replace('/', File.separatorChar);
		File file = new File(strSourceDir);

		if(!file.isDirectory())
			file = new File(file.getParent());	

		fileArray = file.listFiles();
		
		// Only the ending is tested: "backup" becomes "backup.zip", while "archive.zip" and also
		// "myzip" stay unchanged.
		if(!strTargetFile.endsWith("zip"))
			strTargetFile += ".zip";

		File zfile = new File(strTargetFile);

		// createNewFile returns false for an existing file; FileOutputStream then truncates it
		// either way.
		zfile.createNewFile();
		FileOutputStream foutput = new FileOutputStream(zfile);
		ZipOutputStream  zoutput = new ZipOutputStream(foutput);

		try {
			for (int i=0 ; i<fileArray.length ; i++) {
				String strEntryName = fileArray[i].getName();
				if (fileArray[i].isDirectory()) {
					zipRecursive(strEntryName, fileArray[i], zoutput);
					continue;
				}
				finput = new FileInputStream(fileArray[i]);
	
				ZipEntry zentry = new ZipEntry(strEntryName);
				zoutput.putNextEntry(zentry);
	
				zoutput.setLevel(COMPRESSION_LEVEL);
	
				while (true) {
					int cnt = finput.read(buffer);
	
					if (cnt == -1) {
						break;
					}
					zoutput.write(buffer, 0, cnt);

				}
				finput.close();
				zoutput.closeEntry();
			}
			zoutput.close();
			foutput.close();
		} catch(Exception e) {		
			if (!zfile.delete()) {
				for(int nTry = 1; !zfile.delete() && nTry < 10; nTry++);
			}
			
			e.printStackTrace();
			throw e instanceof IOException ? (IOException)e : new IOException(e);
		}finally{
			if(finput != null) 			finput.close();
			if(zoutput != null) 		zoutput.close();
			if(foutput != null) 		foutput.close();
			if(zfile.exists())			System.out.println("Zip made:"+strTargetFile);
		}
		return;
	}

	/**
     * Compresses files in the directory to zip file
     * @param  strTargetFile : zip file name
     *         strSourceDir : directory name
     * @return void
     */
	public static void zipFiles(String strTargetFile, String strSourceDir, String strFiles) 
	throws IOException {		
		byte[] buffer = new byte[BUFFER_SIZE];
		FileInputStream finput = null;	
		
		strSourceDir = strSourceDir.replace('\\', File.separatorChar);
		strSourceDir = strSourceDir.replace('/', File.separatorChar);
		
		File fSourceDir = new File(strSourceDir);

		if(!fSourceDir.isDirectory())
			fSourceDir = new File(fSourceDir.getParent());

		// Used only for the start log line.
		String strFilePath = fSourceDir.getAbsolutePath();
		
		if(!strTargetFile.endsWith("zip"))
			strTargetFile += ".zip";

		File zfile = new File(strTargetFile);

		zfile.createNewFile();
		FileOutputStream foutput = new FileOutputStream(zfile);
		ZipOutputStream  zoutput = new ZipOutputStream(foutput);
		System.out.println("Zip start:"+strFilePath);

		// The character class splits on a literal '$', not the regex end anchor. "a.txt$sub$b.txt"
		// gives three names resolved against fSourceDir, and names that do not exist are skipped.
		String arFileNames[] = strFiles.split("[$]");
		try {
			for (int i=0 ; i<arFileNames.length ; i++) {
				File objFile = new File(fSourceDir, arFileNames[i]);
				
				if (!objFile.exists()) continue;
				
				// Only the last path component becomes the entry name, so a listed "x/y.txt" is
				// stored as "y.txt".
				String strEntryName = objFile.getName();
				if(!objFile.isDirectory()) {
					finput = new FileInputStream(objFile);
	
					ZipEntry zentry = new ZipEntry(strEntryName);
					zoutput.putNextEntry(zentry);
	
					zoutput.setLevel(COMPRESSION_LEVEL);
	
					while (true) {
						int nCnt = finput.read(buffer);
	
						if (nCnt == -1) {
							break;
						}
						zoutput.write(buffer, 0, nCnt);

					}
					finput.close();
					zoutput.closeEntry();
				} else {
					zipRecursive(strEntryName, objFile, zoutput);
				}
			}
			zoutput.close();
			foutput.close();
		} catch(Exception e) {		
			if (!zfile.delete()) {
				for(int nTry = 1; !zfile.delete() && nTry < 10; nTry++);
			}
			
			e.printStackTrace();
			throw e instanceof IOException ? (IOException)e : new IOException(e);
		}finally{
			if(finput != null) 			finput.close();
			if(zoutput != null) 		zoutput.close();
			if(foutput != null) 		foutput.close();
			if(zfile.exists())			System.out.println("Zip made:"+strTargetFile);
		}
		return;
	}
	
	/**
	 * Entry names are joined with File.separatorChar, so on Windows they contain backslashes.
	 * Directories get no entry of their own, so empty directories are not stored. Exceptions
	 * propagate to zipDirectory or zipFiles, which delete the archive.
	 */
	public static void zipRecursive(String strEntryPath, File objFile, ZipOutputStream zoutput)
	throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];
		FileInputStream finput = null;
		
		File[] fileArray = objFile.listFiles();
		for (int i = 0 ; i < fileArray.length ; i++) {
			String strEntryName = strEntryPath + File.separatorChar + fileArray[i].getName();

			if(!fileArray[i].isDirectory()) {
				finput = new FileInputStream(fileArray[i]);
				
				ZipEntry zentry = new ZipEntry(strEntryName);
				zoutput.putNextEntry(zentry);
	
				zoutput.setLevel(COMPRESSION_LEVEL);
	
				while (true) {
					int nCnt = finput.read(buffer);
	
					if (nCnt == -1) {
						break;
					}
					zoutput.write(buffer, 0, nCnt);

				}
				finput.close();
				zoutput.closeEntry();
			} else {
				zipRecursive(strEntryName, fileArray[i], zoutput);
			}
		}	
	}

	/**
	 * @param      strTarget : path of the zip file to extract
	 * @return     void
	 * @exception  IOException
	 * @notes      make directory that have the same as zip file's name in the zip file's directory
	 */
	public static void unzipDir(String strTarget) throws IOException {

	    // Both slash styles are mapped to FS.
	    strTarget = strTarget.replace('\\', FS) ;
	    strTarget = strTarget.replace('/',  FS) ;

	    // The output directory is the path up to the last ".zip" in any letter case:
	    // "C:\data\Model.Zip" gives "C:\data\Model".
	    String foutputPath = strTarget.substring(0, strTarget.toUpperCase().lastIndexOf(".ZIP")) ;
	    byte[]        buffer       = new byte[BUFFER_SIZE] ;
	    File          file         = new File(strTarget) ;

	    FileInputStream  finput = new FileInputStream(file) ;
	    ZipInputStream   zinput = new ZipInputStream(finput) ;
	   
	    if (strTarget.toUpperCase().indexOf(".ZIP") != -1) {
	        File zipDir = new File(foutputPath);
	        if (!zipDir.exists()) {
	            zipDir.mkdirs();
	        }
	    } else {
	        return;
	    }

	    try {
	        while (true) {
	            ZipEntry entry = zinput.getNextEntry() ;
	            if (entry == null) {
	                break ;
	            }
	            // '/' in entry names is converted to the platform separator before the containment
	            // check and the file path are built.
	            String outputFileNm = entry.getName().replace('/', File.separatorChar);
	            if (!isWithinDir(foutputPath, outputFileNm)) {
	                continue ;
	            }
	            File   entryFile     = new File(foutputPath + FS + outputFileNm) ;
	            if (entry.isDirectory()) {
	                entryFile.mkdirs() ;
	                continue ;
	            }
	            // Parents are created for every file, unlike unZipStream, so archives without
	            // directory entries still extract.
	            entryFile.getParentFile().mkdirs() ;
	            FileOutputStream foutput    = new FileOutputStream(entryFile) ;

	            while (true) {
	                int cnt = zinput.read(buffer) ;
	                if (cnt == -1) {
	                    break ;
	                }
	                foutput.write(buffer, 0, cnt) ;
	            }

	            foutput.flush() ;
	            if (foutput != null) {
	                foutput.close() ;
	            }
	        }
	    } catch (Exception e) {
	        // The failure is printed and rethrown; finally closes zinput, which also closes
	        // finput.
	        e.printStackTrace() ;
	        throw e ;
	    } finally {
	        zinput.close() ;
	    }
	}
}
