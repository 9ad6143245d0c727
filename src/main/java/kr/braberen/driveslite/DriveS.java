/*
 * Application subclass whose onCreate only runs the base setup.
 */
package kr.braberen.driveslite;

import android.app.Application;

public class DriveS extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
