package com.tencent.midas.oversea.business.payhub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import org.json.JSONObject;

/**
 * Stand-in for Midas' base pay channel: init keeps the context, the goods and the current pay screen's
 * handler (UIHandler); pay takes the bill number from Midas' order answer.
 */
public class APBasePayChannel {
    protected Context mContext;
    protected GoodsItem mGoodsItem;
    protected String mBillNo;
    protected Handler UIHandler;

    public void init(Context context, ChannelItem channelItem, GoodsItem goodsItem, String rate, String extra) {
        mContext = context;
        mGoodsItem = goodsItem;
        UIHandler = APPayMananger.singleton().getCurHandler();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void pay(Activity act, JSONObject respJson) {
        mBillNo = respJson.optString("billno");
    }

    protected boolean needShowSucc() {
        return true;
    }
}
