/*
 * Looks up a string resource by id through the given Context.
 */
package com.belvatra.util;

import android.content.Context;

public class ResString {

	private static String str = "";
	
	public static String getStr(Context context, int res) {
		
		str = context.getResources().getString(res);
		return str;
		
	}
}
