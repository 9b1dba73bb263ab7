/*
 * A thin bridge to the ScanDecoder singleton. Each mode setter first writes the shared static
 * DecodeConstant.decodeMode and then passes that same value to the decoder, so other readers of
 * the constant see the new mode; stop, reset and screen-info calls pass straight through.
 */
package com.priberio.decode.scan;

import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;

public class DecodeController {

    ScanDecoder decoder = ScanDecoder.getInstance();

    public void setDecodeMode2() {
        DecodeConstant.decodeMode = 2;
        decoder.setScanMode(DecodeConstant.decodeMode);
    }

    public void setDecodeMode0() {
        DecodeConstant.decodeMode = 0;
        decoder.setScanMode(DecodeConstant.decodeMode);
    }

    public void setDecodeMode1() {
        DecodeConstant.decodeMode = 1;
        decoder.setScanMode(DecodeConstant.decodeMode);
    }

    public void stopDecoding(){
        decoder.stopDecode();
    }

    public void resetDecoding() {
        decoder.resetDecode();
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        decoder.updateScreenInfo(screenInfo);
    }

}
