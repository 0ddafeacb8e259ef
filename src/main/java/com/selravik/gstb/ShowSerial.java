/*
 * Serial-entry dialog activity sized to 80% of the display width. OK accepts only a 12-character
 * serial, stores it in the default shared preferences under PK_SERIAL and finishes with
 * RESULT_SERIAL_OK. A wrong-length entry shows one of two toasts depending on whether anything was
 * typed, and the dialog stays open. Cancel finishes with RESULT_EXIT so the caller can tell the
 * two outcomes apart.
 */
package com.selravik.gstb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selravik.goldenstb.R;

/**
 * 
 * @description: 序列码输入界面
 */
public class ShowSerial extends Activity implements View.OnClickListener {

	private EditText edit_serial;
	private Button btn_ok, btn_cancel;
	// 全局变量
	private GoldenSTBPhoneApplocation applocation;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_serial);

		applocation = (GoldenSTBPhoneApplocation) getApplication();
		WindowManager wManager = getWindowManager();
		Display display = wManager.getDefaultDisplay();
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.width = (int) (display.getWidth() * 0.8);
		getWindow().setAttributes(layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
		edit_serial = (EditText) findViewById(R.id.edit_serial);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// 序列码必须输入(长度须为12)
			String serialValue = edit_serial.getText().toString();
			if (serialValue.length() == 12) {
				// commit writes synchronously, so the serial is saved before the result reaches
				// the caller.
				preferences.edit().putString(GoldenSTBPhoneApplocation.PK_SERIAL, serialValue).commit();
				setResult(GoldenSTBPhoneApplocation.RESULT_SERIAL_OK);
				this.finish();
			} else {
				// A non-empty entry of the wrong length and an empty field get different messages.
				if(serialValue.length()>0){
					Toast.makeText(this, getString(R.string.tvInputSecretCodeError), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getString(R.string.tvInputSecretCodeNull), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_cancel:
			setResult(GoldenSTBPhoneApplocation.RESULT_EXIT);
			this.finish();
			break;

		default:
			break;
		}
	}

}
