package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenrivia.cable.base.BaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class WelecomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // After 1500 ms the login screen opens and this activity finishes, so back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mCurrentActivity, LoginActivity.class));
                finish();
            }
        }, 1500);

    }

}
