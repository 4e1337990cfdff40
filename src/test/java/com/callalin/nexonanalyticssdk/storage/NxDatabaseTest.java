/*
 * Checks NxDatabase under Robolectric: that queries need connect first, how batch keys in
 * log_common_info carry time diff, sync flag and country to their logs, how reads and deletes
 * treat limits and empty input, how summary pairs and the begin time are kept, and what connect
 * does to a file written at an older or newer schema version. The version tests write that file
 * themselves before connecting.
 */
package com.callalin.nexonanalyticssdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NxDatabaseTest {
    private Context context;
    private NxDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests, while each test has its own files.
        ReflectionHelpers.setStaticField(NxDatabase.class, "instance", null);
        db = NxDatabase.getInstance(context);
    }

    @Test
    public void connectCreatesTheFileAndItsTablesAndQueriesBeforeItFail() throws Exception {
        // Both a read and a write fail with NxDatabaseException while there is no connection.
        assertThrows(NxDatabaseException.class, () -> db.getLogCount());
        assertThrows(NxDatabaseException.class, () -> db.insertTimeDiff(0));

        db.connect();
        assertTrue(context.getDatabasePath(NxDatabase.DATABASE_NAME).exists());
        List<String> tables = new ArrayList<>();
        // Reads the table list straight from sqlite_master through the raw connection, so the
        // check does not rest on NxDatabase's own queries.
        try (Cursor cursor = db.getConnection().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertTrue(tables.containsAll(Arrays.asList("log", "log_common_info", "summary_info", "summary_sub_info")));
        assertEquals(0, db.getLogCount());
    }

    @Test
    public void batchesKeepTheirTimeDiffSyncAndCountry() throws Exception {
        db.connect();
        // With no batch stored, the latest key reads 0.
        assertEquals(0, db.getLatestLogKey());
        db.insertTimeDiff(100);
        db.insertTimeDiff(200);
        // Keys come from AUTOINCREMENT, so the two batches are 1 and 2 and the older one has the
        // smaller key.
        assertEquals(2, db.getLatestLogKey());
        assertEquals(1, db.getOldestLogKey());
        assertEquals(200, db.getTimeDiff(2));

        // Replaces the diff given at insert time, 200, with 300.
        db.updateTimeDiffAndTimeSync(300, true, 2);
        db.updateCountryName("KR", 2);
        assertEquals(300, db.getTimeDiff(2));
        assertEquals("KR", db.getCountryName(2));

        // deleteLogKey tells whether a row went: true the first time, false once key 1 is gone.
        assertTrue(db.deleteLogKey(1));
        assertFalse(db.deleteLogKey(1));
        // With key 1 gone the oldest key moves up to 2.
        assertEquals(2, db.getOldestLogKey());
        // A missing key reads as 0 and null.
        assertEquals(0, db.getTimeDiff(1));
        assertNull(db.getCountryName(1));
    }

    @Test
    public void logsComeBackOldestFirstWithTheirBatchsShiftedTime() throws Exception {
        db.connect();
        db.insertTimeDiff(250);
        // Batch 1 gets diff 250, sync on and country KR before its logs are written.
        db.updateTimeDiffAndTimeSync(250, true, 1);
        db.updateCountryName("KR", 1);
        // The last argument comes back as getNxLogType: true reads as 1 in the check below.
        db.insertLog("first", 1, 1000, "login", true);
        db.insertLog("second", 1, 2000, "play", false);
        db.insertTimeDiff(0);
        db.insertLog("third", 2, 3000, "logout", false);
        assertEquals(3, db.getLogCount());

        // A limit of 2 returns the two oldest logs, both from batch 1, in insert order.
        List<NxLogModel> logs = db.getLogInfo(2);
        assertEquals(2, logs.size());
        NxLogModel first = logs.get(0);
        assertEquals("first", first.getContents());
        assertEquals("login", first.getLogType());
        assertEquals(1, first.getNxLogType());
        // Stored time 1000 plus batch 1's diff 250 gives 1250.
        assertEquals(1250, first.getLogTime());
        assertTrue(first.isTimeSync());
        assertEquals("KR", first.getCountryName());

        // Reads only batch 2; its diff 0 leaves 3000 unchanged, and its sync flag was never set,
        // so it reads false.
        List<NxLogModel> secondBatch = db.getLogInfo(2L, 10);
        assertEquals(1, secondBatch.size());
        assertEquals(3000, secondBatch.get(0).getLogTime());
        assertFalse(secondBatch.get(0).isTimeSync());

        // The list form deletes by id and returns the count removed, here the first and third
        // logs.
        assertEquals(2, db.deleteLog(Arrays.asList(first.getId(), secondBatch.get(0).getId())));
        // The string form takes one id as text and removes the remaining log.
        assertEquals(1, db.deleteLog(String.valueOf(logs.get(1).getId())));
        assertEquals(0, db.getLogCount());
    }

    @Test
    public void logReadsAndDeletesHandleEmptyInput() throws Exception {
        db.connect();
        db.insertTimeDiff(0);
        // With no logs stored a read gives null rather than an empty list, at limit 10 and at
        // limit 0.
        assertNull(db.getLogInfo(10));
        assertNull(db.getLogInfo(0));

        db.insertLog("kept", 1, 1, "t", false);
        // An empty id list deletes nothing and returns 0.
        assertEquals(0, db.deleteLog(Collections.emptyList()));
        assertEquals(1, db.getLogCount());

        // Rows with null contents are skipped: a read of only such rows is empty, not null.
        db.deleteLog(String.valueOf(db.getLogInfo(1).get(0).getId()));
        // Writes a row with NULL contents straight through the raw connection, outside insertLog.
        db.getConnection().execSQL("INSERT INTO log (contents, log_time, log_key, log_type, is_nxlog_type) VALUES (NULL, 1, 1, 't', 0)");
        assertTrue(db.getLogInfo(10).isEmpty());
    }

    @Test
    public void summaryPairsAndBeginTimeAreStoredAndCleared() throws Exception {
        db.connect();
        // This single pair goes in first, so it is row 0 of the read below.
        db.insertSummaryInfo("login", 1);
        // More pairs than one INSERT takes, and a log type holding a quote.
        List<NxLogModel> logs = new ArrayList<>();
        // NxDatabaseQueryUtil splits these 501 tuples into one string of 500 and one of 1; index 0
        // carries the quote, which sqlEscapeString doubles inside the SQL text.
        for (int i = 0; i < 501; i++) {
            logs.add(new NxLogModel(i, i == 0 ? "it's" : "play", 0, "c", false, 0, null, null));
        }
        db.insertBulkSummaryInfo(logs, 2);

        // Rows come back in insert order: 1 single pair plus 501 bulk pairs gives 502, with the
        // quoted type intact at index 1 and the last bulk row at 501.
        List<NxSummaryModel> summary = db.selectTotalSummaryInfo();
        assertEquals(502, summary.size());
        assertEquals("login", summary.get(0).getLogType());
        assertEquals(1, summary.get(0).getSummaryType());
        assertEquals("it's", summary.get(1).getLogType());
        assertEquals(2, summary.get(501).getSummaryType());

        // Clears every pair; the begin time is checked on its own below.
        db.deleteTotalSummaryInfo();
        assertTrue(db.selectTotalSummaryInfo().isEmpty());

        // With no begin time stored the read gives 0; insertSummaryBeginTime creates the value and
        // updateSummaryBeginTime replaces it.
        assertEquals(0, db.getSummaryBeginTime());
        db.insertSummaryBeginTime(1000);
        assertEquals(1000, db.getSummaryBeginTime());
        db.updateSummaryBeginTime(2000);
        assertEquals(2000, db.getSummaryBeginTime());
    }

    /**
     * Writes a file of another version, in the schema that had no country_name, with three batches
     * and one log in the third, then opens it through NxDatabase.
     */
    private void openFileOfVersion(int version) throws Exception {
        // Opens the file name NxDatabase uses through the platform API, so NxDatabase finds it
        // already versioned when it connects.
        SQLiteDatabase file = context.openOrCreateDatabase(NxDatabase.DATABASE_NAME, Context.MODE_PRIVATE, null);
        file.execSQL("CREATE TABLE log_common_info(log_key INTEGER PRIMARY KEY AUTOINCREMENT, time_diff INTEGER, time_sync INTEGER DEFAULT 0)");
        file.execSQL("CREATE TABLE log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, log_time INTEGER, log_key INTEGER, log_type TEXT, is_nxlog_type INTEGER)");
        file.execSQL("CREATE TABLE summary_info(log_type TEXT, summary_type INTEGER)");
        file.execSQL("CREATE TABLE summary_sub_info(summary_begin_time INTEGER)");
        // Three batches with diffs 5, 6 and 7 get keys 1 to 3 and bring the AUTOINCREMENT counter
        // to 3.
        file.execSQL("INSERT INTO log_common_info (time_diff) VALUES (5), (6), (7)");
        // The one log sits in batch 3, so if kept it reads back at 100 + 7 = 107.
        file.execSQL("INSERT INTO log (contents, log_time, log_key, log_type, is_nxlog_type) VALUES ('old', 100, 3, 't', 0)");
        // The version stored in the file decides which path connect takes when it opens it.
        file.setVersion(version);
        // Closed so that NxDatabase opens the file itself.
        file.close();
        // Clears earlier log lines so stageLogged sees only what this connect writes.
        ShadowLog.clear();
        db.connect();
    }

    private boolean stageLogged(int stage) {
        // Matches NxInternalStage's "Internal stage N : message" line; the space after the number
        // keeps, for example, stage 3 from matching stage 31.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("stage " + stage + " "));
    }

    @Test
    public void version6GainsCountryNameAndKeepsItsRows() throws Exception {
        openFileOfVersion(6);
        // Version 6 takes the path reported as stage 32.
        assertTrue(stageLogged(32));
        List<NxLogModel> logs = db.getLogInfo(10);
        assertEquals(1, logs.size());
        // The row survives the upgrade: 100 plus batch 3's diff 7.
        assertEquals(107, logs.get(0).getLogTime());
        // country_name starts empty, so the old batch reads null until it is set.
        assertNull(logs.get(0).getCountryName());
        // Writing the new column on an old key shows it exists after the upgrade.
        db.updateCountryName("JP", 3);
        assertEquals("JP", db.getCountryName(3));
    }

    @Test
    public void version5ResetsTheLogTablesAndKeepsTheKeyCounter() throws Exception {
        openFileOfVersion(5);
        // Version 5 is reported as stage 33 and leaves no logs and no batches.
        assertTrue(stageLogged(33));
        assertEquals(0, db.getLogCount());
        assertEquals(0, db.getLatestLogKey());
        db.insertTimeDiff(0);
        // The next batch is 4, not 1: the log tables are emptied but the AUTOINCREMENT counter of
        // 3 from the old file still holds.
        assertEquals(4, db.getLatestLogKey());
        db.updateCountryName("KR", 4);
        assertEquals("KR", db.getCountryName(4));
    }

    @Test
    public void aNewerVersionIsDroppedAndRebuilt() throws Exception {
        openFileOfVersion(8);
        // A version above NxDatabase's own is reported as stage 31.
        assertTrue(stageLogged(31));
        assertEquals(0, db.getLogCount());
        db.insertTimeDiff(0);
        // Key 1 again shows the rebuilt file starts a fresh key counter, unlike the version 5
        // path.
        assertEquals(1, db.getLatestLogKey());
        // The rebuilt summary_sub_info accepts and returns a begin time.
        db.insertSummaryBeginTime(10);
        assertEquals(10, db.getSummaryBeginTime());
    }
}
