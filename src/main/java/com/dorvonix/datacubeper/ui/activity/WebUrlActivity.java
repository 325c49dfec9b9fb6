/*
 * Shows any URL from the intent in a WebView, with the title also from the intent. JavaScript is
 * turned on, and a plain WebViewClient keeps link navigation inside the view. The up arrow closes
 * the screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvonix.datacubeper.R;

/**
 * Shows a web page under the given title; links open in the same view.
 */
public class WebUrlActivity extends AppCompatActivity {

    /**
     * Extra keys shared by actionStart and initBasicData.
     */
    private static final String TITLE = "title", URL = "url";

    public static void actionStart(Context context, String title, String url) {
        Intent intent = new Intent(context, WebUrlActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_show);
        initBasicData();
    }

    private void initBasicData() {
        // The title comes only from the intent; a missing extra gives a null title.
        setTitle(getIntent().getStringExtra(TITLE));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = (WebView) findViewById(R.id.show_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a clicked link would be handed to another app; with this
        // default client the WebView loads it itself.
        webView.setWebViewClient(new WebViewClient());
        // The settings and client are applied before loading, so the first page already has
        // JavaScript and in-view navigation.
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
