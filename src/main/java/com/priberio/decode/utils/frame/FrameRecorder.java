/*
 * Saves a raw frame as a timestamped JPEG only when both the test flag and the save flag are on;
 * when either is off, each call does nothing.
 */
package com.priberio.decode.utils.frame;

import android.os.Environment;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.image.BitmapSaver;

import java.io.File;

/**
 * 测试模式下把送去识别二维码的帧存为jpg，与云码的图像存在同一目录
 */
public class FrameRecorder {
    private static final FrameRecorder instance = new FrameRecorder();

    public static FrameRecorder getInstance() {
        return instance;
    }

    public void record(byte[] data, int width, int height) {
        if (Constants.Test.isTest && Constants.DecodeImageInfo.isSave) {
            String savePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "samplevendor" + File.separator + "aaa";
            // The file is named by millisecond timestamp, so two frames saved in the same
            // millisecond get the same name.
            BitmapSaver.saveAsJpeg(data, width, height, savePath, "qr_" + System.currentTimeMillis());
        }
    }
}
