package kr.braberen.driveslite;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher activity, taps the server toggle as a user
 * would, and serves until the process is stopped. Not part of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		JUnitCore.main(Start.class.getName());
	}

	@Test
	public void serve() throws Exception {
		AppHost host = new AppHost();
		// The settings a user types into the settings screen.
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(host.app).edit();
		for (String key : new String[] { "device_name", "admin_id", "admin_pw", "port" }) {
			if (System.getProperty(key) != null) {
				settings.putString(key, System.getProperty(key));
			}
		}
		settings.commit();

		ServerActivity main = Robolectric.buildActivity(ServerActivity.class).setup().get();
		host.announceWifi();
		main.findViewById(R.id.imageView3).performClick();
		host.runStarted();
		System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.deviceNameTitle)).getText());
		System.out.println("Serving on port " + ServerActivity.port + (ServerActivity.startService ? "" : " failed") + "; stop with Ctrl-C");
		while (ServerActivity.startService) {
			host.runStarted();
			Thread.sleep(100);
		}
	}
}
