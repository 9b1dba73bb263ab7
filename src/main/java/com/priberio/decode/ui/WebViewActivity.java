/*
 * Shows one web page whose address comes from the "web_url" intent extra, with a title chosen by
 * Constants.DECODE_TYPE. WebClient keeps every link inside this WebView and cancels loads that hit
 * certificate errors, and ProgressChromeClient drives the progress bar. The back key walks the
 * page history before closing, and onDestroy clears the view's stored data before destroying it.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private final String TAG = "c";
    /**
     * loadPage replaces this with the intent extra, even when that extra is null.
     */
    private String url = "http://www.scan-vendor.example";
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    private ToggleButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_webview_view);
        initViews();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) removes disk-cached files as well as memory ones, and destroy comes
        // last because the view cannot be used after it.
        if (webView != null) {
            webView.clearFormData();
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearSslPreferences();
            webView.clearMatches();
            webView.destroy();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progressbar);
        // The clients are installed before loadPage runs, so the first load already goes through
        // them.
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn)
            this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With history the key goes back one page and is consumed; otherwise the activity
            // finishes and false is returned, as for every other key.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }

    private void loadPage() {
        if (Constants.DECODE_TYPE == 1) {
            titleView.setText(getString(R.string.string_qrcode));
        } else {
            titleView.setText(getString(R.string.string_product_info));
        }
        url = getIntent().getStringExtra("web_url");
        if (url != null && url.length() > 0) {
            if (url.indexOf("http") == -1) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every address, whatever its scheme, is loaded into this same view.
            view.loadUrl(url);
            return true;// 返回true，则由我们自己接管的activity打开
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 证书无效时不加载页面
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // A load that reaches 100 hides the bar; a later load reporting 10 shows it again and
            // sets it to 10.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
