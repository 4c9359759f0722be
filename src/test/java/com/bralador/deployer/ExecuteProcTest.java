/*
 * Robolectric tests of ExecuteProc, which deploys a project archive to mbizengine/Sales on
 * external storage and then opens the engine app or installs it. start() passes onStartProc a
 * fresh zip, a license text and a project text. It then runs the main looper until an activity is
 * started, because background results come back on that looper. The tests check the toast, the
 * deployed files, the deploy.properties version marker and the launched intent. The engine counts
 * as present only after installEngine registers its package; otherwise a download is tried.
 */
package com.bralador.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.bralador.lib.library.FileLib;
import com.bralador.lib.library.ZipLibExTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExecuteProcTest {
	/**
	 * Package that installEngine registers so that ExecuteProc finds the engine installed.
	 */
	private static final String s_ENGINE = "com.bralador.pqandroid";

	@Rule
	public TemporaryFolder m_objTemp = new TemporaryFolder();

	private Activity m_objActivity;
	private File m_objProject;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it can start activities
		// and show toasts.
		m_objActivity = Robolectric.buildActivity(Activity.class).setup().get();
		m_objProject = new File(Environment.getExternalStorageDirectory(), "mbizengine/Sales");
	}

	/**
	 * Registers a PackageInfo that carries only the package name, which is all the presence check
	 * here needs.
	 */
	private void installEngine() {
		PackageInfo objInfo = new PackageInfo();
		objInfo.packageName = s_ENGINE;
		shadowOf(m_objActivity.getPackageManager()).installPackage(objInfo);
	}

	private InputStream text(String strText) throws Exception {
		return new ByteArrayInputStream(strText.getBytes("UTF-8"));
	}

	/**
	 * Each call writes a new temp zip with two entries, 화면/main.QWP and data.txt, which is why the
	 * toasts report 2 files.
	 */
	private File archive() throws Exception {
		return ZipLibExTest.makeZip(m_objTemp.newFile(), "화면/main.QWP", "qwp", "data.txt", "data");
	}

	// 백그라운드 스레드의 결과는 main looper 로 돌아온다: 시간 제한 안에서 looper 를 돌린다.
	private void idleUntil(BooleanSupplier objDone) throws Exception {
		// 10 second cap: if the condition never holds, the loop ends quietly and the asserts after
		// it fail instead of hanging.
		long lEnd = System.currentTimeMillis() + 10000;
		while (!objDone.getAsBoolean() && System.currentTimeMillis() < lEnd) {
			// idle() runs the tasks queued on the main looper, and the sleep gives the background
			// thread time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private Intent start() throws Exception {
		// Clears the recorded toasts so that a null latest toast afterwards means this call showed
		// none.
		ShadowToast.reset();
		new ExecuteProc(m_objActivity, "Sales").onStartProc(new FileInputStream(archive()), text("key=1"), text("name=Sales"));
		idleUntil(() -> shadowOf(m_objActivity).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent, so each start() sees only its own
		// launch.
		return shadowOf(m_objActivity).getNextStartedActivity();
	}

	@Test
	public void firstStartDeploysAndOpensEngine() throws Exception {
		installEngine();
		Intent objIntent = start();

		assertEquals("배포 성공 : 2파일", ShadowToast.getTextOfLatestToast());
		assertEquals("qwp", new String(FileLib.getByteArray(new File(m_objProject, "화면/main.QWP"))));
		assertEquals("name=Sales", new String(FileLib.getByteArray(new File(m_objProject, "project.properties"))));
		assertEquals("key=1", new String(FileLib.getByteArray(new File(m_objProject, "license.properties"))));
		// The marker is this app's versionCode_versionName, the value later starts compare
		// against.
		PackageInfo objInfo = m_objActivity.getPackageManager().getPackageInfo(m_objActivity.getPackageName(), 0);
		assertEquals(objInfo.versionCode + "_" + objInfo.versionName,
				new String(FileLib.getByteArray(new File(m_objActivity.getFilesDir(), "deploy.properties"))));
		// The engine is opened as an explicit component in its own package, with the open flag and
		// the project name as extras.
		assertEquals(s_ENGINE + "/.menu.MenuFileActivity", objIntent.getComponent().flattenToShortString());
		assertTrue(objIntent.getBooleanExtra("BKOPENEXECUTOR", false));
		assertEquals("Sales", objIntent.getStringExtra("BKPROJECTNAME"));
	}

	@Test
	public void laterStartDeploysOnlyForNewVersionOrMissingProject() throws Exception {
		installEngine();
		start();
		File objData = new File(m_objProject, "data.txt");

		// data.txt is only removed, so a second start with the current marker and
		// project.properties in place deploys nothing: no toast, and the file stays gone.
		objData.delete();
		assertNotNull(start());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(objData.exists());

		// "0_old" differs from the current versionCode_versionName, so the next start deploys
		// again and data.txt comes back.
		FileLib.writeFile(new File(m_objActivity.getFilesDir(), "deploy.properties"), "0_old".getBytes());
		start();
		assertEquals("배포 성공 : 2파일", ShadowToast.getTextOfLatestToast());
		assertTrue(objData.exists());

		objData.delete();
		// The marker is current now, so the missing project.properties alone triggers the
		// redeploy.
		new File(m_objProject, "project.properties").delete();
		start();
		assertEquals("배포 성공 : 2파일", ShadowToast.getTextOfLatestToast());
		assertTrue(objData.exists());
	}

	@Test
	public void missingEngineIsDownloadedThenInstalled() throws Exception {
		// No installEngine here, so the engine counts as missing.
		ExecuteProc objProc = new ExecuteProc(m_objActivity, "Sales");
		objProc.onStartProc(new FileInputStream(archive()), text("key=1"), text("name=Sales"));
		// Waits on the toast, because a failed download starts no activity.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		// 고정된 다운로드 서버는 이 기계를 가리킨다: 받지 못하면 아무것도 배포하지 않는다.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("엔진 파일 다운로드 실패 - "));
		// A failed download leaves the project folder uncreated.
		assertFalse(m_objProject.exists());
		assertNull(shadowOf(m_objActivity).peekNextStartedActivity());

		// Port 0 takes any free port. The context path shows that downloadBos asks for
		// mBizEngine.apk under the base URL it is given.
		HttpServer objServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		objServer.createContext("/mbizengine/mBizEngine.apk", objExchange -> {
			byte[] arApk = "apk".getBytes();
			objExchange.sendResponseHeaders(200, arApk.length);
			try (OutputStream out = objExchange.getResponseBody()) {
				out.write(arApk);
			}
		});
		objServer.start();
		try {
			// Called directly with the local base URL. On success it saves the apk under external
			// storage, deploys the project and starts the installer intent.
			objProc.downloadBos("http://127.0.0.1:" + objServer.getAddress().getPort() + "/mbizengine/", m_objActivity);
			idleUntil(() -> shadowOf(m_objActivity).peekNextStartedActivity() != null);
		} finally {
			// Stopped in finally so that a failed wait does not leave the server bound.
			objServer.stop(0);
		}

		File objApk = new File(Environment.getExternalStorageDirectory(), "mbizengine/mBizEngine.apk");
		assertEquals("apk", new String(FileLib.getByteArray(objApk)));
		assertTrue(new File(m_objProject, "project.properties").exists());
		Intent objIntent = shadowOf(m_objActivity).getNextStartedActivity();
		// Installation is requested through ACTION_VIEW on the saved file, typed as an Android
		// package archive.
		assertEquals(Intent.ACTION_VIEW, objIntent.getAction());
		assertEquals("application/vnd.android.package-archive", objIntent.getType());
		assertEquals(objApk.getAbsolutePath(), objIntent.getData().getPath());
	}

	@Test
	public void deployAndDeployArchiveOnTheirOwn() throws Exception {
		// deploy returns the number of files written; a null license stream is accepted.
		assertEquals(2, new ExecuteProc(m_objActivity, "Sales").deploy(archive(), text("name=Sales"), null));
		assertTrue(new File(m_objProject, "화면/main.QWP").exists());
		assertTrue(new File(m_objProject, "project.properties").exists());

		// The target is a path under the external storage root with a leading slash, as the check
		// below shows.
		assertEquals(2, new ModelDeployer().deployArchive(archive(), "/mbizengine/Other"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mbizengine/Other/data.txt").exists());
	}
}
