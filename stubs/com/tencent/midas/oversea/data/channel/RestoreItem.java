package com.tencent.midas.oversea.data.channel;

import com.tencent.midas.oversea.business.payhub.APBaseRestore;

/** Stand-in for a channel to restore (re-provide) in Midas' series, with its restore. */
public class RestoreItem {
    public String channel;
    public APBaseRestore restore;
}
