package com.tencent.midas.oversea.data.mp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for an item of a Midas promotion rule: the channels it allows ("*" any), its type and its ranks. */
public class APRuleItem {
    public enum PROMO_TYPE {
        PROMO_LIMIT_TIMES, PROMO_UP_TO_CHARGE
    }

    public String mAllowChannel = "";
    PROMO_TYPE mType;
    final ArrayList<APMPRankItemV3> ranks = new ArrayList<APMPRankItemV3>();

    public void parse(JSONObject object) throws JSONException {
        mAllowChannel = object.optString("allow_channel");
        mType = PROMO_TYPE.valueOf(object.getString("type"));
        JSONArray array = object.getJSONArray("rank");
        for (int i = 0; i < array.length(); i++) {
            APMPRankItemV3 rank = new APMPRankItemV3();
            rank.parse(array.getJSONObject(i));
            rank.mType = mType;
            ranks.add(rank);
        }
    }
}
