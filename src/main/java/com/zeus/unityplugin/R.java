package com.zeus.unityplugin;

public final class R {
    /**
     * Utility class
     */
    private R() {

    }
}
