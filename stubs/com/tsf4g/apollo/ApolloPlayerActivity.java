/*
 * Stand-in for the Apollo engine's player activity (com.tsf4g.apollo, not served by any registry).
 * The engine's activity hosts the game view and its touch handling; here it is a plain Activity and
 * the touch switch is only logged.
 */
package com.tsf4g.apollo;

import android.app.Activity;
import android.util.Log;

public class ApolloPlayerActivity extends Activity {
    public void SetEnableTouch(boolean enable) {
        Log.i("ApolloPlayerActivity", "SetEnableTouch " + enable);
    }
}
