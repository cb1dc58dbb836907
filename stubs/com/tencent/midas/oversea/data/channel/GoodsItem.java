package com.tencent.midas.oversea.data.channel;

/** Stand-in for a Midas goods item: its name and product id. */
public class GoodsItem {
    public String producename;
    public String productid;
}
