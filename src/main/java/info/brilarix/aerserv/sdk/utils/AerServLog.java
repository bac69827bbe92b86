/*
 * Writes debug logs always, unlike CommonUtils.adcashLog, which checks Adcash.LOG.
 */
package info.brilarix.aerserv.sdk.utils;

import android.util.Log;

public class AerServLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
