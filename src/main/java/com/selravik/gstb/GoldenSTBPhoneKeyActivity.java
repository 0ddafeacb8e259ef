/*
 * Shows the channel list in pages of ten and starts the video player for the chosen entry.
 * onCreate checks the network and the stored serial: with a serial it downloads at once, and
 * without one it opens ShowSerial and downloads when that returns RESULT_SERIAL_OK. The download
 * sends authentication on a worker thread, parses the XML text left in the Application into
 * ch_list, then returns to the UI thread to compute pageSum and show page 1. Paging and item
 * clicks both derive the visible slice of ch_list from pageNow, so they must use the same formula.
 */
package com.selravik.gstb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selravik.goldenstb.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoldenSTBPhoneKeyActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	private static final String TAG = "LikeTV";
	/**
	 * Page size shared by the page count, the slice shown and the click lookup.
	 */
	private static final int ChannelPerPage = 10;

	//channel list url
	private static final String CHANNEL_LIST_URL = "http://manage.channels.example/api/boxchlist.php";
	
	private TextView textView_page;
	private ImageView btn_previous;
	private ImageView btn_next;
	private Timer detectTimer;
	private static ProgressDialog progressDialog;

	private ListView listView_channel;

	private GoldenSTBPhoneApplocation applocation;
	private ProgressDialog progress;
	/**
	 * Both are 1-based; once a list has loaded, pageSum is at least 1.
	 */
	private int pageNow = 1;
	private int pageSum = 1;
	private TextView chname_text;
	private SharedPreferences preferences;
	// 1 = rtsp , 2 = rtmp
	private int kind_channel = 1;

	private boolean isRun = false;

	private int intChannelSelected = 1;
	private String[] sortArray = new String[13];
	private String strChannelSelected = "";
	private String selectKey = "";

	private SecretCode secCode;
	private int keyCodes;

	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_chnnel);

		applocation = (GoldenSTBPhoneApplocation) getApplication();
		
		// Created here so onDestroy always has a timer to cancel.
		detectTimer = new Timer();
		textView_page = (TextView) findViewById(R.id.textView_page);
		chname_text = (TextView) findViewById(R.id.text_chname);
		listView_channel = (ListView) findViewById(R.id.list_chnnel);
		btn_previous = (ImageView) findViewById(R.id.btn_previous);
		btn_next = (ImageView) findViewById(R.id.btn_next);

		
		
		
		
		if (applocation.isConnect(this)) {
			
			// An empty stored serial means none has been entered; ShowSerial is opened for result,
			// and onActivityResult starts the download when it returns RESULT_SERIAL_OK.
			if (!applocation.getSerial().equals("")) {
				downloadChannelList();
			} else {
				startActivityForResult(new Intent(this, ShowSerial.class),
						GoldenSTBPhoneApplocation.REQUEST_SHOW_SERIAL);

			}
		} else {
			// Without a network this dialog cannot be cancelled; both buttons finish this
			// activity, and the second also opens the wireless settings screen.
			alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("網路連線錯誤，請檢查網路連線，並重新啟動程式").setPositiveButton("確定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			}).setNegativeButton("設定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
                    startActivityForResult(intent ,GoldenSTBPhoneApplocation.RESULT_ACTION_WIRELESS);  

					
				}
			}).setCancelable(false).show();

			
		}

		// Listeners are set on every path, even while the download is pending or the activity is
		// finishing.
		btn_previous.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		listView_channel.setOnItemClickListener(this);

	}// end onCreate

	/*
	 * 從網路上下載Channel List
	 */
	private void downloadChannelList() {
		try {
			// An exception while building or encoding the code skips the thread and lands in the
			// outer catch.
			secCode = new SecretCode(getApplication());

			secCode.encodeAuthentication();
			
			Log.d("xml","xmllink="+CHANNEL_LIST_URL);
			
			// Shown before the worker starts and dismissed on each of the worker's exit paths.
			progress = new ProgressDialog(this);
			progress.setTitle(getString(R.string.app_name));
			progress.setMessage("載入頻道列表中");
			progress.show();
			progress.setCancelable(false);

			new Thread() {
				public void run() {
					try {
						
						
						// The network request runs off the UI thread; on success the channel XML
						// is read from the Application, not from a return value.
						if (secCode.postAuthenticationToServer(CHANNEL_LIST_URL)) {
							String strChannelList = applocation.getChannelString();
						
							XmlPullParserFactory ppf = XmlPullParserFactory
									.newInstance();

							XmlPullParser pp = ppf.newPullParser();

							pp.setInput(new StringReader(strChannelList));

                            Log.d("GoldenSTB XmlPullParser : ", "1");
                            Log.d("GoldenSTB strChannelList : ", strChannelList);                            
                            
							Channel ch = null;

							int eventType = pp.getEventType();

							// Each ch element becomes one Channel; name and url tags must come
							// inside a ch so that ch is already set.
							while (XmlPullParser.END_DOCUMENT != eventType) {

								String nodeName = pp.getName();

								switch (eventType) {

								case XmlPullParser.START_TAG:

									if (nodeName.equals("ch"))
										ch = new Channel();

									if (nodeName.equals("name")) {
										// Numbering is 1-based over the whole list: ch_list holds
										// only finished channels, so the third ch gets the prefix
										// 3.
										int num = ch_list.size() + 1;

										// nextText leaves the parser on the closing name tag, and
										// pp.next below moves past it.
										String name = num + " " + pp.nextText();
										ch.setName(name);
									}
									if (nodeName.equals("url")) {
										ch.setUrl(pp.nextText());
									}
									break;

								case XmlPullParser.END_TAG:
									// Only a closed ch with a Channel is added; the fall-through
									// into default does nothing more.
									if (nodeName.equals("ch") && ch != null) {
										ch_list.add(ch);
									}
								default:
									break;
								}
								eventType = pp.next();
							}
							// end while

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progress.dismiss();
									int channelNum = ch_list.size();
									// Rounds up, and an empty list still gets one page: 25
									// channels give 2 plus 1 for the remainder, so 3 pages; 20
									// give 2; 0 give 1.
									pageSum = channelNum / ChannelPerPage;
									if (channelNum % ChannelPerPage > 0 || channelNum == 0) {
										pageSum++;
									}

									if (channelNum > 0) {
										String chName = ch_list.get(0).name;
										chname_text.setText(chName);
										chname_text.setFocusable(true);
									}

									// DEFAULT resets to page 1 and fills the list.
									changeChannelList(GoldenSTBPhoneApplocation.ACTION_DEFAULT);

								}
							});

						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									progress.dismiss();
									// A false result from the server check ends in a dialog whose
									// button closes this activity.
									alertDialog = new AlertDialog.Builder(GoldenSTBPhoneKeyActivity.this).setTitle(getString(R.string.app_name)).setMessage("序號不正確或已過期").setPositiveButton("確定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
											
										}
									}).show();
									
								}
							});

						}
					} catch (Exception e) {
						// Parse or network exceptions only close the progress dialog and log; the
						// list stays as it was.
						progress.dismiss();
						Log.e(TAG, "parse xml channel list fail", e);
					}

				}
			}.start();

		} catch (Exception e) {
			// Deletes the stored serial, so the next start finds it empty and asks for it again.
			applocation.removeSerial();
			new AlertDialog.Builder(GoldenSTBPhoneKeyActivity.this)
					.setTitle(getString(R.string.tvInputSecretCodeError))
					.setMessage(getString(R.string.tvInputSecretCodeError))
					.setNegativeButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();

		}

	}

	/*
	 * 置換頻道列表功能
	 */
	private ArrayList<Channel> ch_list = new ArrayList<GoldenSTBPhoneKeyActivity.Channel>();

	private void changeChannelList(String action) {

		// Previous and Next wrap: back from page 1 goes to pageSum, forward from pageSum goes to
		// 1; any other action resets to 1.
		if (action.equals(GoldenSTBPhoneApplocation.ACTION_PREVIOUS)) {
			if (pageNow == 1) {
				pageNow = pageSum;
			} else {
				pageNow--;
			}
		} else if (action.equals(GoldenSTBPhoneApplocation.ACTION_NEXT)) {
			if (pageNow == pageSum) {
				pageNow = 1;
			} else {
				pageNow++;
			}
		} else {
			pageNow = 1;
		}
		textView_page.setText(pageNow + " / " + pageSum);
		// With 25 channels on page 3, start is 20 and end is min(30, 25) = 25, so five rows show;
		// an empty list gives the range 0 to 0.
		int start = (pageNow - 1) * ChannelPerPage;
		int end = Math.min(pageNow * ChannelPerPage, ch_list.size());

		List<Channel> subList = ch_list.subList(start, end);
		// The adapter holds only this page's slice, so list positions are relative to the page.
		ListAdapter adapter = new ArrayAdapter<Channel>(this,
				android.R.layout.simple_list_item_1, subList);
		listView_channel.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_previous:
			changeChannelList(GoldenSTBPhoneApplocation.ACTION_PREVIOUS);
			break;
		case R.id.btn_next:
			changeChannelList(GoldenSTBPhoneApplocation.ACTION_NEXT);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "onItemClick: " + position);

		// position counts from the top of the current page, not from the start of ch_list.
		intChannelSelected = position;
		strChannelSelected = String.valueOf(intChannelSelected);

		// Repeats the slice formula of changeChannelList so position maps back to a channel: on
		// page 2, position 3 is ch_list index 13.
		int start = (pageNow - 1) * ChannelPerPage;
		int end = Math.min(pageNow * ChannelPerPage, ch_list.size());
		List<Channel> subList = ch_list.subList(start, end);
		Channel ch = subList.get(position);
		String churl = ch.url;

		// Any URL that does not start with rtmp is treated as RTSP.
		if (churl.startsWith("rtmp")) {
			Log.d("channel", "RTMP");
			kind_channel = 2;
			playRTMPVideo(ch.name, churl);
		} else {
			Log.d("channel", "RTSP");
			kind_channel = 1;
			playRTSPVideo(ch.name, churl);
		}

		chname_text.setText(ch.name);
	}

	private void playRTSPVideo(String name, String churl) {
		Intent intent = new Intent(this, ShowVideoPlayer.class);
		intent.putExtra(GoldenSTBPhoneApplocation.INTENT_PLAYER_TYPE,
				GoldenSTBPhoneApplocation.TYPE_RTSP_ID);
		intent.putExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_NAME, name);
		intent.putExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_URL, churl);
		// RESULT_EXIT is the request code here; onActivityResult switches on the result code, so a
		// player that finishes with RESULT_EXIT closes this list too.
		startActivityForResult(intent, GoldenSTBPhoneApplocation.RESULT_EXIT);

	}

	private void playRTMPVideo(String name, String churl) {
		Intent intent = new Intent(this, ShowVideoPlayer.class);
		intent.putExtra(GoldenSTBPhoneApplocation.INTENT_PLAYER_TYPE,
				GoldenSTBPhoneApplocation.TYPE_RTMP_ID);
		intent.putExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_NAME, name);
		intent.putExtra(GoldenSTBPhoneApplocation.INTENT_CHNNEL_URL, churl);
		startActivityForResult(intent, GoldenSTBPhoneApplocation.RESULT_EXIT);

	}

	@Override
	public void onBackPressed() {
		// Back always asks for confirmation; confirming finishes the activity and then ends the
		// whole process with System.exit.
		new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
				.setMessage(
						String.format("您確定要離開%s嗎?",
								getString(R.string.app_name)))
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						GoldenSTBPhoneKeyActivity.this.finish();
						System.exit(0);

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * toString returns the name so the ArrayAdapter rows show the numbered name.
	 */
	private class Channel {
		String name;
		String url;

		public void setName(String name) {
			this.name = name;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {

			return name;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code alone, whatever activity sent it: 1 closes this activity, 2
		// starts the download, and RESULT_OK makes the channel name focusable.
		switch (resultCode) {
		case GoldenSTBPhoneApplocation.RESULT_EXIT:
			finish();
			break;
		case GoldenSTBPhoneApplocation.RESULT_SERIAL_OK:
			downloadChannelList();
			break;
		case Activity.RESULT_OK :
			chname_text.setFocusable(true);
			break;
			

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// cancel ends the timer's background thread.
		detectTimer.cancel();
		super.onDestroy();
	}

	
	
	
	
	
}
