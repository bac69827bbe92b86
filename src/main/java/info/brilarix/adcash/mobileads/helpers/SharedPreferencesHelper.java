/*
 * Every caller with any Context of the app reaches the same private SharedPreferences file,
 * because the name PREFERENCES_NAME is fixed.
 */
package info.brilarix.adcash.mobileads.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	public static final String PREFERENCES_NAME = "info.brilarix.adcash.mobileads";

	/**
	 * The library's own private preferences.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

}
