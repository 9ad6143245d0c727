/*
 * Reacts to system broadcasts about booting, network connectivity and the Wi-Fi supplicant. On
 * boot it starts DriveSService when the service_mode preference is on and Wi-Fi is connected; on a
 * connectivity change it refreshes the static Wi-Fi flags, tracks the last seen SSID, stops the
 * server on the registered ServerActivity when the SSID changes, and asks that activity to refresh
 * its Wi-Fi display. All state lives in static fields, so every receiver instance in the process
 * shares it and other classes read it through the static getters. Stopping and refreshing only
 * happen after setMainActivity has supplied an activity.
 */
package kr.braberen.driveslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belvatra.util.Log;

public class DriveSReceiver extends BroadcastReceiver {
    private static final String TAG = "DriveSReceiver";
    private static boolean WIFIenabled = false;
    private static boolean WIFIconnected = false;
    private static String last_SSID = "";
    /**
     * Counts SSID changes; it is used only in log text.
     */
    private static int cnt = 0;
    /**
     * Null until setMainActivity is called; while null, SSID changes neither stop the server nor
     * refresh the activity.
     */
    private static ServerActivity MAIN_ACTIVITY;
    private static String ssid = ""; 

    public DriveSReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference defaults to off, so nothing starts at boot until it has been set.
		boolean value = settings.getBoolean("service_mode", false);
		Log.d(TAG, intent.getAction());
        
		if (value && intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") ) {
			// if service_mode option is on and connected to wifi,
			// run DriveSService when Android boots; the process is new, so ask the system
			setWIFIconnected(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
			ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
			if (value && isWIFIconnected() && ssid != "") {
				Log.e(TAG, "Booting detected and Service mode");
				Intent i = new Intent(context, DriveSService.class);
				context.startService(i);
			}
		} else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE") ) {
        	
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//ConnectivityManager 객체의 getNetworkInfo(type) 메소드 호출
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			//생성된 NetworkInfo 객체의 isConnected() 메소드를 호출하면 연결정보 확인 가능
			setWIFIconnected(mWifi.isConnected());
			// Any connectivity broadcast marks Wi-Fi as enabled, whatever isConnected reported.
			setWIFIenabled(true);
			
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			ssid = connectionInfo.getSSID();
			
			// Null, empty and the placeholder "<unknown ssid>" are all turned into "", so no
			// network is one value in the comparison below.
			if (ssid == null || ssid.isEmpty() || ssid.equals("<unknown ssid>") ) {
				Log.e(TAG, "unknown SSID: null or empty string or <unknown ssid>, " + mWifi.isConnected() );
				ssid = "";
			}
			
			// TextUtils.isEmpty also accepts null, so this leaves last_SSID as "" and never null
			// before equals is called on it.
			if (TextUtils.isEmpty(last_SSID)) {
				setSSID("");
			}
			
			// Example: last_SSID "A" and a new ssid "" count as a change, so the server is stopped
			// and last_SSID becomes ""; a later change from "" to "B" only records "B", because
			// nothing was running on the empty network.
			if (!last_SSID.equals(ssid)) {
				cnt++;
				Log.e(TAG, cnt + " - " + "SSID changed: " + ssid + " <-- " + last_SSID + ", " + mWifi.isConnected() );

				// if last_SSID is "", do not stop
				if (last_SSID != "") { 
					// Returning here leaves last_SSID unchanged, so the same change is seen again
					// on the next broadcast.
					if (MAIN_ACTIVITY == null) {
			           	return;
			        }
					MAIN_ACTIVITY.stop_server(); 
				}	
				last_SSID = ssid;
			}

        	// The activity is refreshed on every connectivity broadcast, whether or not the SSID
        	// changed.
        	if (MAIN_ACTIVITY != null) {
        		MAIN_ACTIVITY.refreshWifiInfo();
    			Log.d(TAG, "SSID : " + ssid + ", " + last_SSID);
			}
        } else if (intent.getAction()!= null && intent.getAction().equalsIgnoreCase("com.android.camera.NEW_PICTURE")) {
			Log.d(TAG, "new picture detected");
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            // A missing extra reads as false and is treated as disconnected.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            if (connected){ 
            	Log.e("WIFI", "WIFI enabled");
            	setWIFIenabled(true);
            } else { 
            	Log.e("WIFI", "WIFI disabled");
            	setWIFIenabled(false);
            }
        }
    }

    public static void setWIFIenabled(boolean status) {
    	WIFIenabled = status;
    }

    public static boolean isWIFIenabled() {
    	return (WIFIenabled);
    }

    public static void setWIFIconnected(boolean status) {
    	WIFIconnected = status;
    }

    public static boolean isWIFIconnected() {
    	return (WIFIconnected);
    }

    public static String getSSID() {
    	return (last_SSID);
    }

    public static void setSSID(String strIn) {
    	last_SSID = strIn;
    }

    public static void setMainActivity(ServerActivity sa) {
    	MAIN_ACTIVITY = sa;
    }

}
