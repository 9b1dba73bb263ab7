/*
 * QR scanner screen built on the zxing-embedded CaptureActivity, which does the scanning; this
 * class forces fullscreen portrait and draws its own controls over the scanner. It adds a back
 * button at the top left and a bottom menu with help, a jianWei entry and a torch toggle onto the
 * window's content frame. While visible, TipsRunnable shows four scanning hints in turn, 3 seconds
 * apart, restarting on every resume and stopping on pause. The activity registers with the shared
 * ActivityManager stack on creation, leaves it on destroy, and ends the process if the stack is
 * then empty.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.fenrivia.cable.R;
import com.fenrivia.cable.app.ActivityManager;
import com.fenrivia.cable.constant.ScreenInfo;

/**
 * 扫描二维码
 */
public class ScanQrcodeActivity extends CaptureActivity implements View.OnClickListener {


    private boolean isOpenFlash;
    private TextView mTvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and orientation are set before super.onCreate, so the capture layout is
        // built fullscreen and in portrait.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉状态栏

        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        // Paired with popActivity in onDestroy, so the stack reflects whether this screen is open.
        ActivityManager.getActivityManager().pushActivity(this);

        // Views added to the content frame draw over the scanner layout that the superclass
        // already placed there.
        FrameLayout frameLayout = findViewById(android.R.id.content);
        ImageView backbtn = new ImageView(this);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backbtn.setImageResource(R.drawable.back_black_white_btn_normal);
        // Margins are 20 dp left and 10 dp top, e.g. 60 px and 30 px at density 3.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (ScreenInfo.DENSITY * 20), (int) (ScreenInfo.DENSITY * 10), 0, 0);
        frameLayout.addView(backbtn, params);

        // Inflated with the frame only to resolve layout params, not attached, then added below
        // with bottom gravity.
        View add = getLayoutInflater().inflate(R.layout.include_scan_menu1, frameLayout, false);
        add.findViewById(R.id.jianWei).setBackgroundResource(R.drawable.svg_take_photobtn_normal);
        ((ImageView) add.findViewById(R.id.suYuan)).setImageResource(R.drawable.svg_query_button_press);
        add.findViewById(R.id.rl_help_press).setOnClickListener(this);
        add.findViewById(R.id.li_jianWei).setOnClickListener(this);
        dianTong = add.findViewById(R.id.tvDianTong);
        dianTong.setOnClickListener(this);
        // The menu spans the width at the bottom, over the scanner.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        frameLayout.addView(add, params1);


        // Both views come from the superclass's capture layout; barcodeView drives the torch and
        // mTvTips shows the hints.
        barcodeView = this.findViewById(R.id.zxing_barcode_scanner);

        mTvTips = findViewById(R.id.tv_code_info_show);
        mTvTips.setTextColor(Color.WHITE);

    }

    private DecoratedBarcodeView barcodeView;
    private View dianTong;

    private final String[] tips = {"请将二维码保持平整",
            "请对准整体二维码,较暗请打开手电筒",
            "未识别到？请调整下拍摄角度或二维码对准扫描边框",
            "尝试重新扫描"};
    /**
     * Index of the next hint to show; onResume resets it to 0.
     */
    private int tips_index_current = 0;

    private TipsRunnable tipsRunnable = new TipsRunnable();

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending run before posting keeps only one hint chain running, and the 1 ms
        // delay shows the first hint almost at once.
        mTvTips.removeCallbacks(tipsRunnable);
        tips_index_current = 0;
        mTvTips.postDelayed(tipsRunnable, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_help_press:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "file:////android_asset/qrcode_help.html");
                intent.putExtra("title", "帮助");
                startActivity(intent);
                break;
            case R.id.li_jianWei:
                finish();
                break;
            case R.id.tvDianTong:
                // isOpenFlash tracks the torch state, and the button background shows it: the
                // press color when on, black when off.
                isOpenFlash = !isOpenFlash;
                if (isOpenFlash) {
                    dianTong.setBackgroundResource(R.color.dian_tong_press);
                    barcodeView.setTorchOn();
                } else {
                    dianTong.setBackgroundResource(R.color.black);
                    barcodeView.setTorchOff();
                }
                break;
        }
    }

    /**
     * Shows the hint at the current index, then advances and reschedules itself every 3,000 ms
     * while hints remain. With four hints the last appears about 9 seconds after the first and
     * then stays on screen.
     */
    class TipsRunnable implements Runnable {
        @Override
        public void run() {
            mTvTips.setText(tips[tips_index_current]);
            tips_index_current++;
            if (tips_index_current < tips.length) {
                mTvTips.postDelayed(this, 3000);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        mTvTips.removeCallbacks(tipsRunnable);
    }

    @Override
    protected void onDestroy() {
        // The pop happens before the check, so if this was the only activity on the stack the
        // process is killed and the VM exits.
        ActivityManager.getActivityManager().popActivity(this);
        super.onDestroy();
        if (ActivityManager.getActivityManager().isActivityStackEmpty()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
