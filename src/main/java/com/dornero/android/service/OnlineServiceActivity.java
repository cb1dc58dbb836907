/*
 * Shows the service page full screen in a WebView, with the cached user id passed as the userid
 * query parameter.
 */
package com.dornero.android.service;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;

/** The customer-service screen: the platform server's service page (sns/onlineService) for the player. */
public class OnlineServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        // A plain WebViewClient keeps links that are followed inside this WebView rather than
        // handing them to a browser.
        page.setWebViewClient(new WebViewClient());
        setContentView(page);
        // String.valueOf turns a null cached value into the text "null", so the page loads even
        // then, and appendQueryParameter encodes the value.
        page.loadUrl(Uri.parse(SkynetConfig.SKYNET_FEED_URL + "sns/onlineService").buildUpon()
                .appendQueryParameter("userid", String.valueOf(SkynetCache.get().get("userid"))).toString());
    }
}
