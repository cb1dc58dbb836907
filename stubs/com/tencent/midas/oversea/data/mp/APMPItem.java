package com.tencent.midas.oversea.data.mp;

import java.util.ArrayList;

/** Stand-in for what Midas shows for a charge of num points: the bonus, its texts and the goods sent. */
public class APMPItem {
    public int num;
    public int sendNum;
    public String sendExt = "";
    public boolean showFirstCharge;
    public boolean showLimit;
    public boolean showUptoCharge;
    public ArrayList<APMPGoodsItem> sendGoodsList;
}
