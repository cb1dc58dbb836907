package com.tencent.midas.oversea.comm;

/** Stand-in for Midas' app settings: whether requests go to the new CGI (Midas sets it at init). */
public class APAppDataInterface {
    private static APAppDataInterface instance;
    private boolean newCGI = true;

    public static APAppDataInterface singleton() {
        if (instance == null) {
            instance = new APAppDataInterface();
        }
        return instance;
    }

    public boolean isNewCGI() {
        return newCGI;
    }

    public void setNewCGI(boolean newCGI) {
        this.newCGI = newCGI;
    }
}
