/*
 * Builds and submits an authentication token. encodeAuthentication joins a random digit, the
 * current time and the stored serial (split into two-character groups) into colon-separated
 * fields. It reorders those fields by the comma-separated index list on the matching line of the
 * secret_code.txt asset, prefixes the digit and Base64-encodes the result into strAfterEncode.
 * postAuthenticationToServer then posts that token and, on a non-empty reply, hands the reply to
 * the application object as the channel string. getAllMac, getMacAddress and parseByte read
 * network hardware addresses.
 */
package com.selravik.gstb;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SecretCode {

	public Context context;
	/**
	 * Two-digit text from 00 to 09, fixed in the constructor, so every encodeAuthentication call
	 * on one instance reuses it; it picks the secret table line and is repeated in the token.
	 */
	final String strRandom;
	private String strAfterEncode = "";
	private GoldenSTBPhoneApplocation applocation;
	private SharedPreferences preferences;
	private final static String TAG = SecretCode.class.getSimpleName();

	public SecretCode(Context context) {
		this.context = context;
		int random = (int) (Math.random() * 10);
		strRandom = String.format("%02d", random);

		Log.d("GoldenSTB Random : ", strRandom);

	}

	public void encodeAuthentication() throws Exception {

		String strMAC;
		getAllMac();
		applocation = (GoldenSTBPhoneApplocation) GoldenSTBPhoneApplocation
				.getApplocation();
		String serial = applocation.getSerial();
		StringBuilder serialGroup = new StringBuilder();
		Log.d("SecretCode serial length : ", serial.length() + "");
		// Appends a colon after every second character, e.g. ABCDEFGHIJKL becomes
		// AB:CD:EF:GH:IJ:KL: with a trailing colon; an odd-length serial leaves its last character
		// alone with no colon after it.
		for (int i = 0; i < serial.length(); i++) {
			serialGroup.append(serial.charAt(i));
			if ((i + 1) % 2 == 0) {
				serialGroup.append(":");
			}

		}
		Log.d("SecretCode serialGroup : ", serialGroup.toString());
		String serialGroupString = serialGroup.toString();
		// Drops the trailing colon left by an even-length serial; an empty serial makes this
		// substring throw.
		if (serialGroupString.substring(serialGroupString.length() - 1,
				serialGroupString.length()).equals(":"))
			serialGroupString = serialGroupString.substring(0,
					serialGroupString.length() - 1);
		Log.d("SecretCode serialGroupString : ", serialGroupString);
		strMAC = serialGroupString;
		Log.d("GoldenSTB MAC Address : ", strMAC);
		
		SimpleDateFormat sfTime = new SimpleDateFormat("yy:MM:dd:HH:mm:ss");
		Calendar nowTime = Calendar.getInstance();
		String strDate = sfTime.format(nowTime.getTime());

		Log.d("GoldenSTB Date : ", strDate);

		// With random 03 and a 12-character serial the split below yields 14 fields: index 0 is
		// the random, 1 to 6 the date parts, 7 the random again, 8 to 13 the serial pairs.
		String strBeforeSort = strRandom + ":" + strDate + ":" + strRandom
				+ ":" + strMAC;
		Log.d("GoldenSTB strBeforeSort : ", strBeforeSort);

		String[] arrBeforeSort = strBeforeSort.split(":");

		String[] secretSelect = getSecret(Integer.valueOf(strRandom));

		Log.d("GoldenSTB secretSelect Length: ", secretSelect.length + "");

		String strAfterSort = "";
		// Each entry of the secret line is a field index into arrBeforeSort, so the line decides
		// both the order and which fields appear; an index past the field count throws.
		for (int i = 0; i < secretSelect.length; i++) {
			strAfterSort = strAfterSort
					+ arrBeforeSort[Integer.valueOf(secretSelect[i])] + ":";
		}

		Log.d("GoldenSTB strAfterSort : ",
				strAfterSort.substring(0, strAfterSort.length() - 1));

		// The random is put in front unshuffled, and the trailing colon from the loop is cut off.
		strAfterSort = strRandom + ":"
				+ strAfterSort.substring(0, strAfterSort.length() - 1);
		Log.d("GoldenSTB strAfterSort", strAfterSort);

		// 编码
		strAfterEncode = Base64.encodeToString(strAfterSort.getBytes(), Base64.NO_WRAP);

		Log.d("GoldenSTB strAfterEncode : ", strAfterEncode);

	}

	/**
	 * Sends strAfterEncode, so encodeAuthentication must have run on this instance first. Returns
	 * true only for a 200 reply with a non-empty body; any other status or an exception gives
	 * false.
	 */
	public boolean postAuthenticationToServer(String serverURL) {
		HttpPost httpRequest = new HttpPost(serverURL);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("verify", strAfterEncode));
		params.add(new BasicNameValuePair("type", "ch"));

		Log.d("GoldenSTB submit POST : ", serverURL + "?verify="
				+ strAfterEncode);

		try {
			UrlEncodedFormEntity urf = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpRequest.setEntity(urf);
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			Log.d("GoldenSTB getStatusCode : ", httpResponse.getStatusLine()
					.getStatusCode()
					+ "");

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// EntityUtils decodes as ISO-8859-1 when the reply names no charset; re-reading
				// those bytes as UTF-8 restores multibyte text.
				String strResult1 = new String(strResult.getBytes("iso8859-1"),
						"utf-8");
				Log.d("GoldenSTB strResult : ", strResult1);
				if (strResult1.length() > 0) {
					applocation = (GoldenSTBPhoneApplocation) GoldenSTBPhoneApplocation
							.getApplocation();
					applocation.setChannelString(strResult1);
					return true;
				} else {
					// An empty body clears the stored serial so a new one has to be entered.
					applocation.removeSerial();
					return false;
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "on postAuthenticationToServer fail" , e);
		}
		return false;
	}

	public String getMacAddress() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}

	/**
	 * Collects colon-separated lowercase hex addresses of interfaces whose hardware address has
	 * more than one byte; an exception stops the scan and the addresses gathered so far are
	 * returned.
	 */
	public static List<String> getAllMac() {
		List<String> list = new ArrayList<String>();

		try {

			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				if (nif!=null)
				{
					if (nif.getHardwareAddress() != null) {
						byte[] addres = nif.getHardwareAddress();
						StringBuilder sb = new StringBuilder();
						if (addres != null && addres.length > 1) {
							for (int i = 0; i < addres.length; i++) {
								if (i > 0) {
									sb.append(":");
								}
								sb.append(parseByte(addres[i]));
							}
							list.add(sb.toString());
						}
					}
				}
				else 
					Log.e(TAG, "獲取MAC地址發生異常: 沒有網路介面");				
			}
		} catch (Exception e) {
			Log.e(TAG, "獲取MAC地址發生異常", e);
		}

		return list;
	}

	/**
	 * Gives two lowercase hex digits, e.g. -1 becomes 255 and then ff, 10 becomes a and is padded
	 * to 0a.
	 */
	public static String parseByte(byte b) {
		int i = b >= 0 ? b : b + 256;
		String s = Integer.toHexString(i & 0xFF);
		if (s.length() == 1) {
			s = 0 + s;
		}
		return s;
	}

	/**
	 * Joins the asset's lines with semicolons and splits them again, so index n is line n of the
	 * file; the chosen line is then split on commas.
	 */
	private String[] getSecret(int n) {
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open("secret_code.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String secretStr = "";
			while ((line = bufReader.readLine()) != null) {
				secretStr = secretStr + line + ";";
			}
			bufReader.close();
			Log.d("GoldenSTB secretStr", secretStr);
			String[] secretArray = secretStr.split(";");
			Log.d("GoldenSTB secretArray", secretArray[n]);

			String[] arrSecret = secretArray[n].split(",");

			return arrSecret;
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the single empty entry makes the caller's Integer.valueOf throw a
			// NumberFormatException.
			return new String[] { "" };
		}
	}

}
