package com.priberio.decode.ui.base;

import com.priberio.lib.base.activity.BaseActivity;

/**
 * SDK扫码页面的基类
 */
public class CameraBaseActivity extends BaseActivity {
}
