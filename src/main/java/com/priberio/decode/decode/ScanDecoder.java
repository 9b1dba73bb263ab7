/*
 * Singleton that turns camera or image frames into scan results off the UI thread. startDecoding
 * checks network and authorization for non-QR modes, then submits a task that extracts luminance
 * bytes. Non-QR frames are cropped to the on-screen scanning frame, squared around a 720-pixel
 * target and passed to DecodeManager in decodeAndNotify. QR frames are cropped, rotated 90° and
 * read with ZXing in decodeQrCode. The first successful decode clears canScan and canDecode, so
 * later frames are dropped until resetDecode. Results reach the OnScanListener through a Handler
 * message built in dispatchResult. updateScreenInfo should run before the first frame, since the
 * crop rectangle is computed once and cached until stopDecode.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Message;

import com.decode.config.FormatConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.scan.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.callback.frame.FrameContainer;
import com.priberio.decode.camera.callback.frame.ImageFrame;
import com.priberio.decode.camera.callback.frame.PreviewFrame;
import com.priberio.decode.code.CodeParser;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.dispose.DecodeResultDispose;
import com.priberio.decode.decode.image.BitmapSaver;
import com.priberio.decode.decode.image.ImageCropper;
import com.priberio.decode.decode.info.DecodeInfo;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.scan.result.ScanResultHandler;
import com.priberio.decode.scan.result.info.TestInfo;
import com.priberio.decode.thread.ThreadPoolManager;
import com.priberio.decode.utils.frame.FrameRecorder;
import com.priberio.decode.utils.log.DecodeLog;
import com.priberio.lib.utils.log.LibLog;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class ScanDecoder {
    private static final String TAG = "a";
    private static volatile ScanDecoder instance;
    /**
     * Static mode shared by every call; setScanMode changes it, and both startDecoding and the
     * queued tasks read it at run time.
     */
    private static ScanType scanType = ScanType.tracing;
    private DecodeManager decodeManager;
    private ScanResult scanResult;
    private FormatConfig formatConfig;
    private MultiFormatReader reader;
    private Map<DecodeHintType, Object> decodeHints;
    /**
     * Set on the first computeScanRect call that has screen info. It is cleared only by
     * stopDecode, so a later frame size or screen info is ignored until then.
     */
    private Rect cachedFrameRect;
    /**
     * canScan drops queued frame tasks, and canDecode stops a second result from being delivered.
     * Both are cleared on a result and set again by resetDecode.
     */
    private volatile boolean canScan = true;
    private volatile boolean canDecode = true;
    /**
     * False only in QR mode (setScanMode 2), where decodeAndNotify returns at once.
     */
    private volatile boolean decodeEnabled = true;
    private Set<String> decodedTexts = new LinkedHashSet<>();
    private Random random = new Random();
    private int scanCount = 0;
    /**
     * Written by updateScreenInfo and read by computeScanRect to map the on-screen frame into
     * frame-pixel coordinates.
     */
    Point previewSize;
    Rect scanningFrame;
    private int decodeCount = 0;
    private OnScanListener scanListener;
    private DecodeInfo scanInfo;
    DecodeResultDispose resultDispatcher;
    private ScanResultHandler resultHandler;

    private ScanDecoder() {
        this.resultDispatcher = new DecodeResultDispose();
        this.initDecoder();
    }

    /**
     * Double-checked locking: instance is volatile, so another thread never sees a partly
     * constructed decoder.
     */
    public static ScanDecoder getInstance() {
        if (instance == null) {
            synchronized (ScanDecoder.class) {
                if (instance == null) {
                    instance = new ScanDecoder();
                }
            }
        }
        return instance;
    }

    //初始化扫描器
    private void initDecoder() {
        this.decodeManager = new DecodeManager();
        this.scanResult = new ScanResult();
        this.formatConfig = new FormatConfig();
        this.formatConfig.addFormat(2);
        this.formatConfig.addFormat(1);
        // The POSSIBLE_FORMATS hint is given this list, which stays empty as built here.
        ArrayList<BarcodeFormat> decodeFormats = new ArrayList<>();
        this.decodeHints = new EnumMap<>(DecodeHintType.class);
        this.decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        this.reader = new MultiFormatReader();
        this.reader.setHints(this.decodeHints);
    }

    /**
     * 开始扫描
     * @param isPreviewFrame 是否使用相机取帧数据
     * @param frameContainer 帧数据来源
     * @param listener 扫描结果监听
     */
    public void startDecoding(final boolean isPreviewFrame, final FrameContainer frameContainer, final OnScanListener listener) {
        // The listener is only used when dispatchResult creates a new handler. While a handler
        // exists, a different listener passed here is not attached until stopDecode drops the
        // handler.
        this.scanListener = listener;
        // Network and authorization are only checked in non-QR modes. A failure posts state 10002
        // or 10003 with scan type 1, and no task is submitted.
        if (ScanType.qr != scanType) {
            if (!Constants.NetInfo.isHaveNet) {
                postResult("网络错误", 10002, 1);
                DecodeLog.error(TAG, "网络错误");
                return;
            } else if (!SDKManager.getInstance().isAuthorization()) {
                postResult("秘钥未授权", 10003, 1);
                DecodeLog.error(TAG, "秘钥未授权");
                return;
            }
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is queued, so frames queued before a
                // result are discarded.
                if (!ScanDecoder.this.canScan) {
                    return;
                }

                //解析相机帧数据
                if (isPreviewFrame) {
                    PreviewFrame previewFrame = frameContainer.getPreviewFrame();
                    byte[] lumaData = getPreviewFrameLuma(previewFrame);
                    try {
                        // The mode is read again here, so a mode change between submit and run
                        // sends the frame down the new path.
                        if (ScanType.qr != scanType) {
                            decodeCropped(lumaData, previewFrame.getWidth(), previewFrame.getHeight(), scanType);
                        } else {
                            decodeRotated(lumaData, previewFrame.getWidth(), previewFrame.getHeight(), ScanType.qr);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    //解析扫描预览帧数据
                    ImageFrame imageFrame = frameContainer.getImageFrame();
                    byte[] lumaData = getImageFrameLuma(imageFrame);
                    try {
                        if (ScanType.qr != scanType) {
                            decodeCropped(lumaData, imageFrame.getWidth(), imageFrame.getHeight(), scanType);
                        } else {
                            decodeRotated(lumaData, imageFrame.getWidth(), imageFrame.getHeight(), ScanType.qr);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        //提交到线程池中
        ThreadPoolManager.getInstance().getExecutor().submit(task);
    }

    /**
     * 获取预览帧数据byte
     * @param imageFrame 预览帧
     * @return 帧数据
     */
    private byte[] getImageFrameLuma(ImageFrame imageFrame) {

        //图像中像素的总数
        int imageL = imageFrame.getHeight() * imageFrame.getWidth();

        //图像源数据
        byte[] data = imageFrame.getData();

        //筛选数据
        if (data.length != imageL) {
            //获取截图区域源数据
            data = ImageCropper.cropRectFromBuffer(imageFrame.getCropRect(), imageFrame.getRowStride(), imageFrame.getPixelStride(),
                    imageFrame.getData());
        }

        // Data is used as is when its length equals width*height, meaning one byte per pixel with
        // no padding. Otherwise the crop rectangle is cut out of the buffer using the row and
        // pixel strides.
        return data;
    }

    /**
     * 将相机取帧数据转换为bytes格式
     * @param previewFrame 相机帧
     * @return 帧数据
     */
    private byte[] getPreviewFrameLuma(PreviewFrame previewFrame) {

        // The result is treated by both decode paths as a width×height luminance array.
        return ImageCropper.copyLeading(
                previewFrame.getData(), previewFrame.getWidth(), previewFrame.getHeight());

    }

    /**
     * 对相机数据进行剪切，缩放
     *
     * @param lumaData 相机帧数据
     * @param imgW         图片宽度
     * @param imgH         图片高度
     * @param type         码的类型
     */
    private void decodeCropped(byte[] lumaData, int imgW, int imgH, ScanType type) throws ExecutionException, InterruptedException {

        //适配不同分辨率屏幕
        Rect rect = computeScanRect(imgW, imgH);

        //取出矩形与相机帧数据交叉区域数据
        byte[] cropByRect = ImageCropper.cropByRect(lumaData,
                imgW, imgH, rect);

        /*截取中间可参与解码区域*/
        //将矩形区域转为正方形

        //得到rec矩形中心区域的正方形
        Rect centerRect = ImageCropper.centerRect(rect.width(), rect.height(), 720, 720);
        // The decoded bytes are later saved as a 720×720 image in test mode, so both branches
        // below aim at a square of that size.
        byte[] decodedData;

        int rectW = rect.width();
        int rectH = rect.height();
        // When the crop is not square, it is first squared, and the center rectangle is rebuilt
        // from the shorter side. For example, a 600×800 crop gives bMin 600.
        if (rectH != rectW) {
            //原裁剪图片边框长度不相等，转正方形

            byte[] centerCrop = ImageCropper.cropToSquare(
                    cropByRect, rectW, rectH);

            int bMin = rectH > rectW ? rectW : rectH;

            Rect centerRectByRect = ImageCropper.centerRect(bMin, bMin, 720, 720);

            // In both branches "side" equals bMin, because the shorter side is rectW in one and
            // rectH in the other. So the two branches differ only in which variable names that
            // value.
            if (rectH > rectW) {
                //图片长 大于 宽

                //以矩形宽为图片边长，做正方形选择
                int side = rectW;
                int min = centerRectByRect.width();
                // A side wider than the center square is cut down to it with cropRectWithStride,
                // using the side as row stride. A side that is not wider goes through
                // centerCropInRect instead.
                if (side > min) {
                    //截图区域长或宽大于最小边长
                    centerCrop = ImageCropper.cropRectWithStride(centerCrop,
                            rectW, centerRectByRect);
                } else {
                    centerCrop = ImageCropper.centerCropInRect(
                            centerCrop, rectW, rectW, centerRectByRect);
                }
            } else {

                //以矩形高为图片边长，做正方形选择
                int side = rectH;
                int min = centerRectByRect.width();
                if (side > min) {
                    //截图区域长或宽大于最小边长
                    centerCrop = ImageCropper.cropRectWithStride(centerCrop,
                            rectH, centerRectByRect);
                } else {
                    centerCrop = ImageCropper.centerCropInRect(
                            centerCrop, rectH, rectH, centerRectByRect);
                }
            }

            decodedData = centerCrop;

        } else {
            //截取中心正方形大小为 decodeSize
            int decodeSize = centerRect.width();

            byte[] decodeCenter;

            // For a square crop, a side longer than the center square is cut down by cropByRect;
            // otherwise centerCropInRect is used.
            if (rectW > decodeSize) {

                //截图区域长或宽大于最小边长
                decodeCenter = ImageCropper.cropByRect(cropByRect,
                        rectW, rectH, centerRect);

            } else {
                decodeCenter = ImageCropper.centerCropInRect(
                        cropByRect, rectW, rectH, centerRect);
            }

            decodedData = decodeCenter;
        }

        //取帧宽高中的较大值
        int realWidth = imgW > imgH ? imgW : imgH;

        // realWidth is the larger of the frame's width and height and is passed as the image
        // width. The check reads the static scanType rather than type, so a switch to QR mode
        // after the task started drops this frame.
        if (ScanType.qr != scanType)
            decodeAndNotify(decodedData, realWidth, type);
    }

    /**
     * 把图像数据进行旋转，输出(需要进行旋转)
     *
     * @param lumaData 相机帧数据
     * @param imgW         图片宽度
     * @param imgH         图片高度
     * @param type         码的类型
     */
    private void decodeRotated(byte[] lumaData, int imgW, int imgH, ScanType type) throws ExecutionException, InterruptedException {

        // The crop rectangle is in unrotated frame coordinates; rotation happens after cropping.
        Rect rect = computeScanRect(imgW, imgH);

        byte[] crop = ImageCropper.cropByRect(lumaData, imgW, imgH, rect);

        //旋转90度
        int width = rect.width();
        int height = rect.height();
        // The output array takes the crop's length, which must equal width*height for the loop
        // below to stay in bounds.
        byte[] rotatedData = new byte[crop.length];

        //矩阵旋转到正常坐标系中，摄像头图像需要旋转90度
        for (int y = 0; y < height; y++) {
            // Rotates clockwise: pixel (x, y) moves to row x, column height-1-y of an image that
            // is height wide and width tall. For a 4×3 crop, index 0 goes to index 2 and index 11
            // goes to index 9.
            for (int x = 0; x < width; x++)
                rotatedData[(x * height + height - y - 1)] = crop[(x + y * width)];
        }

        // Only QR is decoded on this path; any other type leaves the rotated data unused.
        if (ScanType.qr == type)
            decodeQrCode(rotatedData, rect, type);

    }

    /**
     * 将byte数据进行解析
     *
     * @param croppedData 裁剪后的数据
     * @param image_width 帧宽高中的较大值
     * @param type        码的类型
     */
    private void decodeAndNotify(byte[] croppedData, int image_width, ScanType type) {
        // Checked before the native call, so QR mode skips DecodeManager entirely.
        if (!decodeEnabled) {
            return;
        }

        long start = System.currentTimeMillis();

        // A null result means nothing was decoded from this frame, and the method returns without
        // touching the gates.
        String decode = decodeManager.a(croppedData, image_width, type.getValue());

        long cost = System.currentTimeMillis() - start;

        if (decode == null) {
            return;
        }

        // Concurrent tasks serialize on the class lock. The first one that finds canDecode true
        // delivers a result, and the others return.
        synchronized (ScanDecoder.class) {
            if (decode == null || !canDecode) {
                return;
            }

            // Both gates close together, so no queued task scans and no in-flight task delivers
            // until resetDecode.
            canScan = false;
            canDecode = false;

            CodeDrawingInfo codeDrawingInfo;

            // In test mode with saving on, the decoded string is parsed so its spacing, quality,
            // vid and cid can name the saved 720×720 JPEG. Parsing needs at least 108 characters.
            if (Constants.Test.isTest && Constants.DecodeImageInfo.isSave) {
                String savePath = Environment.getExternalStorageDirectory().getPath()
                        + File.separator
                        + "samplevendor"
                        + File.separator
                        + "aaa";

                codeDrawingInfo = CodeParser.parseEncryptedDrawingInfo(decode);
                String dotSpacing = codeDrawingInfo.getDotSpacing();
                String imageQuality = codeDrawingInfo.getCodeDrawingQuality();
                String vid = codeDrawingInfo.getCode().getVid();
                String cid = codeDrawingInfo.getCode().getCid();

                String fileName = System.currentTimeMillis() + "_" + dotSpacing + "_" + imageQuality + "_" + vid + "_" + cid;
                BitmapSaver.saveAsJpeg(croppedData, 720, 720, savePath, fileName);
            }

            // Authentic identification also posts the raw string with state 2 before dispatch.
            // Tracing reaches callers only through dispatchInfo.
            if (type == ScanType.authenticIdentification) {
                postResult(decode, 2, type.getValue());
            }

            // One DecodeInfo is reused and overwritten on every decode, so the dispatcher gets the
            // same object each time.
            if (scanInfo == null) {
                scanInfo = new DecodeInfo();
            }
            scanInfo.setText(decode);
            scanInfo.setType(type);
            scanInfo.setTime(cost);

            dispatchInfo(scanInfo);
        }
    }

    /**
     * 解析二维码
     *
     * @param croppedData 旋转后的数据
     * @param rect        截取区域
     * @param type        码的类型
     */
    private synchronized void decodeQrCode(byte[] croppedData, Rect rect, ScanType type) {

        // The rotated data is height wide and width tall, which is why height is passed as the
        // ZXing width below.
        int width = rect.width();
        int height = rect.height();

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(croppedData, height, width,
                0, 0, height, width, false);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            FrameRecorder.getInstance().record(croppedData, height, width);
            // decodeWithState throws NotFoundException when no code is found. The method is
            // synchronized, so the shared reader is never used by two frames at once, and finally
            // always resets it.
            String decode = reader.decodeWithState(binaryBitmap).getText();
            LibLog.debug(TAG, "qrcode:" + decode);
            if (decode != null) {
                // Uses the same class-locked gate as decodeAndNotify, and a QR hit posts state 1.
                synchronized (ScanDecoder.class) {

                    if (decode == null || !canDecode) {
                        return;
                    }

                    canScan = false;
                    canDecode = false;

                    postResult(decode, 1, type.getValue());

                }
            }

        } catch (NotFoundException e) {
            e.printStackTrace();
        } finally {
            reader.reset();
        }
    }

    /**
     * Hands the decode info, together with this decoder, to DecodeResultDispose.
     */
    public void dispatchInfo(DecodeInfo scanInfo) {
        this.resultDispatcher.dispose(this, scanInfo);
    }

    /**
     * 发送扫码数据
     *
     * @param result 结果字符
     * @param state  状态
     * @param type   扫描类型
     */
    public void postResult(String result, int state, int type) {
        // A single ScanResult is reused, and the message carries a reference to it. A post made
        // before the handler runs overwrites fields the earlier message will read. testInfo is not
        // touched here, so it keeps any value set by postTestResult.
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = type;
        dispatchResult(scanResult);
    }

    /**
     * 发送扫码数据
     *
     * @param result 结果字符
     * @param state  状态
     * @param type   扫描类型
     */
    public void postResultWithState(int state, String result, int type) {
        // Same as postResult, with state as the first argument.
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = type;
        dispatchResult(scanResult);
    }

    public void postTestResult(int state, String result, int scanType, TestInfo testInfo) {
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        scanResult.testInfo = testInfo;
        dispatchResult(scanResult);
    }

    /**
     * 发送结果
     *
     * @param scanResult 扫描结果
     */
    public synchronized void dispatchResult(ScanResult scanResult) {
        // The handler is created lazily with whatever listener is current, and stays until
        // stopDecode clears it.
        if (resultHandler == null) {
            resultHandler = new ScanResultHandler(scanListener);
        }
        // What 1000 means is also the code stopDecode removes pending messages by.
        Message message = resultHandler.obtainMessage(1000, scanResult);
        resultHandler.sendMessage(message);
    }

    /**
     * 0 is tracing, 1 is authentic identification, and 2 is QR with native decoding disabled; any
     * other value falls back to tracing.
     */
    public synchronized void setScanMode(int mode) {
        switch (mode) {
            case 0:
                decodeEnabled = true;
                scanType = ScanType.tracing;
                break;
            case 1:
                decodeEnabled = true;
                scanType = ScanType.authenticIdentification;
                break;
            case 2:
                decodeEnabled = false;
                scanType = ScanType.qr;
                break;
            default:
                decodeEnabled = true;
                scanType = ScanType.tracing;
                break;
        }
    }


    /**
     * Call after a result has been handled to let the next frame be scanned and delivered.
     */
    public void resetDecode() {
        LibLog.debug(TAG, "decodeReset");
        this.canScan = true;
        this.canDecode = true;
    }

    public void pauseDecode() {
        this.canScan = false;
        this.canDecode = false;
    }


    /**
     * Only canScan is cleared; canDecode keeps its value. Pending result messages are removed and
     * the listener detached. The handler is dropped so the next dispatch builds one with the
     * current listener, and the cached crop rectangle is cleared so the next frame recomputes it.
     */
    public synchronized void stopDecode() {
        DecodeLog.debug(TAG, "stopDecode");
        this.canScan = false;

        if (this.resultHandler != null) {
            this.resultHandler.removeMessages(1000);
            this.resultHandler.detachListener();
            this.resultHandler = null;
        }
        cachedFrameRect = null;
        decodedTexts.clear();
    }


    /**
     * 根据屏幕信息更新预览截取信息
     *
     * @param screenInfo 屏幕信息
     */
    public synchronized void updateScreenInfo(ScreenInfo screenInfo) {
        // New screen info does not clear cachedFrameRect, so it affects cropping only after
        // stopDecode. A null argument is ignored.
        if (screenInfo != null) {

            LibLog.debug(TAG, "ScreenInfo");

            this.previewSize = screenInfo.getPreviewSize();
            this.scanningFrame = screenInfo.getScanningFrameInfo();
        }
    }

    /**
     * 根据当前扫描尺寸，等比缩放
     * <p>
     * 适配不同分辨率
     *
     * @param imgW 相机帧宽
     * @param imgH 相机帧高
     */
    private synchronized Rect computeScanRect(int imgW, int imgH) {
        // Without screen info the whole frame is used.
        if (this.previewSize == null || this.scanningFrame == null) {
            LibLog.error(TAG, "id 失败");
            return new Rect(0, 0, imgW, imgH);
        } else {
            if (this.cachedFrameRect != null) {
                return this.cachedFrameRect;
            } else {
                int previewWidth;
                int previewHeight;
                int frameLeft;
                int frameTop;

                // A portrait preview (x < y) has its axes swapped, so the frame rectangle is
                // mapped onto a landscape frame.
                if (this.previewSize.x < this.previewSize.y) {
                    previewWidth = this.previewSize.y;
                    previewHeight = this.previewSize.x;
                    frameLeft = scanningFrame.top;
                    frameTop = scanningFrame.left;
                } else {
                    previewWidth = this.previewSize.x;
                    previewHeight = this.previewSize.y;
                    frameLeft = scanningFrame.left;
                    frameTop = scanningFrame.top;
                }

                int frameWidth = this.previewSize.x < this.previewSize.y ? scanningFrame.height() : scanningFrame.width();
                int frameHeight = this.previewSize.x < this.previewSize.y ? scanningFrame.width() : scanningFrame.height();

                // Example: a 1080×1920 preview, an 800×800 frame at left 140 and top 560, and a
                // 1280×720 image. After the swap, left = 560*1280/1920 = 373, top = 140*720/1080 =
                // 93 and size = 533×533, giving Rect(373, 93, 906, 626).
                int cropLeft = frameLeft * imgW / previewWidth;
                int cropTop = frameTop * imgH / previewHeight;
                int cropWidth = frameWidth * imgW / previewWidth;
                int cropHeight = frameHeight * imgH / previewHeight;

                this.cachedFrameRect = new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
                return this.cachedFrameRect;
            }
        }
    }
}
