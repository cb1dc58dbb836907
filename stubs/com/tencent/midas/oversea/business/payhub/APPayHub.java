package com.tencent.midas.oversea.business.payhub;

import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/** Stand-in for Midas' pay hub: the offer the offer query answered, with its goods. */
public class APPayHub {
    /** The channels that take promotion codes (Midas fills it). */
    public static Collection<String> mPromoCodeChannel = new HashSet<String>();
    public String offer_name;
    public String rate;
    public String unit;
    public String count;
    public String countryCode;
    public List<GoodsItem> goods;

    public void handleData(List<ChannelItem> channelData, List<GoodsItem> goodsData) {
        goods = goodsData;
    }
}
