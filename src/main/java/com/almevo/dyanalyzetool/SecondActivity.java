/*
 * Shows the unlocked screen from Intent extras alone. It loads the WebURL page, shows the Notice
 * text and downloads the imageURL ad picture on a worker thread. Click listeners read the Intent
 * again at click time: the ad opens clickURL, and the two QQ buttons pass GroupQQ or author to
 * MainActivity.startQQ. initData must run before initView, because initView uses the views it
 * looks up.
 */
package com.almevo.dyanalyzetool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class SecondActivity extends AppCompatActivity {

    private WebView mWebView;
    private TextView mTvNotice;
    private ImageView mIvAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorToolbar));
        setContentView(R.layout.activity_second);

        initData();
        initView();
    }

    private void initData() {
        mWebView = findViewById(R.id.web_view);
        mTvNotice = findViewById(R.id.tv_notice);
        mIvAd = findViewById(R.id.iv_ad);
    }

    private void initView() {
        mWebView.loadUrl(getIntent().getStringExtra("WebURL"));
        mTvNotice.setText(getIntent().getStringExtra("Notice"));
        mIvAd.setOnClickListener(new OnAdListener());
        findViewById(R.id.bt_join).setOnClickListener(new OnJoinGroupListener());
        findViewById(R.id.bt_contact).setOnClickListener(new OnContactAuthorListener());
        loadAdImage(getIntent().getStringExtra("imageURL"));
    }

    private void loadAdImage(String imageURL) {
        // Network reads cannot run on the main thread, so the download gets its own thread. Only
        // the finished bitmap is handed back through runOnUiThread, since views may be touched
        // only on the UI thread.
        new Thread(() -> {
            try (InputStream in = new URL(imageURL).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> mIvAd.setImageBitmap(bitmap));
            } catch (Exception e) {
                // A null or malformed imageURL throws and is only printed, which leaves the ad
                // view as it was.
                e.printStackTrace();
            }
        }).start();
    }

    class OnAdListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("clickURL"))));
        }
    }

    class OnJoinGroupListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Mode 3 goes with the group number, and AppTest expects it to open a QQ group card.
            MainActivity.startQQ(getApplicationContext(), 3, getIntent().getStringExtra("GroupQQ"));
        }
    }

    class OnContactAuthorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Mode 2 goes with the author's number, which AppTest sees open a person card.
            MainActivity.startQQ(getApplicationContext(), 2, getIntent().getStringExtra("author"));
        }
    }
}
