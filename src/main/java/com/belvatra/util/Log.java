/*
 * Wraps android.util.Log so each tag gets a method name and line number from the current stack
 * appended, and gates all output, toasts included, on the shared static DEBUG flag. The line
 * variants frame one message between two separator lines.
 */
package com.belvatra.util;

import android.content.Context;
import android.widget.Toast;

public class Log {
	
	static public String DEBUG_TAG = "TALES_";
	/**
	 * Setting this false silences every method in this class.
	 */
	static public boolean DEBUG = true;
	
	static public void d(String TAG, String log) {
		if(DEBUG) {
			Thread current = Thread.currentThread();

			StackTraceElement[] stack = current.getStackTrace();
			
			// Frame 3 supplies the suffix, so what is shown depends on call depth: a call routed
			// through lineD reports one frame nearer than a direct call to d.
			android.util.Log.d(TAG+"."+stack[3].getMethodName()+"("+stack[3].getLineNumber()+")", log);
		}
	}
	
	static public void i(String TAG, String log) {
		if(DEBUG) {
			Thread current = Thread.currentThread();

			StackTraceElement[] stack = current.getStackTrace();
			android.util.Log.d(TAG+"."+stack[3].getMethodName()+"("+stack[3].getLineNumber()+")", log);
		}
	}

	static public void w(String TAG, String log) {
		if(DEBUG) {
			Thread current = Thread.currentThread();

			StackTraceElement[] stack = current.getStackTrace();
			android.util.Log.d(TAG+"."+stack[3].getMethodName()+"("+stack[3].getLineNumber()+")", log);
		}
	}

	static public void e(String TAG, String log) {
		if(DEBUG) {
			Thread current = Thread.currentThread();

			StackTraceElement[] stack = current.getStackTrace();
			android.util.Log.e(TAG+"."+stack[3].getMethodName()+"("+stack[3].getLineNumber()+")", log);
		}
	}
	
	/**
	 * Writes three separate entries, each gated and tagged on its own.
	 */
	static public void lineE(String TAG, String log) {
		e(TAG, "==========================================");
		e(TAG, log);
		e(TAG, "==========================================");
	}

	static public void lineD(String TAG, String log) {
		d(TAG, "==========================================");
		d(TAG, log);
		d(TAG, "==========================================");
	}

	static public void lineI(String TAG, String log) {
		i(TAG, "==========================================");
		i(TAG, log);
		i(TAG, "==========================================");
	}

	static public void lineW(String TAG, String log) {
		w(TAG, "==========================================");
		w(TAG, log);
		w(TAG, "==========================================");
	}

	static public void T(Context context, String msg){
		if(DEBUG) {
			Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			t.show();
		}
	}

}
