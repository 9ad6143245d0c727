/*
 * Tests the UPnP side with the file service started as in PcProtocolTest. device() starts PC-like
 * devices from the app's own device class, and find() searches for one by model name. Callbacks
 * from both sides go into one answers queue, which answer() reads with a 10 second limit. stop()
 * stops every device and control point the helpers made, then destroys the service.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import opentools.ILib.RefParameter;
import opentools.upnp.UPnPControlPoint;
import opentools.upnp.UPnPDevice;
import opentools.upnp.UPnPDeviceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 to 15: PCs found over UPnP, the phone's answer to a PC, and the client-side wrapper. */
@RunWith(RobolectricTestRunner.class)
public class UPnPTest {
	AppHost host;
	int port;
	ServiceController<DriveSService> service;
	final List<RootDevice1_SmartShareClient> devices = new ArrayList<RootDevice1_SmartShareClient>();
	final List<UPnPControlPoint> controlPoints = new ArrayList<UPnPControlPoint>();
	/**
	 * Answers of different shapes share this queue, so each test takes them in the order it caused
	 * them.
	 */
	final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

	@Before
	public void start() throws Exception {
		host = new AppHost();
		port = PcProtocolTest.freePort();
		service = PcProtocolTest.startService(host, port);
	}

	@After
	public void stop() {
		for (RootDevice1_SmartShareClient d : devices) {
			d.Stop();
		}
		for (UPnPControlPoint cp : controlPoints) {
			cp.Stop();
		}
		service.destroy();
	}

	/** A PC side device, made with the app's device class under another model name. */
	RootDevice1_SmartShareClient device(String uuid, String name, String model, boolean answers) {
		RootDevice1_SmartShareClient d = new RootDevice1_SmartShareClient(uuid, name);
		// The model name is how the browser and find() tell devices apart. A device made with
		// answers set to false has no handler, and job15 shows that its ConnectTo then fails with
		// 501.
		d.rootDevice.ModelName = model;
		if (answers) {
			d.X_DS_ClientConnectionManager_InvokeCallback = new RootDevice1_SmartShareClient.X_DS_ClientConnectionManager_InvokeHandler() {
				public void ConnectTo(String DeviceID, String IPAddress, short Port, String User, String Password, String DriveLetter) {
					// The request is recorded with the port as a string; the drive letter is not
					// kept.
					UPnPTest.this.answers.add(Arrays.asList(DeviceID, IPAddress, "" + Port, User, Password));
				}

				public void GetConnectionInfo(String a, String b, String c, String d, RefParameter<String> e, RefParameter<String> f,
						RefParameter<Short> g, RefParameter<String> h, RefParameter<String> i) {
				}
			};
		}
		d.Start(1800, 0);
		devices.add(d);
		return d;
	}

	/** Searches until a device of that model answers; wraps its service. */
	CpX_DS_ClientConnectionManager find(String model) throws Exception {
		final BlockingQueue<UPnPDevice> found = new LinkedBlockingQueue<UPnPDevice>();
		controlPoints.add(new UPnPControlPoint(CpX_DS_ClientConnectionManager.ServiceType, new UPnPDeviceHandler() {
			public void OnAddedDevice(UPnPDevice device) {
				found.add(device);
			}

			public void OnRemovedDevice(UPnPDevice device) {
			}
		}));
		// Devices of other models are skipped. The search fails once 10 seconds pass without any
		// new device.
		for (UPnPDevice d; (d = found.poll(10, TimeUnit.SECONDS)) != null;) {
			if (d.ModelName.equals(model)) {
				return new CpX_DS_ClientConnectionManager(d.GetService(CpX_DS_ClientConnectionManager.ServiceType).get(0));
			}
		}
		throw new AssertionError("no " + model);
	}

	final CpX_DS_ClientConnectionManager.InvokeHandler recorder = new CpX_DS_ClientConnectionManager.InvokeHandler() {
		public void OnConnectTo(int errorCode, Object userState) {
			answers.add(Arrays.asList(errorCode, userState));
		}

		public void OnGetConnectionInfo(int errorCode, String DeviceID, String IPAddress, short Port, String DefaultUser, String DriveLetter,
				Object userState) {
			// Port is widened to int so it equals the Integer in the expected lists.
			answers.add(Arrays.asList(errorCode, DeviceID, IPAddress, (int) Port, DefaultUser, userState));
		}
	};

	Object answer() throws Exception {
		Object a = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer", a);
		return a;
	}

	/** The names that the list shows once it holds count of them. */
	List<String> listed(ListAdapter list, int count) throws Exception {
		List<String> names = new ArrayList<String>();
		// Every 50 ms for up to 10 seconds, idles the host and rereads the adapter until the count
		// matches. On timeout it returns the last names, so the assertion shows what was listed.
		for (long end = System.currentTimeMillis() + 10000; names.size() != count && System.currentTimeMillis() < end; Thread.sleep(50)) {
			host.idle();
			names.clear();
			for (int i = 0; i < list.getCount(); i++) {
				names.add((String) list.getItem(i));
			}
		}
		return names;
	}

	@Test
	public void job13_browserListsPcsAndAsksTheTappedOneToConnect() throws Exception {
		RootDevice1_SmartShareClient old = device("pc-2", "Old PC", "XDRS1/Old", true);
		device("phone-2", "Other phone", "XDRS1/AYS1", true);
		Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
		ListAdapter list = ((ListView) browser.findViewById(R.id.list_com)).getAdapter();
		// Only the XDRS1/Old device appears; the device with the phone's model XDRS1/AYS1 stays
		// out of the list.
		assertEquals(List.of("Old PC"), listed(list, 1));
		device("pc-1", "Office PC", "XDRS1/PC", true);
		List<String> names = listed(list, 2);
		// Once the count reaches 2, a further wait and idle confirms that no third entry arrives.
		Thread.sleep(500);
		host.idle();
		assertEquals(2, list.getCount());
		assertEquals(List.of("Old PC", "Office PC"), names);

		shadowOf((ListView) browser.findViewById(R.id.list_com)).performItemClick(names.indexOf("Office PC"));
		// Tapping a current PC sends ConnectTo with the phone's device_id, the loopback address,
		// the service port, the admin id and the SHA-1 of its password.
		assertEquals(Arrays.asList("phone-uuid", "127.0.0.1", "" + port, "admin", ProcessWorker.GetSHA1TXT("secret")), answer());

		// The Old model gets an update alert instead, and no request is sent.
		shadowOf((ListView) browser.findViewById(R.id.list_com)).performItemClick(names.indexOf("Old PC"));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("Please update your PC DriveS", shadowOf(update).getMessage().toString());
		assertTrue(answers.isEmpty());

		// Stopping a device removes it from the list, leaving Office PC at index 0.
		old.Stop();
		assertEquals(List.of("Office PC"), listed(list, 1));
		shadowOf((ListView) browser.findViewById(R.id.list_com)).performItemClick(0);
		assertEquals(Arrays.asList("phone-uuid", "127.0.0.1", "" + port, "admin", ProcessWorker.GetSHA1TXT("secret")), answer());
		browser.finish();
	}

	@Test
	public void job14_phoneAnswersGetConnectionInfoAndAcceptsConnectTo() throws Exception {
		CpX_DS_ClientConnectionManager phone = find("XDRS1/AYS1");
		// GetConnectionInfo answers 0 with the phone's id, address, port and admin id, and passes
		// the user state back unchanged.
		phone.action_GetConnectionInfo.Invoke("PC", "user", "127.0.0.1", "pc-1", "state", recorder);
		assertEquals(Arrays.asList(0, "phone-uuid", "127.0.0.1", port, "admin", "state"), answer());
		phone.action_ConnectTo.Invoke("pc-1", "127.0.0.1", (short) 1, "user", "pw", "", "state", recorder);
		assertEquals(Arrays.asList(0, "state"), answer());
	}

	@Test
	public void job15_wrapperLoadsTheScpdAndReportsUPnPErrors() throws Exception {
		device("pc-3", "Silent PC", "XDRS1/Silent", false);
		CpX_DS_ClientConnectionManager silent = find("XDRS1/Silent");
		// Before LoadSCPD, the wrapper reports no state variables. Afterwards the handler gets
		// status true and the user object mine, and the state variables and action arguments are
		// present.
		assertFalse(silent.hasStateVariable_ARG_Port());
		silent.LoadSCPD("mine", new CpX_DS_ClientConnectionManager.LoadedSCPDHandler() {
			public void OnCpX_DS_ClientConnectionManager_LoadedSCPD(CpX_DS_ClientConnectionManager sender, boolean status, Object userObject) {
				answers.add(Arrays.asList(status, userObject));
			}
		});
		assertEquals(Arrays.asList(true, "mine"), answer());
		assertTrue(silent.hasStateVariable_ARG_Port() && silent.hasStateVariable_ARG_ClientID() && silent.hasStateVariable_ARG_Password());
		assertNotNull(silent.action_ConnectTo.arg_Port);
		assertNotNull(silent.action_GetConnectionInfo.arg_DefaultUser);

		// The device without a handler answers ConnectTo with 501. Once it is stopped,
		// GetConnectionInfo gives -1, Unknown strings and port 0.
		silent.action_ConnectTo.Invoke("phone", "127.0.0.1", (short) 7070, "admin", "pw", "", "state", recorder);
		assertEquals(Arrays.asList(501, "state"), answer());
		devices.get(0).Stop();
		silent.action_GetConnectionInfo.Invoke("PC", "user", "127.0.0.1", "pc-1", "state", recorder);
		assertEquals(Arrays.asList(-1, "Unknown", "Unknown", 0, "Unknown", "state"), answer());
	}
}
