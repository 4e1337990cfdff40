/*
 * A failed sign-in: the provider's result code, its message and a detail text.
 */
package com.callalin.platform.auth.model;

public class NXPAuthError {
    private final int errorCode;
    private final String errorText;
    private final String errorDetail;

    public NXPAuthError(final int errorCode, final String errorText, final String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
