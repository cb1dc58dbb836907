package com.tencent.midas.oversea.network.response;

/** Stand-in for the offer query's answer from Midas' new CGI: the same offer fields. */
public class OfferQueryAnsNewCgi extends OfferQueryAnsLegacy {
    public OfferQueryAnsNewCgi(String httpReqKey, int resultCode, String resultMessage) {
        super(httpReqKey, resultCode, resultMessage);
    }
}
