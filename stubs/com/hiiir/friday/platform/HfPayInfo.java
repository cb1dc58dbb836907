package com.hiiir.friday.platform;

import java.io.Serializable;

/** Stand-in for hiiir Friday's payment information: product, price, product id, customer info. */
public class HfPayInfo implements Serializable {
    String productName;
    double productPrice;
    String productId;
    String custId;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }
}
