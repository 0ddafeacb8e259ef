/*
 * Robolectric tests of the serial entry screen and the main activity's dialogs: refused serials,
 * cancelling the serial request, the no-network dialog and the question asked on back. Dialog
 * buttons are pressed through press, which idles the main looper so their handlers run; the other
 * test classes reuse it.
 */
package com.selravik.gstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.selravik.goldenstb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Starts ShowSerial on its own, types the serial and presses OK, returning the activity so the
	 * caller can check whether it finished.
	 */
	private static ShowSerial typeSerial(String serial) {
		ShowSerial activity = Robolectric.setupActivity(ShowSerial.class);
		((EditText) activity.findViewById(R.id.edit_serial)).setText(serial);
		activity.findViewById(R.id.btn_ok).performClick();
		return activity;
	}

	/** Dialog buttons answer through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serialOfWrongLengthOrEmptyIsRefusedWithItsMessage() {
		// A five-character serial and an empty one each keep the screen open with their own toast.
		// Neither is stored, so the saved serial stays empty.
		assertFalse(typeSerial("12345").isFinishing());
		assertEquals("序號須為12碼，請重新輸入", ShadowToast.getTextOfLatestToast());
		assertFalse(typeSerial("").isFinishing());
		assertEquals("請輸入序號", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((GoldenSTBPhoneApplocation) RuntimeEnvironment.getApplication()).getSerial());
	}

	@Test
	public void withNoSerialItAsksForOneAndEndsWhenCancelled() {
		GoldenSTBPhoneKeyActivity main = Robolectric.setupActivity(GoldenSTBPhoneKeyActivity.class);
		// With no stored serial, start-up asks ShowSerial for a result under REQUEST_SHOW_SERIAL.
		// Cancel answers RESULT_EXIT, which the test hands back and which finishes the main
		// activity.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ShowSerial.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(GoldenSTBPhoneApplocation.REQUEST_SHOW_SERIAL, asked.requestCode);

		ShowSerial serial = Robolectric.buildActivity(ShowSerial.class, asked.intent).setup().get();
		serial.findViewById(R.id.btn_cancel).performClick();
		assertEquals(GoldenSTBPhoneApplocation.RESULT_EXIT, shadowOf(serial).getResultCode());
		shadowOf(main).receiveResult(asked.intent, GoldenSTBPhoneApplocation.RESULT_EXIT, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void noNetworkDialogFinishesOrOpensWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes start-up show the connection error dialog.
		shadowOf(cm).setActiveNetworkInfo(null);

		GoldenSTBPhoneKeyActivity main = Robolectric.setupActivity(GoldenSTBPhoneKeyActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("網路連線錯誤，請檢查網路連線，並重新啟動程式", shadowOf(dialog).getMessage());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());

		// A second activity is needed because the first is finishing. The network is still null,
		// so the same dialog appears, and its negative button opens wireless settings.
		main = Robolectric.setupActivity(GoldenSTBPhoneKeyActivity.class);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void backAsksBeforeLeaving() {
		GoldenSTBPhoneKeyActivity main = Robolectric.setupActivity(GoldenSTBPhoneKeyActivity.class);
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您確定要離開機上盒頻道嗎?", shadowOf(dialog).getMessage());
		assertEquals("確定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The negative button only closes the dialog; the activity keeps running.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}
}
