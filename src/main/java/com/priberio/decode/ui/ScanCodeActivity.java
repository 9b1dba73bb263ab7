/*
 * Runs the camera scanning screen. onCreate lays out the views, prepares the scan line animation
 * and creates the scan manager. onResume restarts the animation and, once the camera permission is
 * held, starts scanning in the chosen mode; onStop stops the scan and unregisters the listener.
 * Focus changes pass the frame and preview geometry to the manager, and results come back through
 * scanListener, which opens a page, routes a QR result by its content, or resets and reports an
 * error.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.ui.base.CameraBaseActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.decode.utils.ToastUtils;
import com.priberio.lib.utils.SystemUtil;

public class ScanCodeActivity extends CameraBaseActivity implements View.OnClickListener {

    private ToggleButton queryToggle;
    private ToggleButton qrCodeToggle;
    private ToggleButton checkCodeToggle;

    private RelativeLayout helpPress;
    private ToggleButton helpToggle;
    private ToggleButton flashToggle;
    private ImageButton backButton;
    private ImageView captureView;
    private TextView codeInfoView;
    private RelativeLayout flashBtn;
    private ImageView scanLine;

    private PriberioScanManage scanManage;
    private TranslateAnimation scanAnimation;
    private Context context;
    private AutoFitTextureView previewView;
    /**
     * Last chosen mode, 0 at first; startScanning reapplies it so the choice survives a stop and
     * restart.
     */
    private int scanMode = 0;

    /**
     * Because onError resets before calling handleScanError, even the error code that opens a page
     * has already reset the decoder.
     */
    private OnScanListener scanListener = new OnScanListener() {

        @Override
        public void onScanPriberio(ScanResult result) {
            openWebPage(result.result);
        }

        @Override
        public void onScanQr(ScanResult result) {
            handleScanResult(result.result);
        }

        @Override
        public void onError(ScanResult result) {
            //**重置。再次扫描
            scanManage.decodeReset();
            handleScanError(result.state, result.result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen flag and the no-title feature come before setContentView, since a window
        // feature cannot be requested once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 布局
        context = ScanCodeActivity.this;
        setContentView(R.layout.activity_scan_code);
        // initViews must run first because initScanLine uses scanLine, and initScanManage finds
        // the preview view that startScanning needs.
        initViews();
        initScanLine();
        initScanManage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanLineAnimation();
        startScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startScanning() {
        // Before Android 6.0 the permission is granted at install, so the check runs only from M
        // on; when it is missing, the request is made and scanning does not start on this pass.
        if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
                return;
            }
        }
        // The listener is registered here as well as in initScanManage because onStop unregisters
        // it.
        scanManage.statScan(ScanCodeActivity.this, previewView);
        scanManage.registerScanListener(scanListener);
        scanManage.setScanMode(scanMode);
        // Scanning starts with the flash on, and setFlashEnabled then mirrors the real flash state
        // on the button.
        setFlashEnabled(true);
    }

    /**
     * Runs on both gain and loss of focus, sending the geometry each time; once the window has
     * focus the views have been laid out, so their sizes are real.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rect = getViewRect(captureView);
        Point point = getViewSize(previewView);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(point);
        screenInfo.setScanningFrameInfo(rect);
        scanManage.setScreenInfo(screenInfo);
    }

    /**
     * Left and top come from the view's window position; right and bottom add its width and
     * height.
     */
    private Rect getViewRect(ImageView ivCapture) {
        int[] loc = new int[2];
        ivCapture.getLocationInWindow(loc);
        int startX = loc[0];
        int startY = loc[1];
        int viewWidth = ivCapture.getWidth();
        int viewHeight = ivCapture.getHeight();
        return new Rect(startX, startY, startX + viewWidth, startY + viewHeight);
    }

    private Point getViewSize(TextureView textureCameraPreview) {
        int width = textureCameraPreview.getWidth();
        int height = textureCameraPreview.getHeight();
        return new Point(width, height);
    }

    /**
     * Request code 1 must match the value checked in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        int requestCode = 1;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int cameraRequestCode = 1;
        if (requestCode == cameraRequestCode) {
            // An empty grantResults array, as when the request is interrupted, counts as refused
            // and shows the dialog; a grant does nothing here, since only startScanning starts the
            // scan.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance("相机权限申请").show(getSupportFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scan and animation stop here and restart from onResume; a pause alone leaves both
        // running.
        stopScanLineAnimation();
        scanManage.stopScan();
        scanManage.unRegisterScanListerer(scanListener);
    }

    /**
     * Null or empty responses are ignored; anything else goes unchanged to WebViewActivity as the
     * page address.
     */
    private void openWebPage(String response) {
        boolean isEmpty = response == null || response.length() == 0;
        if (isEmpty) {
            return;
        }
        Intent intent;
        intent = new Intent(ScanCodeActivity.this, WebViewActivity.class);
        intent.putExtra("web_url", response);
        startActivity(intent);
    }

    /**
     * Empty text, or text without "http", is shown as a toast and the decoder is reset. Text
     * starting with "http" is opened, by another app through ACTION_VIEW or, for the fixed domain,
     * in WebViewActivity with device details added. Text with "http" further in, such as "see
     * http...", opens QrResultActivity.
     */
    private void handleScanResult(String response) {
        boolean isEmpty = response == null || response.length() == 0;
        if (isEmpty) {
            ToastUtils.showToast(context, response);
            //**重置。再次扫描
            scanManage.decodeReset();
            return;
        }
        if (!response.contains("http")) {
            ToastUtils.showToast(context, response);
            //**重置。再次扫描
            scanManage.decodeReset();
            return;
        }
        // substring(0, 4) cannot throw, since the contains check ensures at least four characters;
        // the branches that open a page do not reset the decoder.
        if (response.substring(0, 4).equals("http")) {
            if (!isVendorUrl(response)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(response));
                startActivity(intent);
                return;
            }
            String lon = Constants.LocationInfo.longitude + "";
            String lat = Constants.LocationInfo.latitude + "";
            String model = Constants.PhoneInfo.model;
            String imei = Constants.PhoneInfo.imei;
            String osVersion = Constants.PhoneInfo.osVersion;
            // A response already holding "?" gets "&lon=..." and one without gets "?lon=...", then
            // lat, model, imei and osversion from Constants; values are joined without URL
            // encoding, and a null field appears as the text "null".
            boolean contains = response.contains("?");
            String url;
            if (contains) {
                url = response + "&";
            } else {
                url = response + "?";
            }
            String localUrl = url + "lon=" + lon + "&lat=" + lat + "&model=" + model + "&imei=" + imei
                    + "&osversion=" + osVersion;
            Intent intent = new Intent(ScanCodeActivity.this, WebViewActivity.class);
            intent.putExtra("web_url", localUrl);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ScanCodeActivity.this, QrResultActivity.class);
            intent.putExtra("qr_content", response);
            startActivity(intent);
        }
    }

    /**
     * True only for an http or https address, compared case-insensitively, whose host is the fixed
     * domain or a subdomain of it. The leading dot in the suffix keeps a host that merely ends in
     * the same letters from matching, and a missing scheme or host gives false.
     */
    private static boolean isVendorUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("scan-vendor.example") || host.endsWith(".scan-vendor.example");
    }

    private void initScanManage() {
        previewView = findViewById(R.id.texture_camera_preview);

        scanManage = new PriberioScanManage();
        scanManage.init();
        scanManage.registerScanListener(scanListener);
    }

    private void initScanLine() {
        if (scanAnimation == null) {
            // The line keeps its x position and moves from the top of its parent down one full
            // parent height; with 1500 ms, endless repeats and reverse mode it sweeps down in 1.5
            // s and back up at constant speed.
            scanAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    0,
                    Animation.RELATIVE_TO_PARENT,
                    0,
                    Animation.RELATIVE_TO_PARENT,
                    1.0f);
            scanLine.setVisibility(View.VISIBLE);
            scanAnimation.setDuration(1500);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setRepeatMode(Animation.REVERSE);
            scanAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    private void startScanLineAnimation() {
        // Reattaching and calling startNow restart the sweep after onStop cleared it.
        scanLine.setAnimation(scanAnimation);
        scanAnimation.startNow();
    }

    private void stopScanLineAnimation() {
        scanLine.clearAnimation();
    }

    private void initViews() {
        flashBtn = findViewById(R.id.camera_flash_btn);
        flashToggle = findViewById(R.id.toggleButton1);
        queryToggle = findViewById(R.id.tbtn_query);
        qrCodeToggle = findViewById(R.id.tbtn_qr_code);
        checkCodeToggle = findViewById(R.id.tbtn_check_code);
        helpToggle = findViewById(R.id.rl_help_btn);
        helpPress = findViewById(R.id.rl_help_press);
        backButton = findViewById(R.id.ib_back);
        scanLine = findViewById(R.id.iv_scan_line);

        flashBtn.setOnClickListener(this);
        queryToggle.setOnClickListener(this);
        qrCodeToggle.setOnClickListener(this);
        checkCodeToggle.setOnClickListener(this);
        helpToggle.setOnClickListener(this);
        helpPress.setOnClickListener(this);
        backButton.setOnClickListener(this);

        codeInfoView = findViewById(R.id.tv_code_info_show);
        captureView = findViewById(R.id.iv_capture);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.tbtn_query) { //**扫描设置——>扫描码种类 使能
            selectQueryMode();
        } else if (viewID == R.id.tbtn_check_code) {
            selectCheckCodeMode();
        } else if (viewID == R.id.tbtn_qr_code) {
            selectQrMode();
        } else if (viewID == R.id.camera_flash_btn) {
            // The selected state, set by setFlashEnabled from the real flash state, decides
            // whether this click turns the light off or on.
            if (flashToggle.isSelected()) {
                setFlashEnabled(false);
            } else {
                setFlashEnabled(true);
            }
        } else if (viewID == R.id.rl_help_press) {
            openHelp();
        } else if (viewID == R.id.ib_back) {
            finish();
        }
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * The button follows isOpenFlashlight rather than the requested value, so if the light fails
     * to switch, the button still shows its actual state; nothing happens before scanManage
     * exists.
     */
    private void setFlashEnabled(boolean isEnable) {
        if (this.scanManage != null) {
            this.scanManage.switchFlashlight(isEnable);
            if (this.scanManage.isOpenFlashlight()) {
                this.flashBtn.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
                this.flashToggle.setSelected(true);
            } else {
                this.flashBtn.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
                this.flashToggle.setSelected(false);
            }
        }
    }

    /**
     * Query is 0, check code 1 and QR 2; the field and manager change only when scanManage exists,
     * but the toggles are updated in every case, leaving exactly one checked.
     */
    private void selectQrMode() {
        if (this.scanManage != null) {
            this.scanMode = 2;
            this.scanManage.setScanMode(2);
        }
        this.queryToggle.setChecked(false);
        this.qrCodeToggle.setChecked(true);
        this.checkCodeToggle.setChecked(false);
    }

    private void selectCheckCodeMode() {
        if (this.scanManage != null) {
            this.scanMode = 1;
            this.scanManage.setScanMode(1);
        }
        this.queryToggle.setChecked(false);
        this.qrCodeToggle.setChecked(false);
        this.checkCodeToggle.setChecked(true);
    }

    private void selectQueryMode() {
        if (this.scanManage != null) {
            this.scanMode = 0;
            this.scanManage.setScanMode(0);
        }
        this.queryToggle.setChecked(true);
        this.qrCodeToggle.setChecked(false);
        this.checkCodeToggle.setChecked(false);
    }

    /**
     * Each code other than 10001 shows a toast, with unlisted codes getting the default text, and
     * then resets the decoder again after the reset onError already made.
     */
    private void handleScanError(int errCode, String errMsg) {
        switch (errCode) {
            case 10001:
                // the result is opened directly, without resetting the decoder
                openWebPage(errMsg);
                return;
            case -1:
                ToastUtils.showErrorToast(context, "失败");
                break;
            case 10002:
            case 10003:
                ToastUtils.showErrorToast(context, "授权码key信息错误");
                break;
            case 10004:
                ToastUtils.showErrorToast(context, "定位信息错误");
                break;
            case 10006:
                ToastUtils.showErrorToast(context, "扫码结果发生异常");
                break;
            case 10005:
                ToastUtils.showErrorToast(context, "扫码模式发生异常");
                break;
            case 10007:
                ToastUtils.showErrorToast(context, "复制码");
                break;
            default:
                ToastUtils.showErrorToast(context, "handleSDKData code error");
                break;
        }
        if (scanManage != null) {
            scanManage.decodeReset();
        }
    }
}
