/*
 * One stored log as NxDatabase reads it back: its id, type, contents, the batch's time-sync flag
 * and country, and its time already shifted by the batch's time_diff. logKey is the batch's key
 * where the reader knows it, and null otherwise.
 */
package com.callalin.nexonanalyticssdk.storage;

public class NxLogModel {
    private final long id;
    private final String logType;
    private final int nxLogType;
    private final String contents;
    private final boolean timeSync;
    private final long logTime;
    private final String countryName;
    private final Long logKey;

    public NxLogModel(long id, String logType, int nxLogType, String contents,
                      boolean timeSync, long logTime, String countryName, Long logKey) {
        this.id = id;
        this.logType = logType;
        this.nxLogType = nxLogType;
        this.contents = contents;
        this.timeSync = timeSync;
        this.logTime = logTime;
        this.countryName = countryName;
        this.logKey = logKey;
    }

    public long getId() {
        return id;
    }

    public String getLogType() {
        return logType;
    }

    public int getNxLogType() {
        return nxLogType;
    }

    public String getContents() {
        return contents;
    }

    public boolean isTimeSync() {
        return timeSync;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getCountryName() {
        return countryName;
    }

    public Long getLogKey() {
        return logKey;
    }
}
