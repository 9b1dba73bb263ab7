package com.priberio.lib.base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 基础Activity，SDK和宿主的扫码页面都继承它
 */
public class BaseActivity extends AppCompatActivity {
}
