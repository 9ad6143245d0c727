/*
 * Drives DriveSReceiver with system broadcasts on an AppHost phone and checks what it starts,
 * stops and records. Boot starts DriveSService only in service mode while Wi-Fi is connected. A
 * different network stops a running server and retitles the main screen, and supplicant changes
 * set the Wi-Fi enabled flag.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Job 16: boot, connectivity and supplicant broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DriveSReceiverTest {

	void boot(AppHost host, boolean serviceMode) {
		// The setting is written before the broadcast, so the receiver sees the new value when it
		// handles boot.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("service_mode", serviceMode).commit();
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.idle();
	}

	@Test
	public void job16_bootStartsTheServiceOnlyInServiceModeOnWifi() throws Exception {
		AppHost host = new AppHost();
		boot(host, false);
		// getNextStartedService removes what it returns, so each check sees only the latest boot.
		assertNull(shadowOf(host.app).getNextStartedService());
		boot(host, true);
		assertEquals(DriveSService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi reported as disconnected, service mode alone starts nothing.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		boot(host, true);
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void job16_anotherNetworkStopsTheServerAndRetitlesTheMainScreen() throws Exception {
		AppHost host = new AppHost();
		// A free port lets the server bind; announceWifi comes first so the receiver records
		// HomeWifi as the current network.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("device_name", "Phone")
				.putString("port", "" + PcProtocolTest.freePort()).commit();
		ServerActivity main = Robolectric.buildActivity(ServerActivity.class).setup().get();
		host.announceWifi();
		main.findViewById(R.id.imageView3).performClick();
		// Runs the queued DriveSService, which starts the server and sets the flag.
		host.runStarted();
		assertTrue(ServerActivity.startService);

		WifiInfo other = ShadowWifiInfo.newInstance();
		shadowOf(other).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf(other).setSSID("OtherWifi");
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
		// The same broadcast with another SSID and address makes the receiver stop the server, and
		// the title now shows the new address.
		host.announceWifi();
		assertFalse(ServerActivity.startService);
		assertEquals("Phone (127.0.0.5)", ((TextView) main.findViewById(R.id.deviceNameTitle)).getText().toString());
		// The queued stopService destroys the service controller, so no service is left running.
		host.runStarted();
		assertTrue(host.services.isEmpty());
	}

	@Test
	public void job16_supplicantChangesSetWifiEnabled() throws Exception {
		AppHost host = new AppHost();
		host.app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
		host.idle();
		assertFalse(DriveSReceiver.isWIFIenabled());
		host.app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true));
		host.idle();
		assertTrue(DriveSReceiver.isWIFIenabled());
	}
}
