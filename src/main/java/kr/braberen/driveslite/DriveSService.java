/*
 * Runs the file-sharing server in the background: each start logs a start event to the analytics
 * libraries, advertises this phone over UPnP, starts the server with the stored admin, guest and
 * port settings, and posts a status bar notification. onCreate must run first because it loads the
 * preferences that startUPnP reads. The UPnP device is kept in a static field, so a later start
 * can stop the device that an earlier start created. onDestroy undoes each step: it ends the timed
 * event, cancels the notification, and stops the device and the server.
 */
package kr.braberen.driveslite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.belvatra.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import opentools.ILib.RefParameter;

public class DriveSService extends Service {

	private NotificationManager mNM = null;
	/**
	 * Set in onCreate; the UPnP callback uses it to look up the current local IP when a client
	 * asks.
	 */
	static Context mContext;

	static final String TAG = "DriveSService";

	/**
	 * onDestroy stops whichever device the most recent start created.
	 */
	public static RootDevice1_SmartShareClient root1 = null;
    SharedPreferences setting;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can't bind; the service runs only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		
        // Loaded here so startUPnP can use it on the first start.
        setting = PreferenceManager.getDefaultSharedPreferences(this);
		Log.d(TAG, "Created");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	
	public void startDriveS()
	{
        // Read again on every start, so values saved since onCreate take effect.
        setting = PreferenceManager.getDefaultSharedPreferences(this);
		String mAdminID = setting.getString("admin_id", "");
		String mAdminPassword = setting.getString("admin_pw", "");
		String mGuestID = setting.getString("guest_id",  "");
		String port = setting.getString(
				"port", "");

		ServerActivity.startServer(getApplicationContext(), mAdminID, mAdminPassword, mGuestID, port);
	} 
	
	
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		HashMap<String, String> map = new HashMap<String, String>();
		
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdfOriginal = new SimpleDateFormat(format);
	    sdfOriginal.setTimeZone(TimeZone.getTimeZone("UTC"));
	    sdfOriginal.format(new Date());
	    
	    
		// The third argument makes this a timed event, which the endTimedEvent call with the same
		// name in onDestroy closes.
		FlurryAgent.logEvent("Server_Start", map, true);

		
		Log.d(TAG, "onStart");
		// Google analytics
		EasyTracker easyTracker = EasyTracker.getTracker();
		easyTracker.trackEvent("Server", "Start", "", 0);
		
		// Each start advertises first, then starts the server, then shows the notification.
		startUPnP();
		
		startDriveS();

		showNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		Log.d(TAG, "onStartCommand");

		super.onStartCommand(intent, flags, startid);

		// If the system kills the service, it isn't recreated until a new start request arrives.
		return START_NOT_STICKY;
	}
	
	void startUPnP()
	{

		Log.d(TAG, "start UPnP");

		// Final so the anonymous callback below can capture it and report the same id.
		final String uuid = setting.getString("device_id", "");
		// A restart with new settings replaces the device, so the old one stops advertising.
		if (root1 != null) root1.Stop();
		// The friendly name is the model joined to the stored name; for example, model "X1" with
		// name "den" gives "X1_den".
		root1 = new RootDevice1_SmartShareClient(uuid, Build.MODEL + "_" + setting.getString("device_name", ""));

		root1.X_DS_ClientConnectionManager_InvokeCallback = new RootDevice1_SmartShareClient.X_DS_ClientConnectionManager_InvokeHandler()
		{
			// Fills the out parameters when a client asks. The port and user are read at call
			// time, so a changed setting is reported without restarting.
			public void GetConnectionInfo(String uClientComputerName,
					String uClientUserName, String uClientIPAddress,
					String uClientID, RefParameter<String> uDeviceID,
					RefParameter<String> uIPAddress, RefParameter<Short> uPort,
					RefParameter<String> uDefaultUser,
					RefParameter<String> uDriveLetter) 
					{

				uDeviceID.value = uuid;
				uIPAddress.value = ServerActivity.getLocalIpAddress(mContext);
				Log.e(TAG, "upnp GetConnectionInfo IPAdd:"
						+ uIPAddress.value);
				// Short.parseShort throws on non-numeric text or on values above 32767, so the
				// port setting must fit in a signed 16-bit value.
				uPort.value = Short.parseShort(setting
						.getString("port", "7070"));
				uDefaultUser.value = setting.getString("admin_id", "admin");
				uDriveLetter.value = "";

			}

			// Connection requests from clients are accepted and ignored.
			public void ConnectTo(String uDriveID, String uHostAddress,
					short uPortNumber, String uUser, String uPassword,
					String uDriveLetter) {
			}

		};
		
        //Notify trigger for UPnP discovery
        root1.Start(1800, 0);
	}

	private void showNotification() {
		// setup notification in status bar
		int icon = R.drawable.icon;
		CharSequence tickerText = getText(R.string.service_started);
		long when = System.currentTimeMillis();

		// create notification
		Notification notification = new Notification(icon, tickerText, when);
		// An ongoing notification can't be swiped away; it stays until onDestroy cancels it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		CharSequence contentTitle = getText(R.string.service_label);
		CharSequence contentText = getText(R.string.service_started);

		// define notification click action
		Intent notificationIntent = new Intent(this, ServerActivity.class);

		// Tapping the notification opens the server screen.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		// show notification trigger
		mNM.notify(R.string.service_started, notification);

	}

	@Override
	public void onDestroy() {
		FlurryAgent.endTimedEvent("Server_Start");

		// Google analytics
		EasyTracker easyTracker = EasyTracker.getTracker();
		easyTracker.trackEvent("Server", "Stop", "", 0);
		
		Log.i(TAG, "destroy");
		// Uses the same id that notify used, so it removes this service's notification.
		mNM.cancel(R.string.service_started);
		root1.Stop();
		ServerActivity.stopServer();

		super.onDestroy();
	}

}
