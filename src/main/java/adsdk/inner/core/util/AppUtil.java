/*
 * Returns the package name of the given context's app.
 */
package adsdk.inner.core.util;

import android.content.Context;

public class AppUtil {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
