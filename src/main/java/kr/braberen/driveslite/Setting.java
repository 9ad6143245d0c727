/*
 * Preference screen loaded from R.xml.preference and backed by the default shared preferences.
 * While the admin_pw value is empty or missing, it shows a help alert when the screen opens and
 * again each time Back is pressed, and in that state Back does not close the screen. Tapping the
 * guest_id preference shows a long toast.
 */
package kr.braberen.driveslite;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belvatra.util.Log;

public class Setting extends PreferenceActivity
{

	static final String TAG = "Setting-";
	
	SharedPreferences setting = null;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent("Setting");
		addPreferencesFromResource(R.xml.preference);
		setting = PreferenceManager.getDefaultSharedPreferences(this);

		// A missing key reads as the empty string, so an unset and a blank admin password are
		// treated the same.
		if( setting.getString("admin_pw", "").equals("") )
		{
			//alert
			ServerActivity.alertbox(this, this.getText(R.string.app_name).toString(), this.getText(R.string.admin_pw_help).toString() ); 
		}
		
		//preference backgorund color setting
		this.getListView().setBackgroundColor(Color.TRANSPARENT); 
		this.getListView().setCacheColorHint(Color.TRANSPARENT);	
		this.getListView().setBackgroundColor(0xffffffff);	
		setTheme(R.style.DarkText);
		{
			// The click listener returns true, marking the click as handled.
			Preference ureq = findPreference("guest_id");

			ureq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference)
				{

					Log.w(TAG, "catch click guest_id");
					Toast.makeText(getBaseContext(),
							R.string.guest_lite_text,
							Toast.LENGTH_LONG).show();
					
					return true;
				}
			});
		}
	}
	
	/**
	 * Back closes the screen only once admin_pw is non-empty; otherwise it shows the alert again
	 * and stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if( setting.getString("admin_pw", "").equals("") )
			{
				//alert
				ServerActivity.alertbox(this, this.getText(R.string.app_name).toString(), this.getText(R.string.admin_pw_help).toString() ); 
			}
			else 
			{
				this.finish();
			}
		    return true;
		}
		// Other keys return false without calling the superclass handler.
		return false;
	}
	
}
