package com.hiiir.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for hiiir Friday's order result: serial number, product id, amount, customer info. */
public class HfPayRes implements Parcelable {
    private final String sn;
    private final String productId;
    private final double amount;
    private final String custId;

    HfPayRes(String sn, String productId, double amount, String custId) {
        this.sn = sn;
        this.productId = productId;
        this.amount = amount;
        this.custId = custId;
    }

    public String getSn() {
        return sn;
    }

    public String getProductId() {
        return productId;
    }

    public double getAmount() {
        return amount;
    }

    public String getCustId() {
        return custId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sn);
        out.writeString(productId);
        out.writeDouble(amount);
        out.writeString(custId);
    }

    public static final Creator<HfPayRes> CREATOR = new Creator<HfPayRes>() {
        @Override
        public HfPayRes createFromParcel(Parcel in) {
            return new HfPayRes(in.readString(), in.readString(), in.readDouble(), in.readString());
        }

        @Override
        public HfPayRes[] newArray(int size) {
            return new HfPayRes[size];
        }
    };
}
