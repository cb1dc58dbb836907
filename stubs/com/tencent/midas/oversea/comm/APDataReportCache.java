package com.tencent.midas.oversea.comm;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Midas' report cache: records that could not be sent are appended to a file, a line each;
 * an upload of lines read from it (ReportFileLoader) is kept in SENT and then finished (ReportFinishObserver).
 */
public class APDataReportCache {
    /** The lines uploaded. */
    public static final List<String> SENT = new ArrayList<String>();
    public File reportFile;
    private List<String> dataList;

    public APDataReportCache(Context context) {
        reportFile = new File(context.getFilesDir(), "TencentUnipayReport");
    }

    public void setDataList(List<String> list) {
        dataList = list;
    }

    public void dataNativeCacheList() {
        try (FileWriter out = new FileWriter(reportFile, true)) {
            for (String line : dataList) {
                out.write(line + "\n");
            }
        } catch (IOException e) {
            APLog.i("APDataReportCache", "cannot cache the report: " + e);
        }
    }

    public void dataThreadReport(ArrayList<String> list) {
        SENT.addAll(list);
        new ReportFinishObserver(this).onFinish();
    }
}
