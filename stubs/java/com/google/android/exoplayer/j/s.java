// Stand-in for the media player library's utilities (com.google.android.exoplayer.j.s), served
// nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.j;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * SDK level, local-file test and user agent.
 */
public class s {
    /**
     * The device's SDK level.
     */
    public static final int a = Build.VERSION.SDK_INT;

    /**
     * Whether uri names a file on the device.
     */
    public static boolean a(Uri uri) {
        String scheme = uri.getScheme();
        return TextUtils.isEmpty(scheme) || "file".equals(scheme);
    }

    /**
     * "applicationName/versionName (Linux;Android release)".
     */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
