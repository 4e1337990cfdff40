/*
 * Reports the SDK's internal stages, such as the outcome of a database upgrade, with their code
 * and message. It writes only to the log, since it is called while the database is being opened.
 */
package com.callalin.nexonanalyticssdk.feature.stage;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxInternalStage {
    private static NxInternalStage instance;

    public static synchronized NxInternalStage getInstance() {
        if(instance == null) {
            instance = new NxInternalStage();
        }
        return instance;
    }

    public void sendInternalStageLog(int stageCode, String message) {
        NxLogcat.i("Internal stage " + stageCode + " : " + message);
    }
}
