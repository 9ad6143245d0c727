/*
 * Opens the settings screen from the main activity and checks its six preference keys and the
 * defaults admin and 7070. It then checks the admin password rule. While admin_pw is unset, an
 * alert with the admin_pw_help text appears, back is consumed and the screen stays open; once
 * admin_pw is saved, back finishes it. Tapping guest_id shows the guest_lite_text toast.
 */
package kr.braberen.driveslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the settings tab, its preferences and its admin password rule. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void job11_settingsKeepTheScreenUntilAnAdminPasswordIsSet() throws Exception {
		AppHost host = new AppHost();
		ServerActivity main = Robolectric.buildActivity(ServerActivity.class).setup().get();
		main.findViewById(R.id.relativeLayout4).performClick();
		host.runStarted();
		Setting setting = (Setting) host.lastActivity.get();
		for (String key : new String[] { "device_name", "admin_id", "admin_pw", "guest_id", "port", "service_mode" }) {
			assertNotNull(key, setting.findPreference(key));
		}
		// The test never writes these values; opening the screen is what puts the defaults into
		// the shared settings.
		assertEquals("admin", ServerActivity.setting.getString("admin_id", ""));
		assertEquals("7070", ServerActivity.setting.getString("port", ""));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.admin_pw_help), shadowOf(alert).getMessage().toString());
		alert.dismiss();
		// onKeyDown returns true, so back is consumed, and the alert shows again after it was
		// dismissed.
		assertTrue(setting.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(setting.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Preference guest = setting.findPreference("guest_id");
		guest.getOnPreferenceClickListener().onPreferenceClick(guest);
		assertEquals(setting.getString(R.string.guest_lite_text), ShadowToast.getTextOfLatestToast());

		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("admin_pw", "secret").commit();
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(setting.isFinishing());
	}
}
