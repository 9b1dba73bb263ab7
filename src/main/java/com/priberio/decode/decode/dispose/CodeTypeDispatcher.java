/*
 * Routes a decoded code to the DecodeResultDispose that created it, choosing by cid alone whether
 * to upload a result with a given ScanCodeState or to reset decoding. The dispatcher calls back
 * into the public sendResult and reset of that owner, so both share one ScanDecoder callback. The
 * owner checks isSupportedCode first and calls dispatch only for a match. Cid "73" also records
 * the scan and then looks at the anti-fake type and the decode state.
 */
package com.priberio.decode.decode.dispose;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.ScanRecorder;

public class CodeTypeDispatcher {

    private DecodeResultDispose resultDispose;

    public CodeTypeDispatcher(DecodeResultDispose resultDispose) {
        this.resultDispose = resultDispose;
    }

    /**
     * True only for the four exact vid/cid string pairs below; && binds tighter than ||, so each
     * line is one pair. A null vid or cid gives false, since the constant is the receiver of
     * equals.
     */
    public boolean isSupportedCode(Code code) {
        String vid = code.getVid();
        String cid = code.getCid();
        return "1".equals(vid) && "73".equals(cid) ||
                "3".equals(vid) && "107".equals(cid) ||
                "1".equals(vid) && "75".equals(cid) ||
                "10".equals(vid) && "1".equals(cid);
    }

    /**
     * Only cid is read here, because vid was already matched by isSupportedCode: pairs (vid 1, cid
     * 75) and (vid 10, cid 1) both reach handleNormal. Any other cid matches no case and does
     * nothing.
     */
    public void dispatch(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        String cid = codeInfo.getCode().getCid();
        switch (cid) {
            case "1":
            case "75":
                handleNormal(crudeCode, codeInfo);
                break;
            case "73":
                handleAuthentic(crudeCode, codeInfo);
                break;
            case "107":
                handleNormalCode(crudeCode, codeInfo);
                break;

        }
    }

    // 处理普通码
    private void handleNormal(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        // Uploads as NORMAL without looking at decode state, quality or spacing.
        resultDispose.sendResult(crudeCode, codeInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    // 处理普通码
    private void handleNormalCode(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        // Same upload as handleNormal, reached for cid "107".
        resultDispose.sendResult(crudeCode, codeInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    // 处理鉴伪码
    private void handleAuthentic(CrudeCode crudeCode, CodeDrawingInfo codeInfo) {
        String antiFakeType = codeInfo.getAntiFakeType();
        Code code = codeInfo.getCode();
        // Recorded before branching, so each cid-73 scan is logged whatever its outcome; the last
        // argument is 2 when Camera2 is in use, else 1.
        ScanRecorder.getInstance().record(code.getVid(), code.getCid(), codeInfo.getDecodeState(), codeInfo.getDotSpacing(), codeInfo.getCodeDrawingQuality(), Constants.PhoneInfo.brand, Constants.PhoneInfo.osVersion, Constants.PhoneInfo.model, CameraConfiguration.isUseCamera2 ? 2 : 1);
        // 根据防伪类型处理
        if (AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()) {
            // DISCERN_SEARECH_ERROR later becomes result code 10001 in dispatchResult when the
            // server answers code "0".
            resultDispose.sendResult(crudeCode, codeInfo, ScanType.authenticIdentification, ScanCodeState.DISCERN_SEARECH_ERROR);
        } else {
            // Only SUCCESS_0 and SUCCESS_6 upload; every other state, including ones not listed,
            // just calls reset on the owner.
            DecodeState decodeState = DecodeState.getDecodeState(codeInfo.getDecodeState());
            // 根据解码状态处理
            switch (decodeState) {
                case FAIL:
                    resultDispose.reset();
                    break;
                case SUCCESS_0:
                case SUCCESS_6:
                    resultDispose.sendResult(crudeCode, codeInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case TOOBIG:
                    // 码太大了
                    resultDispose.reset();
                    break;
                case CODECOPY:
                    // 复制码
                    resultDispose.reset();
                    break;
                case MODELERROR_01:
                    resultDispose.reset();
                    break;
                case MODELERROR_02:
                    resultDispose.reset();
                    break;
                default:
                    resultDispose.reset();
                    break;
            }
        }
    }


}
