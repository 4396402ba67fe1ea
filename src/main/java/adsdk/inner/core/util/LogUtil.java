/*
 * Writes debug messages to the Android log under the tag mobiadsdk.
 */
package adsdk.inner.core.util;

import android.util.Log;

public class LogUtil {
    public static void log(String msg) {
        Log.d("mobiadsdk", msg);
    }
}
