/*
 * Calls MainActivity.updateApplication with StandInServer serving a fixed byte array, external
 * storage mounted and a chosen number of free blocks. It then checks either the installer intent
 * and the saved file's bytes, or the message of the dialog that ended the attempt.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

@RunWith(ApacheHttpRunner.class)
public class AutoUpdateTest {
	private static final String URL = "http://api-sandbox.gamesdk.example/files/zhizunbao.apk";
	/**
	 * Not a real package; the test only compares bytes.
	 */
	private static final byte[] APK = "not really an apk, just its bytes".getBytes();

	@Before
	public void start() throws Exception {
		// Starts StandInServer and a MainActivity, whose static reference updateApplication uses.
		Harness.startMain();
		StandInServer.files.put("/files/zhizunbao.apk", APK);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void freeBlocks(int blocks) {
		// Total blocks stay at 1000000; the tests pass 100000 free blocks as enough and 1000 as
		// too few.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, blocks, blocks);
	}

	/** Runs the update and waits for what it opens: the installer's intent, or else the dialog. */
	private static Intent update(String url) throws Exception {
		MainActivity.updateApplication(url);
		// Polls up to 100 times, 50 ms apart, about 5 seconds, running the main looper each round;
		// a ProgressDialog alone does not end the wait, any other dialog does and then null is
		// returned.
		for (int i = 0; i < 100; i++) {
			Harness.idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (intent != null || (dialog != null && !(dialog instanceof android.app.ProgressDialog)))
				return intent;
			Thread.sleep(50);
		}
		return null;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aGoodUrlSavesTheApkAndOpensTheInstaller() throws Exception {
		freeBlocks(100000);
		Intent intent = update(URL);
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		File saved = new File(intent.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/zhizunbao_update.apk"), saved);
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aUrlWithNoFileShowsTheDownloadFailure() throws Exception {
		freeBlocks(100000);
		update("http://api-sandbox.gamesdk.example/files/missing.apk");
		// A path StandInServer has no file for gives the download-failure message.
		assertEquals("下载更新失败，请重启游戏重新开始下载！", dialogMessage());
	}

	@Test
	public void tooLittleStorageShowsTheStorageMessage() throws Exception {
		freeBlocks(1000);
		update(URL);
		assertEquals("本地或SD卡内存不足，无法下载更新包！", dialogMessage());
	}
}
