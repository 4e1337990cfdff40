/*
 * Stores analytics log entries in a local SQLite database through one shared helper, along with
 * per-batch common info and summary settings. Each log row points by log_key to a log_common_info
 * row that holds a time offset, a time-sync flag and a country name. Reads join the two tables and
 * add that offset to each log's time. connect() must run before any query method, because all of
 * them use the connection it opens, and onConfigure turns journaling and synchronous writes off on
 * every open. Query methods are synchronized on the single instance and turn failures into
 * NxDatabaseException.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.ArrayList;
import java.util.List;

public class NxDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "nxlog";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a lower stored version
     * runs onUpgrade, a higher one runs onDowngrade, and a new file runs onCreate. An old version
     * that matches neither branch in onUpgrade is reported as a successful upgrade with no schema
     * change.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Single shared helper, created on the first getInstance call with a non-null context and
     * reused afterwards; contexts passed in later calls are ignored.
     */
    private static NxDatabase instance;

    //table name
    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    /**
     * Only ever dropped, in removeAllTables; no statement here creates it.
     */
    private static final String TABLE_NAME_FUNNELS = "funnels";
    /**
     * SQLite's internal table that keeps the current AUTOINCREMENT counter for each table name; it
     * is read and written directly around the log table reset in onUpgrade.
     */
    private static final String TABLE_NAME_SQLITE_SEQUENCE = "sqlite_sequence";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";

    //table column name
    private static final String COLUMN_SEQ = "seq";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_TIME_DIFF = "time_diff";
    private static final String COLUMN_LOG_TIME = "log_time";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_COUNTRY_NAME = "country_name";

    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    interface JournalMode {
        String PERSIST = "PERSIST";
        String TRUNCATE = "TRUNCATE";
        String WAL = "WAL";
        String OFF = "OFF";
    }

    //Query
    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";//0~3
    private final String QUERY_PRAGMA_JOURNAL = "PRAGMA journal_mode=";//TRUNCATE, PERSIST, WAL, OFF

    //create table
    private final String QUERY_CREATE_LOG_TABLE =   "CREATE TABLE " + TABLE_NAME_LOG +
            "(" + COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CONTENTS + " TEXT, "
            + COLUMN_LOG_TIME + " INTEGER, "
            + COLUMN_LOG_KEY + " INTEGER, "
            + COLUMN_LOG_TYPE + " TEXT, "
            + COLUMN_IS_NXLOG_TYPE + " INTEGER, "
            + "FOREIGN KEY" + "("+ COLUMN_LOG_KEY +")" + " REFERENCES " + TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY + ")" + ");";
    /**
     * One row per batch of logs. AUTOINCREMENT makes log_key keep increasing and never reuse the
     * key of a deleted row, and time_sync stays 0 until updateTimeDiffAndTimeSync sets it.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO + "("
                                                            + COLUMN_LOG_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                            + COLUMN_TIME_DIFF + " INTEGER, "
                                                            + COLUMN_TIMESYNC + " INTEGER DEFAULT 0, "
                                                            + COLUMN_COUNTRY_NAME + " TEXT" + ")";
    /**
     * Holds any number of (log_type, summary_type) pairs with no key, so the same pair can be
     * stored twice; the table is only ever emptied in full.
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE =  "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO +"("+ COLUMN_LOG_TYPE + " TEXT, " + COLUMN_SUMMARY_TYPE + " INTEGER );";
    /**
     * Read and updated only as rowid 1, so a single row is what matters here.
     */
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO + "(" + COLUMN_SUMMARY_BEGIN_TIME + " INTEGER );";

    //delete table
    private final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS '%s'";

    //select
    private final String QUERY_SELECT_LOG_COMMON_INFO_SEQ = "SELECT " + COLUMN_SEQ + " FROM " + TABLE_NAME_SQLITE_SEQUENCE + " WHERE " + COLUMN_NAME + " = '" + TABLE_NAME_LOG_COMMON_INFO +"'";
    private final String QUERY_SELECT_TIME_DIFF = "SELECT " + COLUMN_TIME_DIFF + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " + COLUMN_LOG_KEY + " = %d ";
    private final String QUERY_SELECT_COUNTRY_NAME = "SELECT " + COLUMN_COUNTRY_NAME + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " + COLUMN_LOG_KEY + " = %d ";
    private final String QUERY_SELECT_COUNT = "SELECT COUNT(log_id) FROM " + TABLE_NAME_LOG;

    /**
     * Smallest log_key here and largest in the next query; with LIMIT 1 each returns at most one
     * row, and none when the table is empty.
     */
    private final String QUERY_SELECT_LOG_KEY = "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";
    private final String QUERY_SELECT_LAST_LOG_KEY = "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " DESC LIMIT 1";
    /**
     * Joins each log to its common info and returns the oldest logs first across all keys; the
     * column order here is the index order that getLogInfo(String) reads.
     */
    private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT = "SELECT " + TABLE_NAME_LOG + "." + COLUMN_LOGID + ", " + TABLE_NAME_LOG + "." + COLUMN_CONTENTS + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TIME + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", " + TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE +
            ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIME_DIFF + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC +", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_COUNTRY_NAME +
            " FROM " + TABLE_NAME_LOG +
            " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON " + TABLE_NAME_LOG +"."+ COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO +"."+COLUMN_LOG_KEY+
            " ORDER BY " +TABLE_NAME_LOG+"."+COLUMN_LOGID+" ASC LIMIT %d ;";
    /**
     * Same columns as the query above, restricted to the logs of one log_key.
     */
    private final String QUERY_SELECT_LOG = "SELECT " + TABLE_NAME_LOG + "." + COLUMN_LOGID + ", " + TABLE_NAME_LOG + "." + COLUMN_CONTENTS + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TIME + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", " + TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE +
            ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIME_DIFF + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC +", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_COUNTRY_NAME +
            " FROM " + TABLE_NAME_LOG +
            " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON " + TABLE_NAME_LOG +"."+ COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO +"."+COLUMN_LOG_KEY+
            " WHERE " + TABLE_NAME_LOG_COMMON_INFO +"."+COLUMN_LOG_KEY+" = %d"+
            " ORDER BY " +TABLE_NAME_LOG+"."+COLUMN_LOGID+" ASC LIMIT %d ;";
    private final String QUERY_SELECT_SUMMARY_INFO = "SELECT " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " FROM " + TABLE_NAME_SUMMARY_INFO;
    /**
     * Always reads rowid 1, so only that row of summary_sub_info is ever seen.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT " + COLUMN_SUMMARY_BEGIN_TIME + " FROM " +  TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1";

    //insert
    private final String QUERY_INSERT_LOG_COMMON_INFO_SEQ = "INSERT INTO " + TABLE_NAME_SQLITE_SEQUENCE + " ("+COLUMN_NAME+", "+COLUMN_SEQ+") VALUES ( '%s', %d );";
    /**
     * Creates a new common info row with only time_diff set; its key comes from AUTOINCREMENT.
     */
    private final String QUERY_INSERT_TIME_DIFF = "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO + " ("+COLUMN_TIME_DIFF+") VALUES ( %d );";
    /**
     * Bound by position as contents, log_time, log_key, log_type, is_nxlog_type, which is the
     * order insertLog builds its argument array in.
     */
    private final String QUERY_INSERT_LOG = "INSERT INTO " + TABLE_NAME_LOG + " ( "+COLUMN_CONTENTS+", "+COLUMN_LOG_TIME+", "+COLUMN_LOG_KEY+", "+COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE +") VALUES ( ?, ?, ?, ?, ? );";
    private final String QUERY_INSERT_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " ( "+ COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE +" ) VALUES ( ?, ? )";
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO + " ( "+ COLUMN_SUMMARY_BEGIN_TIME +" ) VALUES ( %d )";

    /**
     * %s takes one or more whole value tuples and there is no column list, so each tuple must give
     * log_type and then summary_type, in table order.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " VALUES %s;";

    //update
    private final String QUERY_UPDATE_TIME_DIFF_AND_TIMESYNC = "UPDATE " + TABLE_NAME_LOG_COMMON_INFO + " SET " + COLUMN_TIME_DIFF + " = %d, " + COLUMN_TIMESYNC + " = %d " + " WHERE " +COLUMN_LOG_KEY + " = %d" +";";
    private final String QUERY_UPDATE_COUNTRY_NAME = "UPDATE " + TABLE_NAME_LOG_COMMON_INFO + " SET " + COLUMN_COUNTRY_NAME + " = ? " + " WHERE " +COLUMN_LOG_KEY + " = ?" +";";
    /**
     * Changes nothing when rowid 1 is absent, so insertSummaryBeginTime has to have run once
     * before this is useful.
     */
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO + " SET " + COLUMN_SUMMARY_BEGIN_TIME + " = %d WHERE rowid = 1";
    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;

    //delete
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = COLUMN_LOG_KEY + " = %d";
    /**
     * %s is the comma-separated list of log ids that goes inside the IN list.
     */
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = COLUMN_LOGID + " IN ( %s )";

    /**
     * Writable connection opened by connect(). It stays null until then, and every query method
     * below dereferences it.
     */
    private SQLiteDatabase dbConnection = null;

    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns null for a null context even when an instance already exists.
     */
    public static NxDatabase getInstance(Context context) {
        if(context == null) {
            return null;
        }
        if(instance == null) {
            instance = new NxDatabase(context);
        }
        return instance;
    }

    public SQLiteDatabase getConnection() {
        return dbConnection;
    }

    /**
     * getWritableDatabase opens or creates the file, and that is what triggers onConfigure and
     * then onCreate, onUpgrade or onDowngrade. Any failure is logged and rethrown as
     * NxDatabaseException, and dbConnection keeps its previous value.
     */
    public void connect() throws NxDatabaseException {
        try {
            dbConnection = getWritableDatabase();
        } catch (Exception e) {
            NxLogcat.e("DB connection Exception :" + e.toString());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Runs only for a new database file; log_common_info is created before the log table, whose
     * foreign key refers to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        NxLogcat.i("DB tables are created.");
        db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        db.execSQL(QUERY_CREATE_LOG_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    /**
     * Version 5 or older is not migrated and goes straight to a reset; version 6 only gains the
     * country_name column. For example, oldVersion 6 with a successful ALTER sends stage log 32
     * and keeps every row. A failed ALTER, or oldVersion 4, saves the log_common_info counter,
     * drops and recreates log and log_common_info, restores the counter and sends stage log 33.
     * The summary tables are left as they are in every case.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.i("DB Upgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        boolean isUpgradeSuccess = true;

        if (oldVersion <= 5) {
            isUpgradeSuccess = false;//reset Database
        } else if (oldVersion == 6) {
            isUpgradeSuccess = addCountryNameColumn(db);
        }

        if(isUpgradeSuccess) {
            NxInternalStage.getInstance().sendInternalStageLog(32,"The Database Upgrade succeeded.");
        } else {
            // The counter is read before the drop, because dropping log_common_info also removes
            // its sqlite_sequence row; writing it back keeps new log keys above every key used
            // before the reset.
            int logCommonInfoSeq = getLogCommonInfoSeq(db);
            resetLogTable(db);
            insertLogCommonInfoSeq(db,logCommonInfoSeq);
            NxInternalStage.getInstance().sendInternalStageLog(33,"The DB is recreated after removal, due to DB upgrade failure.");
        }

        NxLogcat.i("DB New Version : " +newVersion + ", Upgrade Success : " + isUpgradeSuccess);
    }

    /**
     * Returns 0 when the query fails or finds no row, for example when log_common_info has never
     * had a row. Errors are only logged, so a failure here does not stop the reset that follows in
     * onUpgrade.
     */
    public int getLogCommonInfoSeq(SQLiteDatabase db) {
        int logCommonInfoSeq = 0;
        String sql = QUERY_SELECT_LOG_COMMON_INFO_SEQ;
        try(Cursor cursor = db.rawQuery(sql, null)) {
            // On an empty result the cursor ends up after the last row, which the isAfterLast
            // check catches.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                logCommonInfoSeq = cursor.getInt(0);
            }
        } catch (Exception e) {
            NxLogcat.e("getLogCommonInfoSeq, " + e.toString());
        }
        return logCommonInfoSeq;
    }

    /**
     * Inserts a row instead of updating one, so it expects sqlite_sequence to have no row yet for
     * log_common_info, as is the case right after resetLogTable. Errors are handed to
     * NxExceptionManager and not rethrown.
     */
    public void insertLogCommonInfoSeq(SQLiteDatabase db, int seq) {
        try {
            String sql = String.format(QUERY_INSERT_LOG_COMMON_INFO_SEQ, TABLE_NAME_LOG_COMMON_INFO, seq);
            db.execSQL(sql);
        } catch (Exception e) {
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    /**
     * Drops the log table before log_common_info and recreates both empty, leaving the summary
     * tables untouched. An SQLException is recorded and not rethrown.
     */
    public void resetLogTable(SQLiteDatabase db) {
        try {
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG_COMMON_INFO));

            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);

        } catch (SQLException e) {
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    /**
     * Returns false on any failure, such as the column already existing, and onUpgrade then falls
     * back to a reset. Existing rows get NULL in the new column.
     */
    public boolean addCountryNameColumn(SQLiteDatabase db) {
        try {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE_NAME_LOG_COMMON_INFO, COLUMN_COUNTRY_NAME);
            db.execSQL(sql);

        } catch (Exception e) {
            NxExceptionManager.getInstance().writeException(e);
            return false;
        }

        return true;
    }

    /**
     * Reached when the file's version is above the current one. Everything, including summary
     * data, is dropped and rebuilt through onCreate, and no counter is kept, so log keys start
     * again from 1.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.i("DB downgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        removeAllTables(db);
        onCreate(db);

        NxInternalStage.getInstance().sendInternalStageLog(31,"The Database Downgrade is completed.");
    }

    /**
     * Drops log before log_common_info. Any SQLException is logged and not rethrown, and it ends
     * the remaining drops.
     */
    public void removeAllTables(SQLiteDatabase db) {
        NxLogcat.w("Sqlite All table Remove.");
        try {
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_FUNNELS));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_SUB_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG_COMMON_INFO));

        } catch (SQLException e) {
            NxLogcat.e(e.toString());
        }
    }

    public void setJournalMode(SQLiteDatabase db, String journalMode) {
        String sql = QUERY_PRAGMA_JOURNAL + journalMode;
        try(Cursor cursor = db.rawQuery(sql,null)) {
            cursor.moveToFirst();
        } catch (Exception e) {
            NxLogcat.e(e.getMessage());
        }
    }

    public void setSynchronous(SQLiteDatabase db, int level) {
        if(level < SyncLevel.OFF || level > SyncLevel.EXTRA) {
            NxLogcat.w("Sqlite Sync level Out of range.");
            return ;
        }

        String sql = QUERY_PRAGMA_SYNC + level;
        db.execSQL(sql);
    }

    /**
     * All writes go through these two helpers, which log the failing SQL and rethrow it as
     * NxDatabaseException; this text-only form is for statements whose values were put in with
     * String.format.
     */
    private void executeSqlQuery(String sql) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sql);
        } catch (Exception e) {
            NxLogcat.e("Exception " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Bind arguments are kept apart from the SQL text; this form is used for caller-supplied
     * strings such as log contents, log types and country names.
     */
    private void executeSqlQuery(String sql, Object[] bindArgs) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sql, bindArgs);
        } catch (Exception e) {
            NxLogcat.e("Exception " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Returns an open cursor that the caller owns and closes with try-with-resources. A null
     * dbConnection throws here, and callers convert that like any other failure.
     */
    private Cursor executeSqlQueryForCursor(String sql) throws Exception {
        return dbConnection.rawQuery(sql, null);
    }

    /**
     * Returns 0 when no common info row has this key, which cannot be told apart from a stored
     * offset of 0.
     */
    public synchronized long getTimeDiff(long logKey) throws NxDatabaseException {
        long timeDiff = 0;

        String sql = String.format(QUERY_SELECT_TIME_DIFF, logKey);
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                timeDiff = cursor.getLong(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return timeDiff;

    }

    /**
     * Returns null both when the key is absent and when country_name is NULL, as for rows carried
     * over from version 6 that were never updated.
     */
    public synchronized String getCountryName(long logKey) throws NxDatabaseException {
        String countryName = null;

        String sql = String.format(QUERY_SELECT_COUNTRY_NAME, logKey);
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                countryName = cursor.getString(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return countryName;
    }

    /**
     * Highest log_key, which under AUTOINCREMENT is the most recently inserted common info row;
     * returns 0 when the table is empty.
     */
    public synchronized long getLatestLogKey() throws NxDatabaseException {
        long logKey = 0;

        String sql = QUERY_SELECT_LAST_LOG_KEY;
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                logKey = cursor.getLong(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return logKey;
    }

    /**
     * Lowest log_key still present, which is the oldest remaining batch; returns 0 when the table
     * is empty.
     */
    public synchronized long getOldestLogKey() throws NxDatabaseException {
        long logKey = 0;

        String sql = QUERY_SELECT_LOG_KEY;
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                logKey = cursor.getInt(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return logKey;
    }

    /**
     * Counts every row in the log table regardless of log_key; COUNT always gives one row, holding
     * 0 for an empty table.
     */
    public synchronized int getLogCount() throws NxDatabaseException {
        int count = 0;

        String sql = QUERY_SELECT_COUNT;
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return count;
    }

    /**
     * Each call starts a new common info row, and getLatestLogKey can read the key it received
     * afterwards.
     */
    public synchronized void insertTimeDiff(long timeDiff) throws NxDatabaseException {
        executeSqlQuery(String.format(QUERY_INSERT_TIME_DIFF, timeDiff));
    }

    /**
     * bIsNxinternalLogType is stored as 1 or 0. The row is returned later by the join queries only
     * when its log_key matches an existing common info row.
     */
    public synchronized void insertLog(String contents, long logKey, long logTime, String logType, boolean bIsNxinternalLogType) throws NxDatabaseException {
        executeSqlQuery(QUERY_INSERT_LOG, new Object[]{String.valueOf(contents), logTime, logKey, String.valueOf(logType), bIsNxinternalLogType?1:0});
    }

    /**
     * Overwrites the offset and stores time_sync as 1 or 0 for one batch; a missing key updates
     * nothing and raises no error.
     */
    public synchronized void updateTimeDiffAndTimeSync(long timeDiff, boolean bTimeSync ,long logKey) throws NxDatabaseException {
        executeSqlQuery(String.format(QUERY_UPDATE_TIME_DIFF_AND_TIMESYNC, timeDiff,  bTimeSync? 1:0,logKey));
    }

    /**
     * The name is bound as an argument, so it needs no escaping; a missing key changes nothing.
     */
    public synchronized void updateCountryName(String countryName , long logKey) throws NxDatabaseException {
        executeSqlQuery(QUERY_UPDATE_COUNTRY_NAME, new Object[]{countryName, logKey});
    }

    /**
     * whereClause already has its values written in, so no selection arguments are passed; the
     * result is the number of rows deleted.
     */
    public synchronized int deleteSqlQuery(String tableName, String whereClause) throws NxDatabaseException {
        int ret = 0;
        try{
            ret = dbConnection.delete(tableName, whereClause,null);
        } catch (Exception e) {
            NxLogcat.e("Exception " + e.toString());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return ret;
    }

    /**
     * True only when exactly one row was removed. log_key is the primary key, so 0 means the key
     * was not present. The batch's log rows are not touched here.
     */
    public synchronized boolean deleteLogKey(long logKey) throws NxDatabaseException {
        String whereClause = String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY,logKey);
        int result = deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO, whereClause);
        return result == 1;
    }

    /**
     * Null or empty input returns 0 without touching the database, which keeps an empty IN ( )
     * list from being sent. The list is turned into id text by NxDatabaseQueryUtil.
     */
    public int deleteLog(List<Long> deleteList) throws NxDatabaseException  {
        if(deleteList == null || deleteList.isEmpty()) {
            NxLogcat.w("delete DataList null or empty : " + deleteList);
            return 0;
        }

        String deleteQuery = NxDatabaseQueryUtil.INSTANCE.createBulkLogIdsQuery(deleteList);
        return deleteLog(deleteQuery);
    }

    /**
     * deleteQuery is placed as text inside IN ( ); for example "3, 4, 7" gives log_id IN ( 3, 4, 7
     * ), and the result is the number of log rows removed.
     */
    public int deleteLog(String deleteQuery) throws NxDatabaseException {
        String whereClause = String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID,deleteQuery);
        return deleteSqlQuery(TABLE_NAME_LOG, whereClause);
    }

    /**
     * Adds one pair and keeps the pairs already stored, so repeated calls can store duplicates.
     */
    public synchronized void insertSummaryInfo(String logType, int summaryType) throws NxDatabaseException {
        executeSqlQuery(QUERY_INSERT_SUMMARY_INFO, new Object[]{String.valueOf(logType), summaryType});
    }

    /**
     * Reads columns by index in SELECT order: id, contents, log_time, log_type, is_nxlog_type,
     * time_diff, time_sync, country_name. Returns null when the query yields no rows, but an empty
     * list when every row has null contents, because those rows are skipped.
     */
    private synchronized List<NxLogModel> getLogInfo(String query) throws NxDatabaseException {
        List<NxLogModel> logArray = null;

        try(Cursor cursor = executeSqlQueryForCursor(query)) {
            cursor.moveToFirst();

            if (cursor.getCount() == 0) {
                return logArray;
            }

            logArray = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(0);
                String contents = cursor.getString(1);
                if (contents == null) {
                    cursor.moveToNext();
                    continue;
                }

                long logTime = cursor.getLong(2);

                String logType = cursor.getString(3);
                int nxLogType = cursor.getInt(4);
                long timeDiff = cursor.getLong(5);
                boolean timeSync = cursor.getInt(6) == 1;

                // The stored log_time is shifted by the batch's time_diff; for example, log_time
                // 1000 with time_diff 250 gives 1250 in the model.
                logTime = logTime + timeDiff;
                String countryName = cursor.getString(7);

                NxLogModel logModel = new NxLogModel(
                        id, logType, nxLogType, contents,
                        timeSync, logTime, countryName, null
                );
                logArray.add(logModel);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Unlike the other readers, this path rethrows without logging the query.
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return logArray;
    }

    /**
     * Returns at most limitCount logs of one batch, lowest log_id first.
     */
    public List<NxLogModel> getLogInfo(long logKey, int limitCount) throws NxDatabaseException {
        return getLogInfo(String.format(QUERY_SELECT_LOG, logKey, limitCount));
    }

    /**
     * A limit of 0 or less returns null without querying. Otherwise it returns the oldest logs
     * across all batches; for example, limitCount 50 returns up to 50 rows.
     */
    public List<NxLogModel> getLogInfo(int limitCount) throws NxDatabaseException {
        if(limitCount <= 0) { //Check the input.
            NxLogcat.e("Delete count less than 0.");
            return null;
        }

        return getLogInfo(String.format(QUERY_SELECT_LOG_INFO_WITH_LIMIT, limitCount));
    }

    /**
     * Returns 0 when summary_sub_info has no row 1 yet, the same value as a stored begin time of
     * 0.
     */
    public synchronized long getSummaryBeginTime() throws NxDatabaseException {
        long result = 0L;

        String sql = QUERY_SELECT_SUMMARY_BEGIN_TIME;
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            if(!cursor.isAfterLast()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + sql);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return result;
    }

    public synchronized void updateSummaryBeginTime(long beginTime) throws NxDatabaseException {
       executeSqlQuery(String.format(QUERY_UPDATE_SUMMARY_BEGIN_TIME,beginTime));
    }

    /**
     * Adds a row on every call. On an empty table the first insert gets rowid 1, the row that the
     * read and the update use.
     */
    public synchronized void insertSummaryBeginTime(long beginTime) throws NxDatabaseException {
        executeSqlQuery(String.format(QUERY_INSERT_SUMMARY_BEGIN_TIME,beginTime));
    }

    /**
     * Null or empty input, or no statements back from NxDatabaseQueryUtil, makes this do nothing.
     * Each returned string becomes its own INSERT, run one after another without a shared
     * transaction, so a failure keeps the earlier inserts and skips the rest.
     */
    public synchronized void insertBulkSummaryInfo(List<NxLogModel> backupCommonInfo, int summaryType) throws NxDatabaseException {
        if(backupCommonInfo== null || backupCommonInfo.size()==0) {
            return;
        }

        List<String> bulkSummaryInsertQuery = NxDatabaseQueryUtil.INSTANCE.createBulkSummaryInsertQuery(backupCommonInfo,summaryType);
        if(bulkSummaryInsertQuery == null || bulkSummaryInsertQuery.isEmpty()) {
            return;
        }

        for(int index = 0 ; index < bulkSummaryInsertQuery.size(); index++) {
            String summaryInsertQuery = bulkSummaryInsertQuery.get(index);
            executeSqlQuery(String.format(QUERY_INSERT_BULK_SUMMARY_INFO,summaryInsertQuery));
        }
    }

    /**
     * Returns every stored pair in table order, and an empty list, never null, when the table is
     * empty.
     */
    public synchronized List<NxSummaryModel> selectTotalSummaryInfo() throws NxDatabaseException {
        List<NxSummaryModel> result = new ArrayList<>();

        String sql = QUERY_SELECT_SUMMARY_INFO;
        try(Cursor cursor = executeSqlQueryForCursor(sql)) {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                String logType = cursor.getString(0);
                int summaryType = cursor.getInt(1);
                result.add(new NxSummaryModel(logType, summaryType));
                cursor.moveToNext();
            }

        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.getMessage());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return result;
    }

    /**
     * Removes every summary pair but keeps the table, so insertSummaryInfo works right after.
     */
    public synchronized void deleteTotalSummaryInfo() throws NxDatabaseException {
        try {
            executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);

        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.getMessage());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }
}
