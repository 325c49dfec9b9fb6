/*
 * Shows an HTML file from the app's assets, named by the FILE_NAME extra, in a WebView under the
 * fixed title 用户协议. The up arrow closes the screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.dorvonix.datacubeper.R;

/**
 * Shows an agreement page that ships with the app, by its file name in the assets.
 */
public class WebShowActivity extends AppCompatActivity {

    /**
     * The extra key shared by actionStart and initBasicData.
     */
    private static final String FILE_NAME = "file_name";

    public static void actionStart(Context context, String fileName) {
        Intent intent = new Intent(context, WebShowActivity.class);
        intent.putExtra(FILE_NAME, fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_show);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("用户协议");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = (WebView) findViewById(R.id.show_web);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra(FILE_NAME));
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
