/*
 * Builds the text that NxDatabase puts into its bulk statements: the id list of an IN ( ) and the
 * value tuples of a multi-row summary insert.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum NxDatabaseQueryUtil {
    INSTANCE;

    /**
     * SQLite accepts at most 500 rows in one VALUES list.
     */
    private static final int MAX_BULK_INSERT_ROWS = 500;

    /**
     * For example [3, 4, 7] gives "3, 4, 7".
     */
    public String createBulkLogIdsQuery(List<Long> logIds) {
        return TextUtils.join(", ", logIds);
    }

    /**
     * Gives "('type', summaryType), ..." strings of at most 500 tuples each, log_type first as the
     * table orders it. The log type is quoted and escaped, since it goes into the SQL as text.
     */
    public List<String> createBulkSummaryInsertQuery(List<NxLogModel> logModels, int summaryType) {
        List<String> queries = new ArrayList<>();
        List<String> tuples = new ArrayList<>();
        for (NxLogModel logModel : logModels) {
            tuples.add("(" + DatabaseUtils.sqlEscapeString(logModel.getLogType()) + ", " + summaryType + ")");
            if (tuples.size() == MAX_BULK_INSERT_ROWS) {
                queries.add(TextUtils.join(", ", tuples));
                tuples.clear();
            }
        }
        if (!tuples.isEmpty()) {
            queries.add(TextUtils.join(", ", tuples));
        }
        return queries;
    }
}
