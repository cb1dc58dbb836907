package com.tencent.midas.oversea.data.channel;

/** Stand-in for a Midas pay channel's data (the channel code reads none of it). */
public class ChannelItem {
}
