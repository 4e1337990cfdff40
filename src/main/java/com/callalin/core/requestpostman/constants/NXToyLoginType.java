/*
 * Numeric ids of the sign-in providers.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyLoginType {
    LoginTypeApple(1);

    private final int value;

    NXToyLoginType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
