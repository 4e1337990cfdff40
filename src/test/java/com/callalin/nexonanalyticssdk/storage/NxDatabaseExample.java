/*
 * Runs NxDatabase against Robolectric's application and prints each step, showing how batch keys
 * tie logs to their batch's time shift, sync flag and country.
 */
package com.callalin.nexonanalyticssdk.storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the analytics SDK's part: stores two batches of logs, reads them back, deletes some, and
 * stores and reads summary pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class NxDatabaseExample {
    /**
     * Prints one line per log, with its time already shifted by its batch's time_diff.
     */
    private static void print(List<NxLogModel> logs) {
        for (NxLogModel log : logs) {
            System.out.println("  log " + log.getId() + ": " + log.getContents() + ", type " + log.getLogType()
                    + ", time " + log.getLogTime() + ", synced " + log.isTimeSync() + ", country " + log.getCountryName());
        }
    }

    @Test
    public void run() throws Exception {
        NxDatabase db = NxDatabase.getInstance(RuntimeEnvironment.getApplication());
        // connect comes before any other call; the tests show queries fail with
        // NxDatabaseException until it has run.
        db.connect();

        db.insertTimeDiff(0);
        long first = db.getLatestLogKey();
        db.insertLog("{\"event\":\"login\"}", first, 1000, "login", true);
        db.insertLog("{\"event\":\"stage_clear\"}", first, 2000, "play", false);
        // Set after the logs are stored, yet still applied on read: both logs come back at 1500
        // and 2500 and synced, since the shift is kept per batch and added when read.
        db.updateTimeDiffAndTimeSync(500, true, first);
        db.updateCountryName("KR", first);

        db.insertTimeDiff(-100);
        long second = db.getLatestLogKey();
        // This batch's diff of -100 gives the logout a read time of 2900.
        db.insertLog("{\"event\":\"logout\"}", second, 3000, "logout", false);

        System.out.println("batches " + db.getOldestLogKey() + " to " + db.getLatestLogKey() + ", logs: " + db.getLogCount());
        List<NxLogModel> logs = db.getLogInfo(10);
        print(logs);
        System.out.println("batch " + second + ":");
        print(db.getLogInfo(second, 10));

        // deleteLog returns the number of rows it removed, here 2, leaving one log.
        System.out.println("deleted " + db.deleteLog(Arrays.asList(logs.get(0).getId(), logs.get(1).getId())) + ", logs left: " + db.getLogCount());

        // Uses the models read before the delete, so all three log types are stored with summary
        // type 1.
        db.insertBulkSummaryInfo(logs, 1);
        for (NxSummaryModel summary : db.selectTotalSummaryInfo()) {
            System.out.println("  summary: " + summary.getLogType() + " / " + summary.getSummaryType());
        }
    }
}
