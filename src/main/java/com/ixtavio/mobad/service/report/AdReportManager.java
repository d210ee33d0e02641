/*
 * Turns ad events into single log lines under the tag AdReport, through one shared instance. Each
 * public method builds its own trailing fields and hands them to report, which puts the event,
 * posId and channel in front.
 */
package com.ixtavio.mobad.service.report;

import com.ixtavio.cmn.an.logan.LogTool;

/**
 * The ad report service of the adapters: each report is written to the log as one line naming
 * the event and its fields, such as "click posId=p1 channel=gdt type=1 target= first=true".
 */
public final class AdReportManager {
    public static final String TAG = "AdReport";
    /**
     * Created as soon as the class loads, so getInstance needs no lock.
     */
    private static final AdReportManager INSTANCE = new AdReportManager();

    private AdReportManager() {
    }

    public static AdReportManager getInstance() {
        return INSTANCE;
    }

    public void reportLoadSuccess(String posId, String channel, String requestId, long costMillis) {
        report("loadSuccess", posId, channel, " requestId=" + requestId + " cost=" + costMillis);
    }

    public void reportLoadFail(String posId, String channel, String requestId, int code, long costMillis) {
        // For example, posId p1, channel gdt, requestId r7, code 10003 and 250 ms log "loadFail
        // posId=p1 channel=gdt requestId=r7 code=10003 cost=250".
        report("loadFail", posId, channel, " requestId=" + requestId + " code=" + code + " cost=" + costMillis);
    }

    public void reportExpose(String posId, String channel, boolean first) {
        report("expose", posId, channel, " first=" + first);
    }

    public void reportShow(String posId, String channel, boolean first) {
        report("show", posId, channel, " first=" + first);
    }

    public void reportClick(String posId, String channel, String type, String target, boolean first) {
        report("click", posId, channel, " type=" + type + " target=" + target + " first=" + first);
    }

    public void reportClose(String posId, String channel) {
        report("close", posId, channel, "");
    }

    public void reportSkip(String posId, String channel) {
        report("skip", posId, channel, "");
    }

    public void reportDislike(String posId, String channel) {
        report("dislike", posId, channel, "");
    }

    /**
     * Each fields string either starts with a space or is empty, so it joins straight after the
     * channel value. Null arguments show up as the text null through string concatenation.
     */
    private void report(String event, String posId, String channel, String fields) {
        LogTool.log(TAG, event + " posId=" + posId + " channel=" + channel + fields);
    }
}
