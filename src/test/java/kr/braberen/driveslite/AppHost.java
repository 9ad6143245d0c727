package kr.braberen.driveslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part, as a phone does it: Wi-Fi connected at 127.0.0.1, the manifest's permissions
 * granted, the media provider registered, the external storage sized as the real file system under it,
 * and the services and activities that the app starts actually run.
 */
public class AppHost {
	public static final String SSID = "HomeWifi";

	final Application app = RuntimeEnvironment.getApplication();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	ActivityController<? extends Activity> lastActivity;

	public AppHost() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID(SSID);
		WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(cm).setActiveNetworkInfo(network);
		PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(pkg.requestedPermissions);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		// A new process: the receiver has seen no network and no main screen yet.
		DriveSReceiver.setSSID("");
		DriveSReceiver.setWIFIconnected(false);
		DriveSReceiver.setMainActivity(null);
	}

	/** The system's broadcast when the Wi-Fi connection comes up. */
	public void announceWifi() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the services started and stopped, and the activities started, since the last call. */
	@SuppressWarnings("unchecked")
	public void runStarted() throws Exception {
		idle();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
			if (s != null) {
				s.destroy();
			}
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
			}
			services.get(name).withIntent(i).startCommand(0, 1);
		}
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			lastActivity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
		}
		idle();
	}
}
