/*
 * Full-screen player that picks a playback path from the type extra in its launch intent. For RTMP
 * it fills an HTML template asset with the escaped channel URL, writes it to a private file and
 * shows it in a WebView with scripts and plugins on. For RTSP it streams into a FullVideoView
 * behind a progress dialog and shows an alert if playback fails. Any other type shows a toast and
 * closes. Back or stopping halts both views, returns RESULT_OK and finishes.
 */
package com.selravik.gstb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.selravik.goldenstb.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class ShowVideoPlayer extends Activity {

	private FullVideoView video_chnnel;
	private WebView web_chnnel;
	private String TAG = getClass().getSimpleName();

	private Intent intent;
	private ProgressDialog progressDialog;
	private int typeID = 0;
	private String name, churl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_show_video_player);

		video_chnnel = (FullVideoView) findViewById(R.id.video_chnnel);
		web_chnnel = (WebView) findViewById(R.id.web_chnnel);
		try {
			intent = getIntent();

			// A missing type extra falls back to TYPE_NO_ID, which the switch below treats as
			// unsupported.
			typeID = intent.getIntExtra(GoldenSTBPhoneApplocation.INTENT_PLAYER_TYPE,
					GoldenSTBPhoneApplocation.TYPE_NO_ID);

			name = intent.getStringExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_NAME);
			churl = intent.getStringExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_URL);

		} catch (Exception e) {
			Log.d(TAG, "Exception", e);
			finish();
		}
		switch (typeID) {
		case GoldenSTBPhoneApplocation.TYPE_RTMP_ID:
			playRTMPVideo(name, churl);
			break;
		case GoldenSTBPhoneApplocation.TYPE_RTSP_ID:
			playRTSPVideo(name, churl);
			break;
		default:
			Log.d(TAG, "No Type");
			Toast.makeText(this, "不支援此頻道播放", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}

	}

	/**
	 * Stops and suspends the video view first because only the WebView is used on this path.
	 */
	private void playRTMPVideo(String name, String churl) {
		video_chnnel.stopPlayback();
		video_chnnel.suspend();
		video_chnnel.destroyDrawingCache();

		String data = "";
		String page = "";
		try {
			InputStream in = this.getAssets().open("forRTMP.htm");

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int len = -1;
			while ((len = in.read(bytes)) > 0) {
				byteArrayOutputStream.write(bytes, 0, len);
			}
			in.close();
			data = new String(byteArrayOutputStream.toByteArray(), "UTF8");

		} catch (IOException e) {
			Log.e(TAG, "load page fail", e);
		}
		// Every occurrence of the placeholder text rtmpURL in the template is replaced; if the
		// asset read failed, data is empty and a blank page is still written and loaded.
		page = data.replace("rtmpURL", encodeUrlForPage(churl));
		// getFilesDir matches where openFileOutput writes, so this File points to the page written
		// below.
		File file = new File(getFilesDir(), "forRTMP1.htm");

		// 輸出File
		try {
			// 刪除舊檔案
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = this.openFileOutput("forRTMP1.htm",
					Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);

			bw.write(page);
			bw.flush();
			bw.close();

		} catch (IOException e) {

			Log.e(TAG, "write new page fail", e);

		}

		WebSettings webSettings = web_chnnel.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// Hide ScrollBar
		web_chnnel.setBackgroundColor(Color.WHITE);
		web_chnnel.setVerticalScrollBarEnabled(false);
		web_chnnel.setHorizontalScrollBarEnabled(false);
		// Load URL
		web_chnnel.loadUrl("file://" + file.toString());

		web_chnnel.setVisibility(View.VISIBLE);
		video_chnnel.setVisibility(View.INVISIBLE);
	}

	private static String encodeUrlForPage(String url) {
		if (url == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c <= 0x20 || c == 0x7f || "\"'<>\\`".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void playRTSPVideo(String name, String churl) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(name);
		progressDialog.setMessage("Loading...");
		// Cancelling during loading closes the whole player, not just the dialog.
		progressDialog.setButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
						finish();
					}
				});
		progressDialog.show();
		video_chnnel.setKeepScreenOn(true);
		video_chnnel.setVideoURI(Uri.parse(churl));

		// Playback starts only once the stream is prepared, which is also when the loading dialog
		// is dismissed.
		video_chnnel.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				progressDialog.dismiss();
				video_chnnel.start();
			}
		});
		video_chnnel.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressDialog.dismiss();
				new AlertDialog.Builder(ShowVideoPlayer.this)
						.setTitle("無法播放")
						.setMessage("很抱歉，此頻道無法播放。")
						.setPositiveButton("確定", null)
						.setCancelable(false)
						.show();
				// Returning true marks the error as handled, so the video view does not run its
				// own error handling.
				return true;
			}
		});
		video_chnnel.setVisibility(View.VISIBLE);
		web_chnnel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		video_chnnel.stopPlayback();
		// Loading an empty URL and stopping clears the RTMP page so its plugin stops playing.
		web_chnnel.loadUrl("");
		web_chnnel.stopLoading();
		setResult(RESULT_OK);
		finish();

	}

	@Override
	protected void onStop() {
		video_chnnel.stopPlayback();
		web_chnnel.loadUrl("");
		web_chnnel.stopLoading();
		setResult(RESULT_OK);
		// Finishing on every stop means leaving the screen always ends playback, and returning
		// needs a new launch.
		finish();
		super.onStop();
	}

}
