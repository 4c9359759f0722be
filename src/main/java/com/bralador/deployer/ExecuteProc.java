/*
 * Deploys a project archive, with its property and license files, to external storage and then
 * opens a separate engine app to run it, or first downloads and installs that app. onStartProc is
 * the entry point: it records the app's version key and the three input streams, then either
 * downloads the engine or goes on to deploy and open. Downloading and deploying run on background
 * threads, each paired with a Handler and a progress dialog kept in the shared m_progressDialog
 * field, and each handler continues the chain. A version marker in the app's private files
 * directory lets later runs skip redeploying until the app version changes.
 */
package com.bralador.deployer;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bralador.lib.library.FileLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ExecuteProc {
	
	private Context m_objContext;
	
	/**
	 * Base location for the engine download; downloadEngine appends the package file name to it,
	 * so it must end with a slash.
	 */
	private String m_strDownloadUri = "http://www.engine-download.example/mbizengine/";
	private String m_strProjectName;
    private String m_strProjectPath;
    private String m_strVersionInfo;
    
    private InputStream m_objArchive;
	private InputStream m_objLicense;
	private InputStream m_objProperty;
	
	private ProgressDialog m_progressDialog;

	public ExecuteProc(Context objContext,String strProjectName){
		m_objContext = objContext;
		m_strProjectName = strProjectName;
		// Path relative to the external storage root; every project file is written under it.
		m_strProjectPath = "/mbizengine/" + strProjectName;
	}
	
	/**
	 * Builds the version key that the deploy marker stores and compares, e.g. versionCode 7 and
	 * versionName "1.0" give "7_1.0". Returns false and leaves the key null if the package lookup
	 * fails.
	 */
	private boolean init() {
		boolean bResult = false;
		try {
			PackageInfo packageInfo = m_objContext.getPackageManager().getPackageInfo(m_objContext.getPackageName(), 0);
			m_strVersionInfo =  packageInfo.versionCode + "_" + packageInfo.versionName;
			bResult = true;
		} catch (PackageManager.NameNotFoundException e) {}
		return bResult;
	}

	/**
	 * The streams are kept in fields because deployProc reads them later on a worker thread. The
	 * return value is always 0; results are reported only through toasts and the launched
	 * activity.
	 */
	public int onStartProc(InputStream inArchive, InputStream inLicense, InputStream inPro) {
		init();
		m_objArchive = inArchive;
		m_objLicense = inLicense;
		m_objProperty = inPro;
		
		// The engine must be installed before deploying. Otherwise the download path deploys first
		// and then opens the installer.
		if (!checkBosApk()) {
			downloadBos(m_strDownloadUri,m_objContext);
		}else{
			projectExecution();
		}
		
		return 0;
	}
	
	/**
	 * getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
	 * installed, so the exception serves as the "not installed" answer.
	 */
	private boolean checkBosApk(){
		boolean bCheck = true;
		try{
			m_objContext.getPackageManager().getApplicationEnabledSetting("com.bralador.pqandroid");
		} catch(IllegalArgumentException e) {
			bCheck = false;
		}
		return bCheck;
	}

	private void projectExecution() {
		// Opens the engine directly only when the marker matches the current version and the
		// project files are still on storage. Otherwise it redeploys first.
		if(checkProjectDeploy() && checkProjectExist()){
			execution(false);
		} else {
			threadDeploy(false);
		}
	}

	private boolean checkProjectExist(){
		File objRoot = Environment.getExternalStorageDirectory();
    	File objProFile = new File(objRoot,m_strProjectPath+"/project.properties");
    	return objProFile.exists();
	}
	
	private boolean checkProjectDeploy() {
		File objData = new File(m_objContext.getFilesDir(),"deploy.properties");
		if(objData.exists()){
			// The marker holds only the version key written by createDeployFile, so the whole file
			// is compared with the current key.
			byte[] arData = FileLib.getByteArray(objData);
			String strVerInfo = new String( arData );
			if(strVerInfo.equalsIgnoreCase(m_strVersionInfo)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the unzip result, or -1 when there is no archive. Any exception is printed and
	 * swallowed, so the count already obtained is still returned.
	 */
	public int deploy(File objArchive, InputStream objProperties, InputStream objLicense) {
		int nCount = -1;
		try {
	        // sdcard의 mbizengine 폴더를 찾음.
	        File objRoot = Environment.getExternalStorageDirectory();

			if(objArchive != null){
				File objFile = new File(objRoot,m_strProjectPath);
				objFile.mkdirs();
				nCount = new ModelDeployer().deployArchive(objArchive, m_strProjectPath);
			}
			if(objProperties != null){
				File objFile = new File(objRoot,m_strProjectPath+"/project.properties");
				FileLib.writeFile(objFile, objProperties);
			}
			if(objLicense != null){
				File objFile = new File(objRoot,m_strProjectPath+"/license.properties");
				FileLib.writeFile(objFile, objLicense);
			}
			// The marker is written even when the archive is null, so a later run will treat the
			// project as deployed for this version.
			createDeployFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nCount;
	}

	private void createDeployFile() throws IOException {
		File objData = new File(m_objContext.getFilesDir(),"deploy.properties");
		objData.createNewFile();
		FileLib.writeFile( objData, m_strVersionInfo.getBytes());
	}

	/**
	 * true opens the system installer for the downloaded engine, and false opens the engine's menu
	 * screen with this project.
	 */
	public void execution(boolean bInstall) {
		if(bInstall){
			installBosActivity();
		}else{
			openBosActivity();
		}
	}

	// 엔진 앱의 메뉴 화면을 실행
	protected void openBosActivity() {
		// Explicit component in the engine package. The two extras tell it to open the executor
		// for the named project.
		ComponentName componentName = new ComponentName("com.bralador.pqandroid","com.bralador.pqandroid.menu.MenuFileActivity");
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setComponent(componentName);
    	Bundle objBundle = new Bundle();
    	objBundle.putBoolean("BKOPENEXECUTOR", true);
    	objBundle.putString("BKPROJECTNAME",m_strProjectName);
    	intent.putExtras(objBundle);
    	m_objContext.startActivity(intent);
	}
	
    protected void installBosActivity() {
    	// Same file that downloadEngine writes. If the download never finished, nothing happens.
    	final File apkFile = new File(Environment.getExternalStorageDirectory(),"/mbizengine/mBizEngine.apk");
      	if (apkFile.exists()) {
      		final String strType = "application/vnd.android.package-archive";
      		Intent intent = new Intent(Intent.ACTION_VIEW);
      		intent.setDataAndType(Uri.fromFile(apkFile), strType);
      		m_objContext.startActivity(intent);
      	}
   }
    
 	// 엔진 다운로드
    public void downloadBos(final String strDownloadUri, final Context context){
        // The dialog is not cancelable, so the user waits until the handler dismisses it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("엔진 파일 다운로드...");
        dialog.setIndeterminate( true );
        dialog.setCancelable( false );
        dialog.show();
        m_progressDialog = dialog;
        
    	// A Handler made with the no-argument constructor delivers to the looper of the thread
    	// that created it, so this method must be called from a thread with a looper.
    	final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(m_progressDialog != null){
					m_progressDialog.dismiss();
				}
				if(1==msg.what){
					// After a fresh engine download, deploy and then open the installer rather
					// than the engine.
					threadDeploy(true);
				}else{
					showText("엔진 파일 다운로드 실패 - www.engine-download.example 에서 엔진을 받으실수 있습니다.");
				}
			}
    		
    	};
    	
		Thread thread = new Thread(){
			public void run() {
				if(downloadEngine(strDownloadUri)){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
    }
    
	public boolean downloadEngine(String strDownloadUri){
		boolean bResult = false;
		String strFileName = "mBizEngine.apk";
		try {
			// Any failure in connecting, reading or writing ends in the catch below and returns
			// false.
			URL u = new URL(strDownloadUri+strFileName);  
			HttpURLConnection c = (HttpURLConnection)u.openConnection();  
			c.setRequestMethod("GET");  
			c.setDoInput(true);  
			c.connect();
			
			InputStream in = c.getInputStream();
			File root = Environment.getExternalStorageDirectory();
			File objPath =  new File(root,"/mbizengine");
			if(!objPath.exists()){
				// mkdir creates only this one directory, so the storage root itself must already
				// exist.
				objPath.mkdir();
			}
			if(objPath.canWrite()){
				File objFile =  new File(objPath,strFileName);
				FileLib.writeFile(objFile, in);
				bResult = true;
			}
			in.close();
        } catch (Exception e) {  
        	bResult = false;  
        }
		return bResult;
	}
	
	private void threadDeploy(final boolean bInstall) {
		ProgressDialog dialog = new ProgressDialog(m_objContext);
        dialog.setMessage("모델 배포중...");
        dialog.setIndeterminate( true );
        dialog.setCancelable( false );
        dialog.show();
        m_progressDialog = dialog;
		// msg.what carries deployProc's result, so a negative value means failure.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(m_progressDialog != null){
					m_progressDialog.dismiss();
				}
				// Success is shown only for counts of zero or more. The execution step below runs
				// either way.
				if(-1<msg.what){
					showText("배포 성공 : "+msg.what+"파일");
				}
				if (bInstall) {
					execution(true);
				}else{
					execution(false);
				}
			}
    		
    	};
    	
		Thread thread = new Thread(){
			public void run() {
				int nDeploy = deployProc();
				handler.sendEmptyMessage(nDeploy);
			}
		};
		thread.start();
	}
	
	private int deployProc(){
		int nReturn = -1;
		// The input stream is first copied to a temporary file beside the project folders, because
		// deploy unzips from a File.
		File objZipFile = new File(Environment.getExternalStorageDirectory(),"mbizengine/"+m_strProjectName + ".temp");
		try {
			FileLib.createFile(objZipFile);
			FileLib.writeFile(objZipFile,m_objArchive);
		} catch (IOException e) {
			return nReturn;
		}
		
		nReturn = deploy(objZipFile,m_objProperty,m_objLicense);
		// The temporary copy is removed once the unzip has finished.
		objZipFile.delete();
		return nReturn;
	}
	
	private void showText(String strText){
		Toast.makeText(m_objContext, strText, Toast.LENGTH_SHORT).show();
	}
}
