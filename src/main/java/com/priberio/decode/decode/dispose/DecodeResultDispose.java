/*
 * Turns decoded text from the scanner into either an immediate result for the ScanDecoder callback
 * or an upload to "plugins/scan", whose reply is mapped to a numeric result state. dispose stores
 * the callback on every call, so later results and network replies go to the most recent
 * ScanDecoder. Authentic scans whose vid/cid CodeTypeDispatcher accepts skip the local checks.
 * Other authentic scans are judged by decode state, picture quality and dot spacing against
 * Constants.ScanInfo limits, and each copied code is uploaded once per instance. In test mode it
 * also tracks running spacing and quality extremes across scans and posts them in a TestInfo.
 */
package com.priberio.decode.decode.dispose;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.CodeParser;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.info.DecodeInfo;
import com.priberio.decode.scan.result.GoodsDetails;
import com.priberio.decode.scan.result.info.TestInfo;
import com.priberio.decode.utils.ScanRecorder;
import com.priberio.lib.net.HttpClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.observer.ResponseObserver;
import com.priberio.lib.utils.log.LogUtil;

import io.reactivex.disposables.Disposable;

import java.util.LinkedHashSet;
import java.util.Set;

public class DecodeResultDispose {

    /**
     * Crude-code texts already uploaded as copies, in insertion order; nothing in this class
     * removes entries, so it lasts as long as the instance.
     */
    private Set<String> copiedCodes = new LinkedHashSet<>();
    private String logTag = "DecodeResultDispose";
    /**
     * Null until the first dispose; every callback helper below does nothing while it is null.
     */
    private ScanDecoder callback;
    /**
     * Built with this, so the dispatcher's sendResult and reset calls land back in this instance.
     */
    private final CodeTypeDispatcher dispatcher = new CodeTypeDispatcher(this);
    /**
     * Replaced by each new upload subscription in sendResult.
     */
    private Disposable disposable;
    private ResponseObserver observer;
    /**
     * Test-mode running extremes across scans; 0 means unset, so the first reading replaces it.
     */
    private int maxSpacing = 0;
    private int minSpacing = 0;
    private int minQuality = 0;
    private HttpClient httpClient = new HttpClient();


    /**
     * Switch on the ScanType enum; a type with no case here is ignored.
     */
    public void dispose(ScanDecoder callback, DecodeInfo decodeInfo) {
        String codestr = decodeInfo.getText();
        ScanType type = decodeInfo.getType();
        this.callback = callback;
        switch (type) {
            case tracing:
                disposeTracing(codestr);
                break;

            case qr:
                disposeQr(codestr);
                break;

            case authenticIdentification:
                disposeAuthentic(decodeInfo);
                break;

        }
    }

    private void disposeTracing(String codestr) {
        CrudeCode crudeCode = CodeParser.parseCrudeCode(codestr);
        CodeDrawingInfo codeInfo = CodeParser.parseCodeDrawingInfo(crudeCode.getMarkingString());
        // Cleared so the uploaded counterfeit field is empty for traced codes.
        codeInfo.setDecodeState("");
        String antiFakeType = codeInfo.getAntiFakeType();
        // A SCAN or empty anti-fake type uploads NORMAL; anything else uploads
        // SEARECH_DISCERN_ERROR, which dispatchResult turns into 10001.
        if (AntiFakeType.SCAN.value.equals(antiFakeType)||antiFakeType.isEmpty()) {
            sendResult(crudeCode, codeInfo, ScanType.tracing, ScanCodeState.NORMAL);
        } else {
            sendResult(crudeCode, codeInfo, ScanType.tracing, ScanCodeState.SEARECH_DISCERN_ERROR);
        }
    }

    private void disposeAuthentic(DecodeInfo decodeInfo) {

        String codestr = decodeInfo.getText();

        LogUtil.d(logTag, "鉴伪");
        CrudeCode crudeCode = CodeParser.parseCrudeCode(codestr);
        CodeDrawingInfo codeInfo = CodeParser.parseCodeDrawingInfo(crudeCode.getMarkingString());
        String antiFakeType = codeInfo.getAntiFakeType();
        Code code = codeInfo.getCode();

        // Recorded before routing, so supported and unsupported codes are both logged.
        ScanRecorder.getInstance().record(code.getVid(), code.getCid(), codeInfo.getDecodeState(), codeInfo.getDotSpacing(), codeInfo.getCodeDrawingQuality(), Constants.PhoneInfo.brand, Constants.PhoneInfo.osVersion, Constants.PhoneInfo.model, CameraConfiguration.isUseCamera2 ? 2 : 1);


        // Supported vid/cid pairs skip the local decode-state and spacing checks. Decoding is
        // paused before the dispatch, so a code it rejects resets it; an upload's result arrives later.
        if (dispatcher.isSupportedCode(code)) {
            pause();
            dispatcher.dispatch(crudeCode, codeInfo);
            return;
        }
        if (AntiFakeType.SCAN.value.equals(antiFakeType)&&!antiFakeType.isEmpty()) {


            // Answered locally without an upload; callbackResult also pauses decoding.
            callbackResult(10001, "鉴伪模式扫到溯源码", ScanType.authenticIdentification);

        } else {

            int quality;

            int spacing = 0;
            String picQuality = "0";


            DecodeState state = DecodeState.getDecodeState(codeInfo.getDecodeState());

            // Test branch parses quality and spacing as ints, so non-numeric text throws
            // NumberFormatException. For spacings 12, 9, 15 in turn, maxSpacing goes 12, 12, 15
            // and minSpacing 12, 9, 9.
            if (Constants.Test.isTest) {

                String spacingText = codeInfo.getDotSpacing();

                picQuality = codeInfo.getCodeDrawingQuality();

                String dot_size = codeInfo.getDotSize();
                quality = Integer.parseInt(picQuality);
                spacing = Integer.parseInt(spacingText);

                // Because 0 also means unset, a quality reading of 0 is overwritten by the next
                // reading.
                if (minQuality == 0)
                    minQuality = quality;
                if (minQuality >= quality)
                    minQuality = quality;

                if (maxSpacing == 0)
                    maxSpacing = spacing;
                if (maxSpacing <= spacing)
                    maxSpacing = spacing;

                if (minSpacing == 0)
                    minSpacing = spacing;
                if (minSpacing > spacing)
                    minSpacing = spacing;

                TestInfo info = new TestInfo();
                info.setDecodeState(state.getValue());//解码状态
                info.setConfigMaxSize(Constants.ScanInfo.MAX_SIZE);//本次扫码配的值
                info.setConfigMinSize(Constants.ScanInfo.MIN_SIZE);//本次扫码配的值
                info.setConfigPicQuality(Constants.ScanInfo.PIC_QUALITY);//本次扫码配的值
                info.setConfigMaxDotSize(Constants.ScanInfo.MAX_DOT_SIZE + "");//本次扫码配的值
                info.setDotSize(dot_size);//本次扫码点大小

                info.setPicQuality(picQuality);//图像质量
                info.setMaxSpacing(maxSpacing + "");//扫码最大点间距
                info.setMinSpacing(minSpacing + "");//扫码最小点间距
                info.setMinQuality(minQuality + "");//扫码最小图像质量
                info.setSpacing(spacingText);//本次扫码点间距
                info.setMarkingString(crudeCode.getMarkingString());//本次扫码码
                info.setDecodeTime(decodeInfo.getTime());//本次扫码时间戳
                // Unlike callbackResult, callbackDetailResult does not pause decoding, so scanning
                // goes on after a test report.
                callbackDetailResult(10008, "测试", ScanType.authenticIdentification, info);
            }


            LogUtil.d(logTag, "decodeState:" + state.getValue());
            // Successes go on to the spacing check, FAIL gets a second chance through picture
            // quality, and every other state resets.
            switch (state) {
                case SUCCESS_6:
                case SUCCESS_0:

                    handleSuccess(crudeCode, codeInfo);
                    break;

                case TOOBIG:
                    reset();
                    break;

                case CODECOPY:
                    reset();
                    break;

                case FAIL:
                    // A failed decode still counts as a success when quality is within the limit;
                    // with a limit of 30, "25" goes to handleSuccess and "40" to handleSpacing.
                    if (isPicQualityValid(codeInfo.getCodeDrawingQuality())) {
                        handleSuccess(crudeCode, codeInfo);
                    } else {
                        handleSpacing(crudeCode, codeInfo);
                    }
                    break;

                case MODELERROR_01:
                case MODELERROR_02:
                default:
                    reset();
            }


        }
    }

    /**
     * 判断图像质量是否合格
     */
    private boolean isPicQualityValid(String qualityStr) {
        // Lower numbers are better: valid when quality is at most PIC_QUALITY; null or empty is
        // invalid; non-numeric text throws.
        return qualityStr != null && qualityStr.length() > 0 && Integer.parseInt(qualityStr) <= Constants.ScanInfo.PIC_QUALITY;
    }

    /**
     * Reached only for a FAIL state with poor quality: a too-large spacing is treated as a copy,
     * otherwise decoding resets.
     */
    private void handleSpacing(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        int spacing = Integer.parseInt(codeInfo.getDotSpacing());

        if (isSpacingTooLarge(spacing)) {
            handleCodeCopy(crudeCode, codeInfo);
        } else {
            reset();
        }
    }


    /**
     * Pausing before the upload keeps more frames from being decoded while the request is pending.
     */
    private void handleSuccess(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        int spacing = Integer.parseInt(codeInfo.getDotSpacing());

        LogUtil.d(logTag, "MAX_SIZE:" + Constants.ScanInfo.MAX_SIZE);

        if (!isSpacingTooLarge(spacing)) {
            pause();
            sendResult(crudeCode, codeInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
        } else {
            handleCodeCopy(crudeCode, codeInfo);
        }
    }


    private boolean isSpacingTooLarge(int spacing) {

        LogUtil.d(logTag, "spacingint:" + spacing);
        LogUtil.d(logTag, "MAX_SIZE:" + Constants.ScanInfo.MAX_SIZE);

        // Strictly greater, so a spacing equal to MAX_SIZE still counts as acceptable.
        return spacing > Constants.ScanInfo.MAX_SIZE;
    }

    private void handleCodeCopy(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        String crudeText = crudeCode.getCrudeCode();

        LogUtil.i(logTag, "复制吗");

        // Fires on every copy detection and pauses decoding, even when the code was already
        // uploaded.
        callbackResult(10007, "复制码", ScanType.authenticIdentification);

        // each copied code is reported only once
        if (!copiedCodes.contains(crudeText)) {
            copiedCodes.add(crudeText);
            // Setting CODECOPY_ERROR as the anti-fake type makes onSuccess skip the reply, so the
            // upload gives no second callback after the 10007 above.
            codeInfo.setDecodeState(DecodeState.SUCCESS_0.getValue());
            codeInfo.setAntiFakeType(CodeModel.CODECOPY_ERROR.antiFakeType);
            sendResult(crudeCode, codeInfo, ScanType.authenticIdentification, ScanCodeState.CODECOPY_ERROR);
        }
    }


    private void disposeQr(String codestr) {
        // QR text goes straight back with state 1 and no upload.
        callbackResult(1, codestr, ScanType.qr);
    }


    /**
     * Builds the upload body from the code and global Constants; the counterfeit field carries the
     * decode state string.
     */
    public void sendResult(final CrudeCode crudeCode, final CodeDrawingInfo info, final ScanType type, final ScanCodeState state) {


        CodeInfo codeInfo = new CodeInfo();

        codeInfo.setCode(crudeCode.getEncryptionCode());
        codeInfo.setTimestamp(System.currentTimeMillis() + "");
        codeInfo.setScantype(type.getValue() + "");
        codeInfo.setCounterfeit(info.getDecodeState());
        codeInfo.setAddr(Constants.LocationInfo.address);
        codeInfo.setLat(Constants.LocationInfo.latitude + "");
        codeInfo.setLon(Constants.LocationInfo.longitude + "");

        codeInfo.setImei(Constants.PhoneInfo.imei);
        codeInfo.setBrand(Constants.PhoneInfo.brand);
        codeInfo.setModel(Constants.PhoneInfo.model);
        codeInfo.setOstype(Constants.PhoneInfo.ostype);
        codeInfo.setOsversion(Constants.PhoneInfo.osVersion);
        codeInfo.setPackgename(Constants.AppInfo.packagename);
        codeInfo.setSuntechkey(Constants.AppInfo.sunkey);
        // Writes "-1" back into the global Constants, so later uploads see it too.
        if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0)
            Constants.AppInfo.userName = "-1";
        codeInfo.setUserid(Constants.AppInfo.userName);
        codeInfo.setLang(Constants.AppInfo.lang);
        codeInfo.setSdkVersion(Constants.SDKVERSION);


        // Asynchronous: onSuccess parses the reply as GoodsDetails unless it is a copy code, and
        // onError reports -1 on the upload's type.
        httpClient.getApi().request("plugins/scan", codeInfo).subscribe(observer = new ResponseObserver(new ResponseCallback() {

            @Override
            public void onSuccess(String s) {


                String antiFakeType = info.getAntiFakeType();
                if (!CodeModel.CODECOPY_ERROR.antiFakeType.equals(antiFakeType)) {

                    GoodsDetails goodsDetails = JSON.parseObject(s, GoodsDetails.class);

                    dispatchResult(state, goodsDetails, type);

                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callbackResult(-1, "网络异常", type);

            }
        }));
    }


    private void dispatchResult(ScanCodeState state, GoodsDetails goodsDetails, ScanType type) {
        // Only server code "0" maps the state: NORMAL gives 0, both search/discern errors 10001,
        // FAIL -1, with erpip as text; any other state sends nothing. Other codes give -1 with
        // msg.
        if ("0".equals(goodsDetails.getCode())) {
            switch (state) {
                case CODECOPY_ERROR:
                    callbackResult(10007, goodsDetails.getErpip(), type);
                    break;

                case SEARECH_DISCERN_ERROR:
                    callbackResult(10001, goodsDetails.getErpip(), type);
                    break;

                case DISCERN_SEARECH_ERROR:
                    callbackResult(10001, goodsDetails.getErpip(), type);
                    break;

                case FAIL:
                    callbackResult(-1, goodsDetails.getErpip(), type);
                    break;

                case NORMAL:
                    callbackResult(0, goodsDetails.getErpip(), type);
                    break;
            }


        } else {
            callbackResult(-1, goodsDetails.getMsg(), type);
        }
    }

    /**
     * Pauses decoding before posting, so each final result stops further decoding.
     */
    private void callbackResult(int state, String result, ScanType type) {
        if (callback != null) {
            callback.pauseDecode();
            callback.postResultWithState(state, result, type.getValue());
        }
    }

    private void callbackDetailResult(int state, String result, ScanType type, TestInfo info) {
        if (callback != null) {
            callback.postTestResult(state, result, type.getValue(), info);
        }
    }

    /**
     * Public so the dispatcher can call it; does nothing before the first dispose.
     */
    public void reset() {
        if (callback != null) {
            LogUtil.i(logTag, "decodeReset");
            callback.resetDecode();
        }
    }

    /**
     * Public for the dispatcher; also does nothing while no callback is set.
     */
    public void pause() {
        if (callback != null) {
            LogUtil.i(logTag, "decodePause");
            callback.pauseDecode();
        }
    }
}
