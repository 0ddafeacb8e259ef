/*
 * Robolectric tests of ShowVideoPlayer, started with the player type, channel name and URL extras
 * that the channel list sends. RTSP plays in the FullVideoView behind a progress dialog titled
 * with the channel name. RTMP writes an HTML page into the app's files directory and loads it in
 * the WebView, and any other type is refused.
 */
package com.selravik.gstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

import com.selravik.goldenstb.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoPlayerTest {

	/**
	 * Runs the activity through create, start and resume, so its dialogs and views exist when the
	 * test looks.
	 */
	private static ShowVideoPlayer play(int type, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVideoPlayer.class)
				.putExtra(GoldenSTBPhoneApplocation.INTENT_PLAYER_TYPE, type)
				.putExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_NAME, "1 頻道1")
				.putExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_URL, url);
		return Robolectric.buildActivity(ShowVideoPlayer.class, intent).setup().get();
	}

	@Test
	public void rtspPlaysInTheVideoViewOncePrepared() {
		ShowVideoPlayer player = play(GoldenSTBPhoneApplocation.TYPE_RTSP_ID, "rtsp://media.example/live/1");
		ShadowVideoView video = shadowOf((FullVideoView) player.findViewById(R.id.video_chnnel));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("rtsp://media.example/live/1", video.getVideoURIString());
		assertTrue(progress.isShowing());
		assertEquals("1 頻道1", shadowOf(progress).getTitle());

		// Preparing closes the progress dialog and starts playback. A later error returns true,
		// reporting it handled, and opens an alert.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertFalse(progress.isShowing());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		assertTrue(video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals("無法播放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The progress dialog's positive button ends the player.
		ScreensTest.press(progress, AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	@Test
	public void rtmpLoadsThePageWithTheEncodedUrlAndBackReturnsOk() throws Exception {
		// The space and quote in the URL check that it is percent-encoded in the page: the rtmpURL
		// placeholder is gone and the encoded URL appears three times. Splitting with -1 keeps
		// trailing empty pieces, so the piece count minus one is the match count.
		ShowVideoPlayer player = play(GoldenSTBPhoneApplocation.TYPE_RTMP_ID, "rtmp://media.example/live 1\"");
		File page = new File(player.getFilesDir(), "forRTMP1.htm");
		String html = Files.readString(page.toPath());
		assertFalse(html.contains("rtmpURL"));
		assertEquals(3, html.split("rtmp://media.example/live%201%22", -1).length - 1);
		WebView web = player.findViewById(R.id.web_chnnel);
		assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		player.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());
	}

	@Test
	public void unknownTypeIsRefused() {
		// TYPE_NO_ID gets a toast, and the player finishes at once.
		ShowVideoPlayer player = play(GoldenSTBPhoneApplocation.TYPE_NO_ID, "rtsp://media.example/live/1");
		assertEquals("不支援此頻道播放", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}
