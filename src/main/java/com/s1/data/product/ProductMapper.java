package com.s1.data.product;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's products as Taiwan Mobile (FunApp) knows them: the asset skynet/products maps each
 * product id to its content id. A product that is not listed has none (null).
 */
public class ProductMapper {
    public String getContentId(Context context, String productId) {
        Properties products = new Properties();
        try {
            InputStream in = context.getAssets().open("skynet/products");
            try {
                products.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        return productId == null ? null : products.getProperty(productId);
    }
}
