package com.lanvotec.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the plug-ins ask of the app they run in and of the device.
 */
public class SysUtils {

    /**
     * @return the meta-data value as text (a numeric value arrives as a number), null when absent
     */
    public static String getMetaData(Context context, String key) {
        // Bundle.getString would give null for a numeric value. Using get and valueOf turns an
        // integer 1234 into "1234".
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            KTLog.e("SysUtils", "getMetaData NameNotFoundException: " + context.getPackageName());
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, or no connectivity service, gives false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * @return whether the activity of that class name is declared in the app's manifest
     */
    public static boolean checkActivity(Context context, String className) {
        ActivityInfo[] activities = packageInfo(context, PackageManager.GET_ACTIVITIES).activities;
        if (activities != null) {
            for (ActivityInfo activity : activities) {
                // Exact match on the fully qualified class name that the package manager reports.
                if (activity.name.equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the permissions that the app's manifest does not request
     */
    public static List<String> checkPerssion(Context context, String[] permissions) {
        String[] requested = packageInfo(context, PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Read from the manifest's requested list. When nothing is requested, every permission
        // given counts as missing.
        List<String> granted = requested == null ? new ArrayList<String>() : Arrays.asList(requested);
        List<String> missing = new ArrayList<String>();
        // permissions must not be null. Order is kept, and a duplicate that is missing is listed
        // twice.
        for (String permission : permissions) {
            if (!granted.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
