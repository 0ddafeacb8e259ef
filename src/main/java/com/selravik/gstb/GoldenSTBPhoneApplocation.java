/*
 * Holds process-wide state for the app: a static handle to the running Application, the serial
 * kept in default shared preferences, and the channel-list text stored with setChannelString and
 * read back with getChannelString. It also defines the constants that activities share as intent
 * extras, request codes and result codes. onCreate must run before the preference methods, because
 * it assigns the preference field they use.
 */
package com.selravik.gstb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class GoldenSTBPhoneApplocation extends Application {
	private static final String TAG = "GoldenSTBPhoneApplocation";

	public static final int 	TYPE_NO_ID = 0;
	public static final int 	TYPE_RTMP_ID = 1;
	public static final int 	TYPE_RTSP_ID = 2;

	
	public static final String 	TYPE_RTMP = "RTMP";
	public static final String 	TYPE_RTSP = "RTSP";
	
	
	public static final String 	INTENT_PLAYER_TYPE = "playerType";
	public static final String  INTENT_CHNNEL_NAME = "chnnelName";
	public static final String  INTENT_CHNNEL_URL = "chnnelURL";

	public static final int 	RESULT_ACTION_WIRELESS = 0;
	public static final int 	RESULT_EXIT = 1;
	public static final int 	RESULT_SERIAL_OK = 2;
	
	
	public static final int 	REQUEST_SHOW_SERIAL = 0;
	public static final String  ACTION_PREVIOUS = "Previous";
	public static final String  ACTION_NEXT = "Next";
	public static final String  ACTION_DEFAULT = "Default";
	
	public static final String  PK_SERIAL = "PK_SERIAL";
	
	
	public static Application 	applocation;
	private SharedPreferences 	preference;
	private String 				serial = "";
	public String 				returnChannel="";
	
	@Override
	public void onCreate() {
		// Assigned first so getApplocation returns this instance to code running after startup.
		applocation = this;
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		reloadPreference();
		super.onCreate();
	}
	
	
	public static Application getApplocation() {		
		return applocation;
	}

	public void reloadPreference() {
		// Caches the serial in a field, but getSerial below reads the preferences again, so a
		// removal is seen at once.
		this.serial = preference.getString(PK_SERIAL, "");
	}

	
	public String getSerial(){
		return (preference.getString(PK_SERIAL, ""));
	}
	
	public void removeSerial(){
		// commit writes synchronously, so the key is gone before this returns.
		preference.edit().remove(PK_SERIAL).commit();
	}
	
	
	
	public void setChannelString(String str){
		this.returnChannel = str;
	}
	
	
	public String getChannelString(){
		return this.returnChannel;
	}

	
public boolean isConnect(Context context) {  
        
        try {  
                        // The context argument is not used; the service comes from this
                        // Application. With no active network getActiveNetworkInfo returns null,
                        // the next call throws, and the catch turns that into false.
                        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
                        NetworkInfo info = connectivity.getActiveNetworkInfo();  
                        if (info.isConnected()) {  
                                return true;  
                        }
                } catch ( Exception e ) {  
                        Log.d(TAG, "isConnect Error", e);  
                }  
                
                return false;  
        }



	
}
