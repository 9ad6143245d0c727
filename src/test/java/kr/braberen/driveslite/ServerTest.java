/*
 * Drives ServerActivity's toggle and settings under Robolectric and checks effects seen from
 * outside the app: a TCP connect to the configured port, the ongoing notification, and UPnP
 * announcements. A control point records each added or removed device by model name in a queue.
 * After each click, host.runStarted() runs what the click started. Because
 * ServerActivity.startService is static, stop() shuts down a server that is still running, so it
 * does not carry into the next test.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import opentools.upnp.UPnPControlPoint;
import opentools.upnp.UPnPDevice;
import opentools.upnp.UPnPDeviceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 11: the toggle starts and stops the server; changed settings restart it. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	AppHost host;
	ServerActivity main;
	int port;
	// What a PC's control point hears of the phone.
	UPnPControlPoint pc;
	/**
	 * A blocking queue lets tests wait for the callbacks with a 10 second poll, so a missing
	 * announcement fails instead of hanging.
	 */
	final BlockingQueue<String> upnp = new LinkedBlockingQueue<String>();

	@Before
	public void open() throws Exception {
		host = new AppHost();
		port = PcProtocolTest.freePort();
		// The password and a free port are written before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("admin_pw", "secret").putString("port", "" + port).commit();
		main = Robolectric.buildActivity(ServerActivity.class).setup().get();
		host.announceWifi();
		pc = new UPnPControlPoint(CpX_DS_ClientConnectionManager.ServiceType, new UPnPDeviceHandler() {
			public void OnAddedDevice(UPnPDevice device) {
				upnp.add("added " + device.ModelName);
			}

			public void OnRemovedDevice(UPnPDevice device) {
				upnp.add("removed " + device.ModelName);
			}
		});
	}

	@After
	public void stop() throws Exception {
		pc.Stop();
		if (ServerActivity.startService) {
			main.stop_server();
			host.runStarted();
		}
	}

	/**
	 * A refused connection means nothing is listening; any other IOException propagates and fails
	 * the test.
	 */
	static boolean serves(int port) throws IOException {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (ConnectException refused) {
			return false;
		}
	}

	NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void job3_toggleStartsAndStopsTheServer() throws Exception {
		main.findViewById(R.id.imageView3).performClick();
		// The wait dialog appears at once and stays up after the server starts; it is gone only
		// after the main looper has advanced 3 seconds.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		host.runStarted();
		assertTrue(ServerActivity.startService);
		assertTrue(serves(port));
		assertEquals("added XDRS1/AYS1", upnp.poll(10, TimeUnit.SECONDS));
		Notification ongoing = shadowOf(notifications()).getAllNotifications().get(0);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(wait.isShowing());

		// Turning the server off stops the port from accepting, clears every notification and
		// announces the device as removed.
		main.findViewById(R.id.relativeLayout3).performClick();
		host.runStarted();
		assertFalse(ServerActivity.startService);
		assertFalse(serves(port));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		assertEquals("removed XDRS1/AYS1", upnp.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void job11_changedSettingsRestartTheRunningServer() throws Exception {
		// Starts the server, then opens settings through imageView4.
		main.findViewById(R.id.imageView3).performClick();
		host.runStarted();
		main.findViewById(R.id.imageView4).performClick();
		host.runStarted();
		int newPort = PcProtocolTest.freePort();
		// Only the port changes. Leaving settings with back and handing the activity a cancelled
		// result through the shadow must restart the server, so it serves only the new port. UPnP
		// must show the device added, removed, then added again.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("port", "" + newPort).commit();
		host.lastActivity.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(main).receiveResult(new Intent(main, Setting.class), Activity.RESULT_CANCELED, null);
		host.runStarted();
		assertTrue(serves(newPort));
		assertFalse(serves(port));
		assertEquals(List.of("added XDRS1/AYS1", "removed XDRS1/AYS1", "added XDRS1/AYS1"),
				List.of(upnp.poll(10, TimeUnit.SECONDS), upnp.poll(10, TimeUnit.SECONDS), upnp.poll(10, TimeUnit.SECONDS)));
	}
}
