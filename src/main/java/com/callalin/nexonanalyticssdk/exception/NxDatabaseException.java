/*
 * A failed database operation; the original exception is kept as the cause.
 */
package com.callalin.nexonanalyticssdk.exception;

public class NxDatabaseException extends Exception {
    public NxDatabaseException(Throwable cause) {
        super(cause);
    }
}
