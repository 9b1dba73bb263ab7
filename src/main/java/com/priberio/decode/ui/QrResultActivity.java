/*
 * Displays the text passed in the "qr_content" intent extra, or empty text when it is missing, and
 * closes when the back button is pressed.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;

/**
 * 展示二维码识别结果
 */
public class QrResultActivity extends Activity {

    private ToggleButton backButton;
    private TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, or both views come back null.
        setContentView(R.layout.layout_qrcode_result);
        backButton = findViewById(R.id.back_btn);
        contentView = findViewById(R.id.tv_content);
        backButton.setOnClickListener(backClickListener);
        loadQrContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadQrContent() {
        String result = getIntent().getStringExtra("qr_content");
        if (result == null || result.length() <= 0) {
            contentView.setText("");
        } else {
            contentView.setText(result);
        }
    }

    /**
     * Created along with the activity object, so it already exists when onCreate attaches it to
     * the back button.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_btn)
                QrResultActivity.this.finish();
        }
    };
}
