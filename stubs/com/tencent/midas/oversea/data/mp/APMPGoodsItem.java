package com.tencent.midas.oversea.data.mp;

/** Stand-in for goods a Midas promotion sends: name and number. */
public class APMPGoodsItem {
    public String name;
    public String num;
}
