package com.tencent.midas.oversea.network.response;

import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the offer query's answer from Midas' legacy CGI: the offer with its channels and goods. */
public class OfferQueryAnsLegacy extends APBaseHttpAns {
    public String offerName;
    public String rate;
    public String unit;
    public String count;
    public String countryCode;
    public List<ChannelItem> channelData = new ArrayList<ChannelItem>();
    public List<GoodsItem> goodsData = new ArrayList<GoodsItem>();

    public OfferQueryAnsLegacy(String httpReqKey, int resultCode, String resultMessage) {
        super(httpReqKey, resultCode, resultMessage);
    }

    public String getOfferName() {
        return offerName;
    }

    public String getRate() {
        return rate;
    }

    public String getUnit() {
        return unit;
    }

    public String getCount() {
        return count;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<ChannelItem> getChannelData() {
        return channelData;
    }

    public List<GoodsItem> getGoodsData() {
        return goodsData;
    }
}
