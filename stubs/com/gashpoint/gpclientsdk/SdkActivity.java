package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Gash payment SDK's page, started for the TOKEN and COID (order id) extras. It
 * answers unpaid: the player leaves it (cancelled), unless test code sets the private static
 * "paid"; then it answers result code 1 with SDKRESULT = {RCODE "0000", COID}.
 */
public class SdkActivity extends Activity {
    private static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            try {
                JSONObject result = new JSONObject().put("RCODE", "0000").put("COID", getIntent().getStringExtra("COID"));
                setResult(1, new Intent().putExtra("SDKRESULT", result.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
