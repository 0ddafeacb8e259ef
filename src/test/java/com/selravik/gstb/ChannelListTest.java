/*
 * Robolectric tests of the channel list screen, run against a separate channel server process that
 * serves a tab-separated channel file as XML for the serials it was started with. Class setup
 * writes twelve channels to a temporary file and starts that process once. Each test then stores a
 * serial in the default preferences, starts GoldenSTBPhoneKeyActivity and waits for the download's
 * progress dialog to close before checking paging, the bad-serial dialog and the player intents.
 * All tests share the channel file, so a test that changes it puts the twelve lines back.
 */
package com.selravik.gstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selravik.goldenstb.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Runs against stubs/ChannelServer.java, serving SERIAL twelve channels; even ones are RTMP. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	/**
	 * Must be among the serials the server process is given; any other serial gets an empty reply.
	 */
	private static final String SERIAL = "A1B2C3D4E5F6";
	private static Process stub;
	private static Path file;
	private static String channels;

	@BeforeClass
	public static void startStub() throws Exception {
		StringBuilder list = new StringBuilder();
		// Channel i gets the shared name prefix plus i, and an rtmp URL when i is even or an rtsp
		// URL when it is odd, so channel 11 is rtsp and channel 12 is rtmp.
		for (int i = 1; i <= 12; i++) {
			list.append("頻道").append(i).append('\t')
					.append(i % 2 == 0 ? "rtmp" : "rtsp").append("://media.example/live?ch=").append(i).append("&q=hd\n");
		}
		channels = list.toString();
		// The server reads this file on every request, so rewriting it changes the next download
		// without a restart.
		file = Files.createTempFile("channels", ".txt");
		Files.writeString(file, channels, StandardCharsets.UTF_8);
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ChannelServer.java",
				file.toString(), SERIAL).redirectErrorStream(true).start();
		// The server prints one line once it is listening, so blocking on it keeps every test from
		// posting too early; null means the process ended without output.
		assertNotNull(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine());
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	/** Lets the download thread answer and the main looper show what it posted. */
	private static void waitForDownload(Dialog progress) throws InterruptedException {
		// Runs up to 400 passes of 25 ms, about ten seconds, and stops once the dialog is hidden.
		// Each pass runs what the download posted to the main looper, and a timeout just returns,
		// so the assertions that follow fail.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static GoldenSTBPhoneKeyActivity openWithSerial(String serial) throws InterruptedException {
		// commit writes synchronously, so the serial is stored before the activity reads it on
		// start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(GoldenSTBPhoneApplocation.PK_SERIAL, serial).commit();
		GoldenSTBPhoneKeyActivity main = Robolectric.setupActivity(GoldenSTBPhoneKeyActivity.class);
		waitForDownload(ShadowDialog.getLatestDialog());
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each row reads as a number, a space and the name.
	 */
	private static void assertPage(Activity main, String page, String first, int count) {
		ListView list = main.findViewById(R.id.list_chnnel);
		assertEquals(page, text(main, R.id.textView_page));
		assertEquals(first, list.getAdapter().getItem(0).toString());
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void listIsShownTenToAPageAndPagesRound() throws Exception {
		GoldenSTBPhoneKeyActivity main = openWithSerial(SERIAL);
		assertEquals("1 頻道1", text(main, R.id.text_chname));
		assertPage(main, "1 / 2", "1 頻道1", 10);
		assertEquals("10 頻道10", ((ListView) main.findViewById(R.id.list_chnnel)).getAdapter().getItem(9).toString());
		// Twelve channels at ten a page give two pages. Next from the last page wraps to the
		// first, and previous from the first wraps to the last.
		main.findViewById(R.id.btn_next).performClick();
		assertPage(main, "2 / 2", "11 頻道11", 2);
		main.findViewById(R.id.btn_next).performClick();
		assertPage(main, "1 / 2", "1 頻道1", 10);
		main.findViewById(R.id.btn_previous).performClick();
		assertPage(main, "2 / 2", "11 頻道11", 2);
	}

	@Test
	public void anEmptyListIsOnePageThatPagesToItself() throws Exception {
		// With no channels the pager still shows one page, and both buttons leave it there.
		Files.writeString(file, "");
		try {
			GoldenSTBPhoneKeyActivity main = openWithSerial(SERIAL);
			main.findViewById(R.id.btn_previous).performClick();
			assertEquals("1 / 1", text(main, R.id.textView_page));
			main.findViewById(R.id.btn_next).performClick();
			assertEquals("1 / 1", text(main, R.id.textView_page));
			assertEquals(0, ((ListView) main.findViewById(R.id.list_chnnel)).getAdapter().getCount());
		} finally {
			// Runs even when an assertion fails, since later tests read the same file.
			Files.writeString(file, channels, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void serialTypedOnAFreshStartBringsItsList() throws Exception {
		// With no stored serial the activity asks for one. The test drives ShowSerial itself and
		// hands its result back, which starts the download.
		GoldenSTBPhoneKeyActivity main = Robolectric.setupActivity(GoldenSTBPhoneKeyActivity.class);
		Intent asked = shadowOf(main).getNextStartedActivity();
		ShowSerial serial = Robolectric.buildActivity(ShowSerial.class, asked).setup().get();
		((EditText) serial.findViewById(R.id.edit_serial)).setText(SERIAL);
		serial.findViewById(R.id.btn_ok).performClick();
		assertEquals(GoldenSTBPhoneApplocation.RESULT_SERIAL_OK, shadowOf(serial).getResultCode());
		assertTrue(serial.isFinishing());

		shadowOf(main).receiveResult(asked, GoldenSTBPhoneApplocation.RESULT_SERIAL_OK, null);
		waitForDownload(ShadowDialog.getLatestDialog());
		assertPage(main, "1 / 2", "1 頻道1", 10);
	}

	@Test
	public void unservedSerialIsForgottenAndTheDialogEndsTheApp() throws Exception {
		// The server answers an unlisted serial with an empty body. The app then shows the
		// expected error, clears the stored serial and ends when the positive button is pressed.
		GoldenSTBPhoneKeyActivity main = openWithSerial("ZZZZZZZZZZZZ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("序號不正確或已過期", shadowOf(dialog).getMessage());
		assertEquals("", ((GoldenSTBPhoneApplocation) main.getApplication()).getSerial());
		ScreensTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void rowsStartThePlayerByTheirSchemeAndTheListStaysAfter() throws Exception {
		GoldenSTBPhoneKeyActivity main = openWithSerial(SERIAL);
		// On page two, row 0 is channel 11 (rtsp) and row 1 is channel 12 (rtmp). Each click
		// starts the player with the type, the row text and the URL as written, & included, and
		// shows the row in text_chname.
		main.findViewById(R.id.btn_next).performClick();
		ListView list = main.findViewById(R.id.list_chnnel);
		shadowOf(list).performItemClick(0);
		Intent rtsp = shadowOf(main).getNextStartedActivity();
		assertEquals(GoldenSTBPhoneApplocation.TYPE_RTSP_ID, rtsp.getIntExtra(GoldenSTBPhoneApplocation.INTENT_PLAYER_TYPE, 0));
		assertEquals("11 頻道11", rtsp.getStringExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_NAME));
		assertEquals("rtsp://media.example/live?ch=11&q=hd", rtsp.getStringExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_URL));
		assertEquals("11 頻道11", text(main, R.id.text_chname));

		shadowOf(list).performItemClick(1);
		Intent rtmp = shadowOf(main).getNextStartedActivity();
		assertEquals(GoldenSTBPhoneApplocation.TYPE_RTMP_ID, rtmp.getIntExtra(GoldenSTBPhoneApplocation.INTENT_PLAYER_TYPE, 0));
		assertEquals("12 頻道12", rtmp.getStringExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_NAME));
		assertEquals("rtmp://media.example/live?ch=12&q=hd", rtmp.getStringExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_URL));

		// Clearing focusable first lets the check show that the player's result restores it, while
		// the list activity keeps running.
		main.findViewById(R.id.text_chname).setFocusable(false);
		shadowOf(main).receiveResult(rtmp, Activity.RESULT_OK, null);
		assertTrue(main.findViewById(R.id.text_chname).isFocusable());
		assertFalse(main.isFinishing());
	}
}
