/*
 * Passes debug and error messages unchanged to android.util.Log under the given tag.
 */
package com.lanvotec.util;

import android.util.Log;

/**
 * Log output of the plug-ins.
 */
public class KTLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
