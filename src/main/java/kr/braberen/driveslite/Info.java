/*
 * Shows an about screen with a mail link, the device's current IP and a client download link, all
 * rendered from HTML. The back key closes it, and all touches that reach the activity are
 * consumed.
 */
package kr.braberen.driveslite;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public class Info extends Activity {

	TextView infoText;

	/**
	 * Only the back key is handled; other keys return false, so default handling still applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;

			break;
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
        infoText = (TextView)findViewById(R.id.textView1);
		
		// The IP is read once at creation and isn't refreshed while the screen stays open.
		infoText.setText(Html.fromHtml("<p align=\"center\">&nbsp;Copyright 2013 DriveS " +
				";" +
				"<br>&nbsp;Contact : <a href=\"contact@fileshare.example\">contact@fileshare.example</a>&nbsp;" +
				"<br><br>&nbsp;IP : " + ServerActivity.getLocalIpAddress() + "<br><br>PC Client download<br><a href=\"http://www.pcclient.example\">http://www.pcclient.example</a></p>"));

        infoText.setFocusable(true);
        infoText.setClickable(true);
        infoText.setLongClickable(true);
        
        // Without a movement method, the HTML anchors display but don't respond to taps.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        infoText.setLinksClickable(true);
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Returning true consumes touches that no view handled.
		return true;
	}
}
