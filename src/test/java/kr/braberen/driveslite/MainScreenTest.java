/*
 * Builds a share folder holding a subfolder, a text file and a file of unknown type, plus a photo
 * outside it, then opens ServerActivity on an AppHost phone. The tests check the title, the tabs,
 * the folder listing, browsing with Back, the photo pseudo-folder with ShowImage, sharing and
 * deleting through PreShare, and the info tab. names renders each row to read its label, and
 * preShare opens PreShare on a path the way a long press does.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.braberen.driveslite.adapter.ImageAdapter;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 12: the main screen, its file browser with ShowImage and PreShare, and the info tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	AppHost host;
	File share;
	ActivityController<ServerActivity> screen;
	ServerActivity main;

	@Before
	public void open() throws Exception {
		host = new AppHost();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("device_name", "Phone").commit();
		share = new File(Environment.getExternalStorageDirectory(), "SmartShare");
		new File(share, "docs/sub").mkdirs();
		// The files exist before the screen is built, so the first listing already includes them.
		Files.write(new File(share, "docs/notes.txt").toPath(), new byte[] { 'n' });
		Files.write(new File(share, "data.qqq").toPath(), new byte[] { 't' });
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		photo.getParentFile().mkdirs();
		// The photo lies outside the share folder, yet the photo pseudo-folder still lists it.
		Files.write(photo.toPath(), new byte[] { 'p' });
		screen = Robolectric.buildActivity(ServerActivity.class).setup();
		main = screen.get();
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.listview_file);
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Rendering each row reads the label the user sees, for both the file adapter and the
			// image adapter.
			names.add(((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.fileTextView)).getText().toString());
		}
		return names;
	}

	PreShare preShare(String name) {
		return Robolectric.buildActivity(PreShare.class, new Intent().putExtra("name", new File(share, name).getPath())).setup().get();
	}

	@Test
	public void job1_mainScreenShowsTheTitleTabsAndShareFolder() throws Exception {
		// The title joins the device name from the setting and AppHost's Wi-Fi address.
		assertEquals("Phone (127.0.0.1)", ((TextView) main.findViewById(R.id.deviceNameTitle)).getText().toString());
		int[] tabs = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6 };
		for (int tab : tabs) {
			assertNotNull(((ImageView) main.findViewById(tab)).getDrawable());
		}
		assertTrue(new File(share, "Public").isDirectory());
		List<String> names = names();
		// Folders come first in any order, then files: the five folders fill indexes 0 to 4, and
		// data.qqq is at 5.
		assertEquals("data.qqq", names.get(5));
		assertTrue(names.subList(0, 5).containsAll(List.of("docs", "Public", "My Picture", "My Music", "My Video")));
		String id = PreferenceManager.getDefaultSharedPreferences(host.app).getString("device_id", "");
		// A UUID's string form is 36 characters long; a second screen must keep this id rather
		// than make a new one.
		assertEquals(36, id.length());
		Robolectric.buildActivity(ServerActivity.class).setup();
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(host.app).getString("device_id", ""));
	}

	@Test
	public void job2_browsingOpensFoldersPicturesAndShare() throws Exception {
		shadowOf(list()).performItemClick(names().indexOf("docs"));
		// Inside docs, the folder sub comes before notes.txt.
		assertEquals(List.of("sub", "notes.txt"), names());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(names().contains("My Picture"));

		shadowOf(list()).performItemClick(names().indexOf("My Picture"));
		// The photo pseudo-folder switches the list to ImageAdapter, whose rows carry image paths
		// instead of share folder entries.
		assertTrue(list().getAdapter() instanceof ImageAdapter);
		assertEquals(List.of("photo.png"), names());
		shadowOf(list()).performItemClick(0);
		Intent show = shadowOf(main).peekNextStartedActivity();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png").getPath(), show.getStringExtra("filePath"));
		host.runStarted();
		// runStarted builds ShowImage from the queued intent, and its image view must have a
		// drawable.
		assertNotNull(((ImageView) host.lastActivity.get().findViewById(R.id.showimage_imgv)).getDrawable());

		// Back from the photo pseudo-folder returns to the share folder, not to the root.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		int notes = names().indexOf("data.qqq");
		list().getOnItemLongClickListener().onItemLongClick(list(), null, notes, notes);
		// The long press passes the file's full path as "name".
		assertEquals(new File(share, "data.qqq").getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("name"));

		// Row 0 shares the file: a .txt file goes to a chooser that wraps a text/plain intent.
		shadowOf((ListView) preShare("docs/notes.txt").findViewById(R.id.listView1)).performItemClick(0);
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// Row 1 deletes the file.
		shadowOf((ListView) preShare("data.qqq").findViewById(R.id.listView1)).performItemClick(1);
		assertFalse(new File(share, "data.qqq").exists());
	}

	@Test
	public void job2_shareRefusesAFolderAndAnUnknownType() throws Exception {
		// Sharing a folder and sharing an unknown type are both refused with toasts, and neither
		// deletes anything.
		shadowOf((ListView) preShare("docs").findViewById(R.id.listView1)).performItemClick(0);
		assertEquals(main.getString(R.string.is_not_file), ShadowToast.getTextOfLatestToast());
		shadowOf((ListView) preShare("data.qqq").findViewById(R.id.listView1)).performItemClick(0);
		assertEquals(main.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(share, "data.qqq").exists());
		// Deleting the non-empty docs folder is refused, and the folder stays.
		shadowOf((ListView) preShare("docs").findViewById(R.id.listView1)).performItemClick(1);
		assertEquals(main.getString(R.string.not_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(share, "docs").exists());
	}

	@Test
	public void job2_anEmptyShareFolderStillListsTheMediaFolders() throws Exception {
		FileUtils.deleteDirectory(new File(share, "docs"));
		new File(share, "data.qqq").delete();
		// Unlike docs, the empty Public folder is deleted; pause and resume make onResume show the
		// share folder again.
		shadowOf((ListView) preShare("Public").findViewById(R.id.listView1)).performItemClick(1);
		screen.pause().resume();
		// With nothing left, the three media folders are still listed.
		assertEquals(List.of("My Picture", "My Music", "My Video"), names());
	}

	@Test
	public void job12_infoTabShowsTheAddressAndALink() throws Exception {
		// The info tab is the fifth tab, reached here through its layout.
		main.findViewById(R.id.relativeLayout5).performClick();
		host.runStarted();
		TextView text = (TextView) host.lastActivity.get().findViewById(R.id.textView1);
		assertTrue(text.getText().toString(), text.getText().toString().contains("IP : 127.0.0.1"));
		// The text carries link spans, and LinkMovementMethod makes them clickable; the last span
		// holds the client link.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://www.pcclient.example", links[links.length - 1].getURL());
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}
}
