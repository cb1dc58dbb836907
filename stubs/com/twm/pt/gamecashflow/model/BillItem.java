package com.twm.pt.gamecashflow.model;

/** Stand-in for Taiwan Mobile game cash's bill of a paid content: billed to the phone account, in full. */
public class BillItem {
    private final String userId;
    private final String contentId;
    private final int price;
    private final String transNo;

    public BillItem(String userId, String contentId, int price, String transNo) {
        this.userId = userId;
        this.contentId = contentId;
        this.price = price;
        this.transNo = transNo;
    }

    public String getUserId() {
        return userId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getContentPrice() {
        return price;
    }

    public int getPaidPrice() {
        return price;
    }

    public String getTrans_no() {
        return transNo;
    }

    public String getPayType() {
        return "telecom";
    }

    public String getStatus() {
        return "paid";
    }
}
