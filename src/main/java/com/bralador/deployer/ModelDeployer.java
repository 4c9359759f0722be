/*
 * Unzips an archive into a folder given relative to external storage and returns the
 * ZipLibEx.unzip result.
 */
package com.bralador.deployer;

import android.os.Environment;

import com.bralador.lib.library.ZipLibEx;

import java.io.File;

public class ModelDeployer {
	public int deployArchive(File objArchive, String strDestPath){
        File objFile = new File(Environment.getExternalStorageDirectory(),strDestPath);
        return ZipLibEx.unzip(objArchive.getAbsolutePath(), objFile.getAbsolutePath());
	}
}
