/*
 * Result codes sent to listeners; SUCCESS is 0 and every failure has its own non-zero code.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyErrorCode {
    SUCCESS(0),
    APPLE_AUTH_NOT_SUPPORTED_VERSION(90600),
    APPLE_AUTH_NOT_CONNTECTED(90601),
    APPLE_AUTH_GET_ACCESSTOKEN_FAILED(90602);

    private final int code;

    NXToyErrorCode(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
