/*
 * One place that turns failures into the SDK's exceptions and writes the ones that are not
 * rethrown to the log.
 */
package com.callalin.nexonanalyticssdk.exception;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxExceptionManager {
    private static NxExceptionManager instance;

    public static synchronized NxExceptionManager getInstance() {
        if(instance == null) {
            instance = new NxExceptionManager();
        }
        return instance;
    }

    public NxDatabaseException createNxDatabaseException(Exception e) {
        return new NxDatabaseException(e);
    }

    public void writeException(Exception e) {
        NxLogcat.e(e.toString());
    }
}
