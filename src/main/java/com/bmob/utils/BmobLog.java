/*
 * Writes info messages to the Android log under the tag "BmobLog".
 */
package com.bmob.utils;

import android.util.Log;

public final class BmobLog {

	public static void i(String msg) {
		Log.i("BmobLog", msg);
	}
}
