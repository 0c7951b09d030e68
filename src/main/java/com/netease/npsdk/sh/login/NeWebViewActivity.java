package com.netease.npsdk.sh.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page of the portal (register, reset password, help, account management, real name,
 * agreement, privacy) given as the extra "url"; the extras "type", "template" and "bind" go to the
 * page as query parameters. The page talks back through BoltrendJSAPI, its JavaScript object
 * "BoltrendJSAPI".
 */
public class NeWebViewActivity extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The object is added before loadUrl, so it is present when the page's scripts first run.
        webView.addJavascriptInterface(new BoltrendJSAPI(this), "BoltrendJSAPI");
        setContentView(webView);
        // The "url" extra is required, because Uri.parse throws on null.
        Uri.Builder url = Uri.parse(getIntent().getStringExtra("url")).buildUpon();
        if (getIntent().hasExtra("type")) {
            url.appendQueryParameter("type", getIntent().getStringExtra("type"));
        }
        for (String key : new String[] {"template", "bind"}) {
            if (getIntent().hasExtra(key)) {
                // These must be put as int extras; one of another type is present but reads as 0.
                url.appendQueryParameter(key, String.valueOf(getIntent().getIntExtra(key, 0)));
            }
        }
        webView.loadUrl(url.build().toString());
    }
}
