/*
 * Runs two decoders on one screen: a PriberioScanManage session, whose listener reads tid and pid
 * pairs from decoded text, and a ZXing QR capture launched through IntentIntegrator, whose answer
 * comes back in onActivityResult. Either path joins the code with the static UserInfo fields and
 * the location strings into a query, passes it to the next activity as the "url" extra, and
 * finishes. The scan manager runs from onResume until onStop or onDestroy, and it is also stopped
 * and unregistered before every hand-off. isGetPoints is read once from Common and sends loop
 * codes to a broadcast. isGoOnQrCode, when set, makes onResume reopen the QR capture.
 */
package com.fenrivia.cable.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenrivia.cable.R;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.data.UserInfo;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.ui.HelpActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.lib.base.activity.BaseActivity;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Scans a cloud code or a QR code, builds a request string from it and the signed-in user's data,
 * and opens the screen that handles it before closing.
 */
public class ScanYunMaActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the requested flashlight state, flipped on each tap; the button colour follows the
     * manager's reported state instead.
     */
    private boolean isOpenFlash;
    public PriberioScanManage scanManage;
    private AutoFitTextureView cameraPreview;
    private ImageView scanLineView;
    private ImageView captureView;

    private View dianTong;
    private TextView mTvTips;

    /**
     * Copied from UserInfo in onCreate and read when a result arrives, where it maps "1", "2" and
     * "3" to request letters.
     */
    private String UserType;
    private String UserPhone = "";
    /**
     * These location strings start empty and go into every request string exactly as they are.
     */
    private String address = "";//详细地址
    private String pro = "";//省
    private String city = "";//市
    private String area = "";//区/县

    /**
     * Passed to setScanMode on every startScan call.
     */
    private int scanMode = 0;

    /**
     * A 16-digit id when tid fits in 3 digits and pid fits in 13.
     */
    private String lzymId;

    private boolean isGoOnQrCode;
    private boolean isGetPoints;
    private boolean isSpecial;

    private TranslateAnimation scanAnimation;

    private OnScanListener scanListener = new OnScanListener() {
        @Override
        public void onScanPriberio(ScanResult result) {
            try {
                // Example: "tid=5&pid=123" gives cableId 5 and pointId 123. A missing key keeps
                // its default of 1.
                String[] split = result.result.split("&");
                long cableId = 1;
                long pointId = 1;
                for (String s : split) {
                    if (s.startsWith("tid=")) {
                        // A pair with nothing after "=" or a non-numeric value throws here, and
                        // the catch below handles it.
                        cableId = Long.parseLong(s.split("=")[1]);
                    } else if (s.startsWith("pid=")) {
                        pointId = Long.parseLong(s.split("=")[1]);
                    }
                }
                DecimalFormat format = new DecimalFormat("000");
                DecimalFormat format1 = new DecimalFormat("0000000000000");
                // Example: 5 and 123 become "005" + "0000000000123" = "0050000000000123". The
                // patterns only pad, so a tid of 1234 gives a 17-digit id.
                lzymId = format.format(cableId) + format1.format(pointId);


                // An unknown or null user type falls back to "A". Unlike the QR path, this path
                // never produces "B".
                String type = "A";
                if ("1".equals(UserType)) {
                    type = "A";
                } else if ("2".equals(UserType)) {
                    type = "C";
                } else if ("3".equals(UserType)) {
                    type = "D";
                }
                // The fields are not encoded. ScanResultActivity appends the query string as it is.
                String query = String.format(Locale.CHINA, "lzymId=%s&address=%s&telephone=%s&resourceOrFake=0&userType=%s&pro=%s&city=%s&area=%s", lzymId, address, UserPhone, type, pro, city, area);
                Intent intent = new Intent(ScanYunMaActivity.this, ScanResultActivity.class);
                intent.putExtra("url", query);
                intent.putExtra("lzymId", lzymId);
                intent.putExtra("address", address);
                startActivity(intent);
                // The session is stopped and the listener removed before finish, so the decoder
                // cannot deliver a second result while the activity closes.
                scanManage.stopScan();
                scanManage.stopDecode();
                scanManage.unRegisterScanListerer(scanListener);
                finish();
            } catch (Exception e) {
                // Any parse or start failure resets the decoder so scanning carries on, and the
                // activity stays open.
                scanManage.decodeReset();
                e.printStackTrace();
            }

        }

        @Override
        public void onScanQr(ScanResult result) {
        }

        @Override
        public void onError(ScanResult result) {
            // After a decode error, the decoder waits 2 seconds before it is reset to try again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanManage.decodeReset();
                }
            },2000);
        }

    };


    /**
     * One shared instance lets onResume and onPause cancel every pending post of it with one
     * removeCallbacks call.
     */
    private TipsRunnable tipsRunnable=new TipsRunnable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //管理全屏的布局
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置app运行期间屏幕常亮

        setContentView(R.layout.activity_scan);
        // init must run first, because initScanAnimation uses scanLineView and later callbacks use
        // the views it finds. initScanner creates scanManage, which every lifecycle method calls.
        init();
        initScanAnimation();
        initScanner();

        this.UserType = UserInfo.userType;
        this.UserPhone = UserInfo.phone;

        // The points flag set by Home's points button is taken once and cleared.
        isGetPoints = Common.isGetScoreByScan;
        Common.isGetScoreByScan = false;
        // userData is null when scanning from the login screens.
        isSpecial = UserInfo.userData != null && "1".equals(UserInfo.userData.getData().getIsSpecial());
        // The 200 ms delay lets onCreate and the first onResume finish before suYuan stops the
        // cloud scan and opens the QR capture.
        if (isGetPoints) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    suYuan();
                }
            }, 200);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isGoOnQrCode is false, returning from the QR capture (for example after a cancel)
        // restarts the cloud scan.
        if (isGoOnQrCode) {
            suYuan();
        } else {
            startScanLine();
            startScan();
            // Clearing earlier posts stops hints from a previous resume from piling up. The first
            // post shows the hint set here. Its run then swaps in the follow-up text, so the post
            // at 10 s shows the follow-up.
            mTvTips.removeCallbacks(tipsRunnable);
            mTvTips.setText("请对准二维码上面的\'云码\'，较暗时，请打开手电筒");
            tipsRunnable.setTips("未识别到？请调整距离将云码对准扫描框边缘");
            mTvTips.postDelayed(tipsRunnable, 4000);
            mTvTips.postDelayed(tipsRunnable, 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is stopped again here in case onStop's calls did not cover a path that
        // finished the activity.
        scanManage.stopDecode();
        scanManage.stopScan();
        scanManage.unRegisterScanListerer(scanListener);
    }

    /**
     * Without camera permission this only asks for it. The permission callback below does not
     * start the session.
     */
    private void startScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            scanManage.statScan(this, cameraPreview);
            scanManage.registerScanListener(scanListener);
            scanManage.setScanMode(scanMode);
        }
    }

    /**
     * Runs when focus is gained and when it is lost, after layout, so the views have real sizes.
     * The decoder gets the capture frame in window coordinates together with the preview size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rect = getWindowRect(captureView);
        Point point = getViewSize(cameraPreview);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(point);
        screenInfo.setScanningFrameInfo(rect);
        scanManage.setScreenInfo(screenInfo);
    }

    /**
     * Example: a view at window position (100, 300) with size 500×500 gives Rect(100, 300, 600,
     * 800).
     */
    private Rect getWindowRect(ImageView iv) {
        int[] location = new int[2];
        // 获取控件在窗体中的位置
        iv.getLocationInWindow(location);
        // 得到矩形
        int left = location[0];
        int top = location[1];
        int right = left + iv.getWidth();
        int bottom = top + iv.getHeight();
        return new Rect(left, top, right, bottom);
    }

    private Point getViewSize(TextureView tv) {
        int width = tv.getWidth();
        int height = tv.getHeight();
        return new Point(width, height);
    }

    private void requestCameraPermission() {
        // Request code 1 matches the check in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array, as happens with an interrupted request, is treated as a
            // denial and shows the dialog too.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance("相机权限申请")
                        .show(getSupportFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        // Pending hint updates are dropped while the screen is hidden. onResume posts them again.
        mTvTips.removeCallbacks(tipsRunnable);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stopping the session and the line animation here pairs with onResume, which restarts
        // both.
        super.onStop();
        stopScanLine();
        scanManage.stopScan();
        scanManage.unRegisterScanListerer(scanListener);
    }

    private void initScanner() {
        cameraPreview = findViewById(R.id.texture_camera_preview);
        scanManage = new PriberioScanManage();
        scanManage.init();
        scanManage.registerScanListener(scanListener);
    }

    private void initScanAnimation() {
        if (scanAnimation == null) {
            // Moves only vertically, from the top to the full height of the parent. The x offsets
            // are 0 in absolute pixels.
            scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
            scanLineView.setVisibility(View.VISIBLE);
            scanAnimation.setDuration(1500);//移动时间
            // With reverse mode the line sweeps down and back up without end, each leg taking 1500
            // ms at constant speed.
            scanAnimation.setRepeatCount(Animation.INFINITE);//循环次数，无穷大
            scanAnimation.setRepeatMode(Animation.REVERSE);//反向执行
            scanAnimation.setInterpolator(new LinearInterpolator());//设置插值器:匀速效果
        }
    }

    private void startScanLine() {
        // The animation object is reused on each resume. startNow restarts it from its first
        // frame.
        scanLineView.setAnimation(scanAnimation);
        scanAnimation.startNow();
    }

    private void stopScanLine() {
        scanLineView.clearAnimation();
    }

    private void init() {


        dianTong = findViewById(R.id.tvDianTong);
        View suYuan = findViewById(R.id.li_suYuan);
        suYuan.setOnClickListener(this);
        View ivBack = findViewById(R.id.ib_back);
        scanLineView = findViewById(R.id.iv_scan_line);
        dianTong.setOnClickListener(this);
        findViewById(R.id.rl_help_press).setOnClickListener(this);
        ivBack.setOnClickListener(this);
        captureView = findViewById(R.id.iv_capture);
        mTvTips = findViewById(R.id.tv_code_info_show);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.rl_help_press:
                help();
                break;
            case R.id.li_suYuan:
                suYuan();
                break;
            case R.id.tvDianTong:
                // isOpenFlash is flipped before the manager is asked. If the switch fails, this
                // flag can differ from the colour, which comes from isOpenFlashlight.
                isOpenFlash = !isOpenFlash;
                switchFlashLight();
                break;
            default:
                break;
        }
    }


    private void help() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    private void switchFlashLight() {
        // Checked because a tap could arrive when no manager exists.
        if (scanManage != null) {
            scanManage.switchFlashlight(isOpenFlash);
            if (scanManage.isOpenFlashlight()) {
                dianTong.setBackgroundResource(R.color.dian_tong_press);
            } else {
                dianTong.setBackgroundResource(R.color.black);
            }
        }
    }

    /**
     * The cloud-code session is stopped and unregistered before the ZXing capture opens camera 0,
     * so the two decoders do not run at the same time.
     */
    private void suYuan() {
        scanManage.stopDecode();
        scanManage.stopScan();
        scanManage.unRegisterScanListerer(scanListener);
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(ScanQrcodeActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(false);
        // The result comes back through onActivityResult, which parseActivityResult matches by
        // request code.
        integrator.initiateScan();
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is stopped again whatever the result, so a late cloud-code result cannot
        // race the QR handling below.
        scanManage.stopScan();
        scanManage.stopDecode();
        scanManage.unRegisterScanListerer(scanListener);
        isGoOnQrCode = false;
        // parseActivityResult returns null for other request codes. A cancelled capture gives null
        // contents. In both cases nothing happens and onResume restarts the cloud scan.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                try {
                    // Example: "value=AB12-loop&x=1" gives value "AB12" and kind "loop". Text
                    // after a second "-" is dropped, so "A-B-loop" gives value "A" and kind "B". A
                    // missing "=" or "-" throws, which leads to the error toast.
                    String[] parts = scanningResult.getContents().split("&");
                    String value = parts[0].split("=")[1].split("-")[0].trim();
                    String kind = parts[0].split("=")[1].split("-")[1].trim();
                    // This "loop" test is case-sensitive, while the box test below lowercases kind
                    // first.
                    if (isGetPoints && kind.equals("loop")) {
                        // HomeActivity's receiver reads the array in this order.
                        Intent intent = new Intent(Common.GET_SCORE);
                        intent.putExtra("array", new String[]{value, UserPhone, pro, city, area});
                        // The sender finishes here, so the points request is handled by whoever
                        // receives the broadcast.
                        sendBroadcast(intent);
                        scanManage.stopScan();
                        scanManage.stopDecode();
                        scanManage.unRegisterScanListerer(scanListener);
                        finish();
                        return;
                    }
                    // User type "1" maps to "B" when UserInfo marked the user as special.
                    // Otherwise it maps to "A". Any other type falls back to "A".
                    String type = "A";
                    if ("1".equals(UserType)) {
                        if (isSpecial) {
                            type = "B";
                        } else {
                            type = "A";
                        }
                    } else if ("2".equals(UserType)) {
                        type = "C";
                    } else if ("3".equals(UserType)) {
                        type = "D";
                        if (kind.toLowerCase().equals("box")) {
                            // A box code scanned by user type 3 opens the box's loop list with
                            // its value as a separate extra, and the request string starts with
                            // "-loop", to follow "value=<loop value>".
                            String requestParam=String.format(Locale.CHINA,"-loop&address=%s&userType=D&telephone=%s&pro=%s&city=%s&area=%s&resourceOrFake=1&telephoneType=Android",address,UserPhone,pro,city,area);
                            Intent intent = new Intent(this, QrListForDaJiaActivity.class);
                            intent.putExtra("value", value);
                            intent.putExtra("url", requestParam);
                            intent.putExtra("address", address);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                    // value and kind are joined back with "-", so the query carries
                    // "value=AB12-loop" for the example above.
                    String query = String.format(Locale.CHINA, "value=%s-%s&address=%s&userType=%s&telephone=%s&pro=%s&city=%s&area=%s&resourceOrFake=1&telephoneType=Android",
                            value, kind, address, type, UserPhone, pro, city, area);
                    Intent intent = new Intent(this, ScanResultActivity.class);
                    intent.putExtra("url", query);
                    intent.putExtra("address", address);
                    startActivity(intent);

                    scanManage.stopScan();
                    scanManage.stopDecode();
                    scanManage.unRegisterScanListerer(scanListener);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse, format or start failure keeps the activity open and shows this
                    // message.
                    toast("请扫描正确的箱码或圈码");
                }
            }
        }
    }


    /**
     * run shows the current text and then replaces it with a fixed follow-up. Every run after the
     * first shows the follow-up until setTips is called again.
     */
    class TipsRunnable implements Runnable{
        private String tips="";
        void setTips(String tips){
            this.tips=tips;
        }
        @Override
        public void run() {
            mTvTips.setText(tips);
            tips="鉴伪不成功，请尝试重新扫描";
        }
    }
}
