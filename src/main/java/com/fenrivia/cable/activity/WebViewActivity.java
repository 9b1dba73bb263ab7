/*
 * Shows the page named by the "url" extra in a WebView, under the title from the "title" extra.
 * The system back key walks the page history first, while the toolbar back button closes the
 * screen at once.
 */
package com.fenrivia.cable.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;

/**
 * 网页: shows extra "url" (an asset page such as file:////android_asset/yin_si.html, or an http
 * address) under the title extra "title".
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        mWebView = findViewById(R.id.webView);
        // 链接在本页面打开，不跳转浏览器
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes directly, without walking back through the page history the way the system
            // back key does.
            case R.id.back:
                finish();
                break;
        }
    }

    // 返回键先回到上一页
    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page loaded, so a back press there closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
