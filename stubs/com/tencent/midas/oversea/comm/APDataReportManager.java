package com.tencent.midas.oversea.comm;

import java.util.ArrayList;

/** Stand-in for Midas' data report: the records not sent yet, one line each, and the id of the data sent. */
public class APDataReportManager {
    private static APDataReportManager instance;
    public ArrayList<String> dataReport = new ArrayList<String>();
    public int dataId;

    public static APDataReportManager getInstance() {
        if (instance == null) {
            instance = new APDataReportManager();
        }
        return instance;
    }

    public void insertData(String name, int code, String info, String extra, String result) {
        dataReport.add(name + "|" + code + "|" + info + "|" + extra + "|" + result);
    }

    public void clearData() {
        dataReport.clear();
    }

    /** The data sent is done with: the next report has the next id. */
    public void saveDataId() {
        dataId++;
    }
}
