/*
 * Writes info, warning and error messages to the Android log under the single tag NxLog.
 */
package com.callalin.nexonanalyticssdk.util;

import android.util.Log;

public class NxLogcat {
    private static final String TAG = "NxLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
