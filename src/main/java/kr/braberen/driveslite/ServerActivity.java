/*
 * Shows the share folder on external storage as a browsable list and turns the file server on and
 * off from the bottom tabs; the photo pseudo-folder is filled from an image adapter. onCreate
 * caches the settings and registers this screen with DriveSReceiver. The toggle starts
 * DriveSService, which calls startServer to run a ProcessWorker and a NioServer on two threads,
 * and stopServer ends both. The static fields outlive the screen, so the service, the receiver and
 * a recreated screen read the same running flag, settings and context. readSettings must run
 * before anything reads the cached name, credentials or port.
 */
package kr.braberen.driveslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatra.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;

import kr.braberen.driveslite.adapter.FileListAdapter;
import kr.braberen.driveslite.adapter.ImageAdapter;

/**
 * Main screen: the share folder's files, the bottom tabs and the server toggle. Its static fields
 * hold the server state and the cached settings that the other screens and the service share.
 */
public class ServerActivity extends Activity {
	static final String TAG = "ServerActivity";

	/**
	 * Set by startServer and cleared by stopServer, not by the toggle itself; a newly created
	 * screen reads it to draw the toggle as on.
	 */
	public static boolean startService = false;
	public static Intent service;
	public static ComponentName comp;
	public static boolean upnp = true;
	public static boolean bonjour = false;
	public static SharedPreferences setting;
	public static String mDeviceName = "";
	public static String mAdminID = "";
	public static String mAdminPassword = "";
	public static String port = "";
	public static boolean serviceMode = false;
	public static TextView mAppName;
	// Lite version: guest logins are refused.
	public static boolean isFull = false;
	public static File mFileDefault;
	/**
	 * The photo, music and video folders are root-relative names, not paths under the share
	 * folder; showFolder, the click handlers and Back recognise them only by equals.
	 */
	public static File mPhotoFolder = new File("/My Picture");
	public static File mMusicFolder = new File("/My Music");
	public static File mVideoFolder = new File("/My Video");
	public static int height;
	public static Context mContext;

	private static ProcessWorker worker;
	private static NioServer server;

	File currentFolder;
	ListView fileListView;
	TextView filePathView;
	ImageAdapter imageAdapter;
	ImageView imageView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mContext = getApplicationContext();
		height = getResources().getDisplayMetrics().heightPixels;
		// With readAgain false, the XML defaults are written only on first run, so they never
		// overwrite the user's values.
		PreferenceManager.setDefaultValues(this, R.xml.preference, false);
		setting = PreferenceManager.getDefaultSharedPreferences(this);
		// A random UUID is stored only when no device_id exists yet, so the id stays the same
		// across launches.
		if (setting.getString("device_id", "").equals("")) {
			setting.edit().putString("device_id", UUID.randomUUID().toString()).commit();
		}
		// Fills the static fields that refreshWifiInfo uses a few lines below to build the title.
		readSettings();
		service = new Intent(this, DriveSService.class);

		mFileDefault = new File(Environment.getExternalStorageDirectory() + "/SmartShare");
		new File(mFileDefault, "Public").mkdirs();
		// Lets the receiver reach this screen, so it can call stop_server when the Wi-Fi network
		// changes.
		DriveSReceiver.setMainActivity(this);

		mAppName = (TextView) findViewById(R.id.deviceNameTitle);
		refreshWifiInfo();

		int[] tabs = { R.id.relativeLayout1, R.id.relativeLayout2, R.id.relativeLayout3, R.id.relativeLayout4, R.id.relativeLayout5,
				R.id.relativeLayout6, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6 };
		// Each tab's layout and its icon share one listener, which accepts either id.
		for (int tab : tabs) {
			findViewById(tab).setOnClickListener(tabClickListener);
		}
		((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.bottom_folder_icon_click);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		// The flag is static, so a screen created while the server runs shows the toggle as on.
		if (startService) {
			imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
		}

		filePathView = (TextView) findViewById(R.id.text_filePath);
		fileListView = (ListView) findViewById(R.id.listview_file);
		fileListView.setOnItemClickListener(mFileClickListener);
		fileListView.setOnItemLongClickListener(mFileLongClickListener);
		currentFolder = mFileDefault;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the folder again, so files deleted from PreShare are gone.
		showFolder(currentFolder);
	}

	/**
	 * The photo pseudo-folder gets an ImageAdapter kept in a field, because itemFile reads paths
	 * from it; every other folder is listed through FileListDirectory.
	 */
	void showFolder(File folder) {
		currentFolder = folder;
		filePathView.setText(folder.getPath());
		if (folder.equals(mPhotoFolder)) {
			imageAdapter = new ImageAdapter(this);
			fileListView.setAdapter(imageAdapter);
		} else {
			fileListView.setAdapter(new FileListAdapter(this, new FileListDirectory().FileListDirectory(this, folder)));
		}
	}

	/**
	 * Must match the adapter that showFolder chose: photo rows map to the path string at that
	 * position in thumbsDataList, and other rows map to their FileInfoItem's file.
	 */
	File itemFile(int position) {
		if (currentFolder.equals(mPhotoFolder)) {
			return new File(imageAdapter.thumbsDataList.get(position));
		}
		return ((FileInfoItem) fileListView.getAdapter().getItem(position)).file;
	}

	AdapterView.OnItemClickListener mFileClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = itemFile(position);
			// The photo entry is matched by equals because isDirectory checks the disk at its
			// root-relative path; a short click on a plain file does nothing.
			if (currentFolder.equals(mPhotoFolder)) {
				Intent intent = new Intent(ServerActivity.this, ShowImage.class);
				intent.putExtra("filePath", file.getPath());
				startActivity(intent);
			} else if (file.equals(mPhotoFolder) || file.isDirectory()) {
				showFolder(file);
			}
		}
	};

	AdapterView.OnItemLongClickListener mFileLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			File file = itemFile(position);
			// Rows whose file is gone are ignored; returning true consumes the long press, so no
			// short click follows.
			if (file.exists()) {
				Intent intent = new Intent(ServerActivity.this, PreShare.class);
				intent.putExtra("name", file.getPath());
				startActivity(intent);
			}
			return true;
		}
	};

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imageView2 || id == R.id.relativeLayout2) {
				openTab(ClientList.class, -1);
			} else if (id == R.id.imageView3 || id == R.id.relativeLayout3) {
				// Here startService alone is the static flag, while startService(service) below is
				// the Context call that starts DriveSService; the dialog stays 5 s when stopping
				// and 3 s when starting.
				if (startService) {
					delayHideDialog(ServerActivity.this, false, 5000);
					stop_server();
				} else {
					delayHideDialog(ServerActivity.this, true, 3000);
					// The call returns null when the service can't be found, and then the icon
					// stays off; the flag itself turns true only once the service runs
					// startServer.
					comp = startService(service);
					if (comp != null) {
						imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
					}
				}
			} else if (id == R.id.imageView4 || id == R.id.relativeLayout4) {
				openTab(Setting.class, 12);
			} else if (id == R.id.imageView5 || id == R.id.relativeLayout5) {
				openTab(Info.class, 14);
			} else if (id == R.id.imageView6 || id == R.id.relativeLayout6) {
				openTab(Browser.class, 15);
			}
			// Tab 1 is this screen.
		}
	};

	/**
	 * The request code decides what onActivityResult does: only 12, the settings screen, is
	 * handled, and -1 asks for no result at all.
	 */
	void openTab(Class<?> screen, int requestCode) {
		Intent intent = new Intent(this, screen);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Returning from the settings screen: a running server, or one that service mode wants,
		// restarts with changed settings.
		if (reqCode == 12) {
			// readSettings is evaluated first, so the cache is refreshed on every return from
			// settings even when nothing restarts; a restart also needs a changed setting and
			// either a running server or service mode.
			if (readSettings() && (startService || serviceMode) && DriveSReceiver.getSSID() != "") {
				Log.d(TAG, "Settings changed. Restart");
				// Only the server threads stop here; the start request that follows lets
				// DriveSService start the server again with the new port and credentials.
				stopServer();
				comp = startService(service);
				imageView3.setImageResource(R.drawable.bottom_togle_icon_click);
			}
			refreshWifiInfo();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves up one level: from share/docs/sub it shows share/docs, then the share folder,
		// then closes the screen; from the photo pseudo-folder it returns to the share folder,
		// because that folder's parent is the root.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes up one folder and leaves at the share folder.
			if (currentFolder.equals(mFileDefault)) {
				finish();
			} else {
				showFolder(currentFolder.equals(mPhotoFolder) ? mFileDefault : currentFolder.getParentFile());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the settings into the cached fields; returns true when one of them changed.
	 */
	static boolean readSettings() {
		String deviceName = setting.getString("device_name", "");
		String adminID = setting.getString("admin_id", "");
		String adminPassword = setting.getString("admin_pw", "");
		String newPort = setting.getString("port", "");
		boolean newServiceMode = setting.getBoolean("service_mode", false);
		// Example: on the first call after launch the cache holds empty strings and false, so a
		// stored device name "Phone" compared against "" gives true.
		boolean changed = !deviceName.equals(mDeviceName) || !adminID.equals(mAdminID) || !adminPassword.equals(mAdminPassword)
				|| !newPort.equals(port) || newServiceMode != serviceMode;
		// The cache is overwritten whether or not anything changed, so the next call compares
		// against these values.
		mDeviceName = deviceName;
		mAdminID = adminID;
		mAdminPassword = adminPassword;
		port = newPort;
		serviceMode = newServiceMode;
		return changed;
	}

	/**
	 * Called by DriveSReceiver when the Wi-Fi network changes.
	 */
	public void stop_server() {
		stopServer();
		stopService(service);
		imageView3.setImageResource(R.drawable.bottom_toggle_icon);
	}

	public void refreshWifiInfo() {
		mAppName.setText(mDeviceName + " (" + getLocalIpAddress(this) + ")");
	}

	/**
	 * Starts the file server on the Wi-Fi address; called by DriveSService, also at boot when this
	 * screen has not run.
	 */
	public static void startServer(Context context, String adminID, String adminPW, String guestID, String port) {
		// Stored so that the no-argument getLocalIpAddress works when the service starts the
		// server without this screen ever having run.
		mContext = context;
		try {
			// The worker runs on its own thread and is handed to NioServer below.
			worker = new ProcessWorker(adminID, adminPW, guestID);
			new Thread(worker).start();
			// Binds to the current Wi-Fi address, so a network change needs a restart; the port
			// string must parse as a decimal int.
			server = new NioServer(InetAddress.getByName(getLocalIpAddress(context)), Integer.parseInt(port), worker, context);
			new Thread(server).start();
			// Set only after both threads have started; an IOException from the address lookup or
			// from NioServer's constructor leaves it false.
			startService = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void stopServer() {
		// Each part is stopped and nulled only if present, so a second call, or a call before any
		// start, only clears the flag.
		if (server != null) {
			server.stop();
			server = null;
		}
		if (worker != null) {
			worker.stop();
			worker = null;
		}
		startService = false;
	}

	/**
	 * The dotted IPv4 address of the Wi-Fi connection, "0.0.0.0" while there is none.
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public static String getLocalIpAddress() {
		return getLocalIpAddress(mContext);
	}

	/**
	 * Shows a progress dialog while the server starts or stops, and hides it after ms.
	 */
	public static void delayHideDialog(Activity activity, boolean starting, int ms) {
		// The dialog is indeterminate and is hidden after the fixed delay, not when the server
		// actually finishes starting or stopping.
		final ProgressDialog dialog = ProgressDialog.show(activity, "",
				activity.getText(starting ? R.string.wait_start_server : R.string.wait_stop_server), true);
		// new Handler() binds to the calling thread's looper, so this must be called on the main
		// thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, ms);
	}

	public static void alertbox(Context context, String title, String message) {
		// The neutral button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNeutralButton(R.string.close, null).show();
	}
}
