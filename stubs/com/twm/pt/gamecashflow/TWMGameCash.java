package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Taiwan Mobile's game cash SDK (FunApp), billing the player's phone account. CONTENTS
 * is the game's catalog at Taiwan Mobile (content id to price in TWD): the game's YLD000060 at 30; a
 * content not in it fails with error "002". A payment answers unpaid: the player leaves the page (error
 * "001"), unless test code sets the private static "paid"; then the bill is paid and completes
 * with PAY_SUCCESS. Answers come on the main looper.
 */
public class TWMGameCash {
    private static final Map<String, Integer> CONTENTS = new HashMap<String, Integer>();
    static {
        CONTENTS.put("YLD000060", 30);
    }
    private static boolean paid;
    private static TWMGameCash gameCash;

    public interface GameCashCallback {
        void onError(String errCode, String description);

        void onComplete(BillItem billItem, Result result);
    }

    public TWMGameCash(Context context) {
    }

    public static void setGameCash(TWMGameCash cash) {
        gameCash = cash;
    }

    public static TWMGameCash getGameCash() {
        return gameCash;
    }

    public void setStaging(boolean staging) {
    }

    public void pay(Activity activity, final String contentId, final String extra, final GameCashCallback callback) {
        final Integer price = contentId == null ? null : CONTENTS.get(contentId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (price == null) {
                callback.onError("002", "content not found: " + contentId);
            } else if (!paid) {
                callback.onError("001", "cancelled by the user");
            } else {
                callback.onComplete(new BillItem("twm_subscriber", contentId, price, "TWM" + extra), Result.PAY_SUCCESS);
            }
        });
    }
}
