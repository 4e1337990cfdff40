/*
 * Debug log of the sign-in code, written to the Android log.
 */
package com.callalin.core.toylog;

import android.util.Log;

public class ToyLog {
    private static final String TAG = "ToyLog";

    public static void d(final String msg) {
        Log.d(TAG, msg);
    }
}
