/*
 * One (log_type, summary_type) pair of the summary_info table.
 */
package com.callalin.nexonanalyticssdk.storage;

/**
 * Both values are final and set only in the constructor, so a pair read from summary_info cannot
 * change after it is built.
 */
public class NxSummaryModel {
    private final String logType;
    private final int summaryType;

    public NxSummaryModel(String logType, int summaryType) {
        this.logType = logType;
        this.summaryType = summaryType;
    }

    public String getLogType() {
        return logType;
    }

    public int getSummaryType() {
        return summaryType;
    }
}
