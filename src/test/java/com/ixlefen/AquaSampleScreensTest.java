/*
 * Drives the AquaSetting sample screens under Robolectric, together with the player, download and
 * playlist activities they start or share. Network parts use a local HttpServer from
 * LocalFiles.serve, stopped in finally so its port is released even when an assertion fails.
 * LocalFiles.await waits on conditions reached by background work, such as a saved download,
 * fetched subtitles or a finishing player. The playlist test writes a small file in a
 * TemporaryFolder, registers its rights through contentRenewal, and records it as download slot 1
 * in Preferences before any screen opens.
 */
package com.ixlefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquaplayer.player.AquaWebPlayer;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.dao.VideoInfo;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.player.activity.AquaDownload;
import com.ixlefen.player.activity.AquaPlaylist;
import com.ixlefen.player.activity.AquaSetting;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.sdk.util.DownLoadInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AquaSampleScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingStreamsThroughEncryptedParamAndShowsPlayerErrors() throws Exception {
		AppHost.setUp();
		AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
		setting.findViewById(R.id.sample_streaming).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(AquaWebPlayer.class.getName(), started.getComponent().getClassName());
		AquaWebPlayer player = Robolectric.buildActivity(AquaWebPlayer.class, started).setup().get();
		// The sample stream reaches the player as a url with a MasterKey query parameter, taken
		// from the first playlist item.
		assertTrue(player.getVideoView().getMediaPlayerPlayList().getCurrentItem().getUrl()
				.startsWith("http://media.example/sample/sample_drm.mp4?MasterKey="));
		AquaNVideoView video = player.getVideoView();
		assertTrue("the stream's smi_url is fetched as its subtitle",
				LocalFiles.await(() -> video.getSubtitleTrackInfos() != null && !video.getSubtitleTrackInfos().isEmpty()));

		setting.findViewById(R.id.sample_PlayListstreaming).performClick();
		ArrayList<VideoInfo> list = shadowOf(setting).getNextStartedActivity().getParcelableArrayListExtra("playlist");
		assertEquals(2, list.size());
		assertTrue("<start> selects the entry with that id", list.get(1).isSelected());

		// An ERROR_NPLAYER result carrying nplayercode 5 makes AquaSetting show its dialog, whose
		// txt_message must be the cdn_media_error_5 string.
		shadowOf(setting).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("error", AquaWebPlayer.ERROR_NPLAYER).putExtra("nplayercode", 5));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.cdn_media_error_5),
				((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
	}

	@Test
	public void sampleDownloadQueuesAndSavesTheContent() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		// 5000 bytes are served as sample.mp4; the download must save exactly these bytes and tag
		// the saved file with cid sdktest.
		byte[] media = LocalFiles.bytes(5000);
		HttpServer server = LocalFiles.serve(media);
		try {
			Intent intent = new Intent(app, AquaDownload.class).putExtra("download", true)
					.putExtra("customer_id", "engmedia").putExtra("user_id", "CDN").putExtra("cid", "sdktest")
					.putExtra("contentpath", "/CDN/SDK/test")
					.putExtra("downloadurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/sample.mp4");
			Robolectric.buildActivity(AquaDownload.class, intent).setup();
			// Download slot 1 is only read after await reports it set.
			assertTrue(LocalFiles.await(() -> Preferences.getDownLoad1(app) != null));
			assertArrayEquals(media, Files.readAllBytes(new File(Preferences.getDownLoad1(app)).toPath()));
			assertEquals("sdktest", app.getSystemMgr().contentInfo(Preferences.getDownLoad1(app)).getCid());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void blockedLectureEndsThePlayerWithCode18() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		// The play-time check endpoint answers with code 400 on every request.
		HttpServer server = LocalFiles.serve("<result><code>400</code></result>".getBytes("UTF-8"));
		try {
			String check = "http://127.0.0.1:" + server.getAddress().getPort() + "/check";
			// The check url is URL-encoded as EUC-KR inside the params. The same params, encrypted
			// by the system manager, form the cdnmp url, and ShadowMediaPlayer is given the plain
			// http url with those params so playback can begin.
			String params = "userid=u&url=http://media.example/v.mp4&PlayTimeCheckUrl=" + URLEncoder.encode(check, "EUC-KR")
					+ "&PlayTimeCheckPeriod=5";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/v.mp4?" + params),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
			Intent intent = new Intent(app, AquaWebPlayer.class).putExtra("url",
					"cdnmp://cddr_dnp/webstream?param=" + app.getSystemMgr().encryptStr(params));
			AquaWebPlayer player = Robolectric.buildActivity(AquaWebPlayer.class, intent).setup().get();
			assertTrue(LocalFiles.await(player::isFinishing));
			// After the blocked check answer, the player finishes with error 18 in its result.
			assertEquals(18, shadowOf(player).getResultIntent().getIntExtra("error", 0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void playlistPlaysTheDownloadAddedInSetting() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		File file = new File(tmp.newFolder("ybm"), "c1.mp4");
		Files.write(file.toPath(), new byte[100]);
		DownLoadInfo rights = new DownLoadInfo();
		// A rights window spanning the present, so the file counts as playable.
		rights.setStartDate("20200101000000");
		rights.setEndDate("20991231000000");
		app.getSystemMgr().contentRenewal(file.getPath(), rights.getContentRightXML());
		Preferences.setDownLoad1(app, file.getPath());

		AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
		// Adding download slot 1 to the playlist makes the first playlist row's label end with
		// (1).
		setting.findViewById(R.id.btnAddPlayListDownload1).performClick();

		AquaPlaylist playlist = Robolectric.buildActivity(AquaPlaylist.class).setup().get();
		ListView list = playlist.findViewById(R.id.content_list);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().endsWith("(1)"));
		row.findViewById(R.id.content_btn).performClick();
		Intent started = shadowOf(playlist).getNextStartedActivity();
		ArrayList<VideoInfo> videos = started.getParcelableArrayListExtra("playlist");
		// The row's play button starts the player with that file first in its playlist.
		assertEquals(file.getPath(), videos.get(0).getFilePath());
	}
}
