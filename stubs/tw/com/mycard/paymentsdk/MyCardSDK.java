package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Stand-in for the MyCard payment SDK: it opens MyCard's payment page (PayActivity) for the auth
 * code, answering request code 9999. The page answers unpaid: the player leaves it (cancelled),
 * unless test code sets the private static "paid"; then the trade is paid and the page answers
 * OK with Config.PaySDK_Result = {returnCode "1", payResult "3", ...}.
 */
public class MyCardSDK {
    private static boolean paid;
    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandboxMode, String authCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("AuthCode", authCode)
                .putExtra("sandboxMode", sandboxMode), 9999);
    }

    /** MyCard's payment page for one auth code. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (paid) {
                try {
                    JSONObject result = new JSONObject().put("returnCode", "1").put("payResult", "3")
                            .put("returnMsg", "交易成功").put("AuthCode", getIntent().getStringExtra("AuthCode"));
                    setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
