/*
 * Checks the connected-clients tab against a live server. Each test starts DriveSService on a free
 * port with AppHost, connects PcClient sockets from loopback addresses, opens the tab from the
 * main screen and reads its rows as strings.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.braberen.driveslite.PcClient.Body;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the connected clients tab lists the sessions and closes one address's sessions. */
@RunWith(RobolectricTestRunner.class)
public class ClientListTest {
	AppHost host;
	int port;
	ServiceController<DriveSService> service;
	ServerActivity main;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		port = PcProtocolTest.freePort();
		service = PcProtocolTest.startService(host, port);
		main = Robolectric.buildActivity(ServerActivity.class).setup().get();
	}

	@After
	public void stop() {
		service.destroy();
	}

	ListView openClientList() throws Exception {
		// The tab click only queues the ClientList intent; runStarted then builds that activity.
		main.findViewById(R.id.imageView2).performClick();
		host.runStarted();
		return (ListView) host.lastActivity.get().findViewById(R.id.listView1);
	}

	static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add((String) a.getItem(i));
		}
		return rows;
	}

	@Test
	public void job10_clientsAreListedAndOneAddressIsDisconnected() throws Exception {
		PcClient admin = new PcClient("127.0.0.1", port);
		admin.login("admin", "secret");
		PcClient other = new PcClient("127.0.0.2", port);
		// This client sends only the HELLO command without logging in, and the tab lists it as
		// Guest.
		other.call(0, new Body().i(1).s("s"));
		ListView list = openClientList();
		assertEquals(List.of("127.0.0.1 - Admin", "127.0.0.2 - Guest"), rows(list));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// The server has closed that socket, so the next request fails with an IOException.
		try {
			other.call(0, new Body().i(1).s("s"));
			fail("still connected");
		} catch (IOException closed) {
		}
		// After the disconnect, the same open list shows only the remaining admin session.
		assertEquals(List.of("127.0.0.1 - Admin"), rows((ListView) host.lastActivity.get().findViewById(R.id.listView1)));
		admin.close();
	}

	@Test
	public void job10_aPcThatReconnectsAfterARestartIsListedAgain() throws Exception {
		// This session is left open when the service is destroyed; the new server lists only the
		// login made after the restart, once.
		new PcClient("127.0.0.1", port).login("admin", "secret");
		service.destroy();
		service = PcProtocolTest.startService(host, port);
		PcClient again = new PcClient("127.0.0.1", port);
		assertEquals(0, again.login("admin", "secret").result);
		assertEquals(List.of("127.0.0.1 - Admin"), rows(openClientList()));
		again.close();
	}

	@Test
	public void job10_noClientsShowsAToast() throws Exception {
		// With no sessions the list is empty, and a toast reports it.
		assertEquals(0, rows(openClientList()).size());
		assertEquals(main.getString(R.string.client_nothing), ShadowToast.getTextOfLatestToast());
	}
}
