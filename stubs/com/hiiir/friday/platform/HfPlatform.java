package com.hiiir.friday.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for hiiir's Friday payment platform: buy() opens Friday's checkout page (BuyActivity)
 * for the payment information, answering request code 10001. The page answers unpaid: the
 * player leaves it (cancelled), unless test code sets the private static "paid"; then it answers
 * OK with the order (extra "order_result", an HfPayRes).
 */
public class HfPlatform {
    private static boolean paid;
    private static HfPlatform instance;

    public static synchronized HfPlatform getInstance() {
        if (instance == null) {
            instance = new HfPlatform();
        }
        return instance;
    }

    public void buy(HfPayInfo info, Activity activity) {
        activity.startActivityForResult(new Intent(activity, BuyActivity.class).putExtra("info", info), 10001);
    }

    /** Friday's checkout page. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            HfPayInfo info = (HfPayInfo) getIntent().getSerializableExtra("info");
            if (paid) {
                HfPayRes order = new HfPayRes("HF" + info.custId, info.productId, info.productPrice, info.custId);
                setResult(RESULT_OK, new Intent().putExtra("order_result", order));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
