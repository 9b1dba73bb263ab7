package com.priberio.decode.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's result screens: WebViewActivity (web_url) and QrResultActivity (qr_content). */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    private static <T extends Activity> T open(Class<T> screen, String key, String value) {
        // setup() runs create, start and resume, so the views can be queried at once.
        return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loaded(Activity activity) {
        // The shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webPageAndQrTextShowAndGoBack() {
        // DECODE_TYPE 0 gives the product title checked below.
        Constants.DECODE_TYPE = 0;
        WebViewActivity web = open(WebViewActivity.class, "web_url", "www.scan-vendor.example/p?id=7");
        assertEquals("http://www.scan-vendor.example/p?id=7", loaded(web));
        assertEquals("产品信息", text(web, R.id.tv_title));
        web.findViewById(R.id.back_btn).performClick();
        assertTrue(web.isFinishing());

        QrResultActivity qr = open(QrResultActivity.class, "qr_content", "Cable L0001");
        assertEquals("Cable L0001", text(qr, R.id.tv_content));
        qr.findViewById(R.id.back_btn).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void addressesWithASchemeAreKeptAndTheQrTitleFollowsTheDecodeType() {
        Constants.DECODE_TYPE = 1;
        WebViewActivity web = open(WebViewActivity.class, "web_url", "https://www.scan-vendor.example/p");
        // Set back before the asserts: the title read below was fixed while the type was 1.
        Constants.DECODE_TYPE = 0;
        assertEquals("https://www.scan-vendor.example/p", loaded(web));
        assertEquals("二维码", text(web, R.id.tv_title));
        // An empty qr_content leaves the text view empty.
        assertEquals("", text(open(QrResultActivity.class, "qr_content", ""), R.id.tv_content));
    }
}
