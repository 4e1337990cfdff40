/*
 * Gives the texts of the string resources, in the application's locale.
 */
package kr.co.callalin.npaccount;

import android.content.Context;

public class NXToyLocaleManager {
    private static NXToyLocaleManager instance;
    /**
     * Holds the application context, never the caller's Activity, so the singleton does not keep
     * an Activity alive.
     */
    private final Context context;

    private NXToyLocaleManager(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore the
     * context they pass.
     */
    public static synchronized NXToyLocaleManager getInstance(final Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager(context);
        }
        return instance;
    }

    public String getString(final int resId) {
        return context.getString(resId);
    }
}
