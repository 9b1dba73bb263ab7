/*
 * Shows the static help layout and finishes itself when the layout's back button is tapped, which
 * returns to the activity that started it.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priberio.decode.R;

/**
 * 扫码帮助
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_help_view);
        // findViewById returns null if the layout has no back_btn, and this line then throws.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
