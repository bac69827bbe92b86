package info.brilarix.adcash.mobileads.utils;

import android.util.Log;

import info.brilarix.adcash.mobileads.Adcash;

public class CommonUtils {

	/**
	 * Debug log, written only when Adcash.LOG is on.
	 */
	public static void adcashLog(String tag, String msg) {
		// The caller's prefix, such as "Ad request: ", is the log tag.
		if (Adcash.LOG)
			Log.d(tag, msg);
	}

}
