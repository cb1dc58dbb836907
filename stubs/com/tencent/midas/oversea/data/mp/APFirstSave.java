package com.tencent.midas.oversea.data.mp;

/** Stand-in for Midas' first-save promotion (a bonus on the first charge): rules of the up-to-present form. */
public class APFirstSave extends APUpToPresent {
}
