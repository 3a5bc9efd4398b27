/*
 * Shows the game in a full-screen WebView with JavaScript enabled that loads Constant.gameLink,
 * and locks landscape only when Constant.screen is exactly "landscape".
 */
package com.syvivik.wildspike.wormszone.zone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivik.wildspike.wormszone.zone.Utils.Constant;

public class GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other value leaves the requested orientation unspecified.
        if (Constant.screen.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(Constant.gameLink);
    }
}
