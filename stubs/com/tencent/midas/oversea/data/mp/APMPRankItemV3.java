package com.tencent.midas.oversea.data.mp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for a rank of a Midas promotion: from "point" points up it sends "send" more, a text and goods. */
public class APMPRankItemV3 {
    int point;
    int send;
    public String sendExt = "";
    public APRuleItem.PROMO_TYPE mType;
    public ArrayList<APMPGoodsItem> sendGoodsList = new ArrayList<APMPGoodsItem>();

    public int getSendNum(int point) {
        return point >= this.point ? send : 0;
    }

    void parse(JSONObject object) throws JSONException {
        point = object.getInt("point");
        send = object.optInt("send");
        sendExt = object.optString("send_ext");
        JSONArray goods = object.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            APMPGoodsItem item = new APMPGoodsItem();
            item.name = goods.getJSONObject(i).getString("name");
            item.num = goods.getJSONObject(i).getString("num");
            sendGoodsList.add(item);
        }
    }
}
