/*
 * Checks that ScanDecoder in scan mode 2, given a portrait preview, crops its scanning frame from
 * a landscape camera frame. The test draws a QR code inside that crop and waits for onScanQr to
 * report its text. The decoder is a singleton, so the test stops it first and leaves it stopped in
 * mode 0 afterwards. It waits on a CopyOnWriteArrayList rather than reading the list once.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;

import com.fenrivia.cable.TestBackend;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.camera.callback.frame.FrameContainer;
import com.priberio.decode.camera.callback.frame.PreviewFrame;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScanDecoderTest {

    /** A portrait preview's scanning frame is cut from the landscape camera frame along the turned axes. */
    @Test
    public void portraitFrameWiderThanTallIsCutToItsOwnShape() throws Exception {
        ScanDecoder decoder = ScanDecoder.getInstance();
        decoder.stopDecode();
        decoder.setScanMode(2);
        decoder.resetDecode();
        ScreenInfo screen = new ScreenInfo();
        screen.setPreviewSize(new Point(1080, 1920));
        // 800 wide, 600 tall on the screen: columns 560-1160 and rows 140-940 of a 1920x1080 frame
        screen.setScanningFrameInfo(new Rect(140, 560, 940, 1160));
        decoder.updateScreenInfo(screen);
        // Only the Y plane is filled: one byte per pixel of the 1920x1080 frame, with no chroma
        // bytes after it.
        byte[] luma = new byte[1920 * 1080];
        // All white; the code's dark modules are written below as 0.
        Arrays.fill(luma, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode("Cable L0001", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (qr.get(x, y)) {
                    // The index is row * 1920 + column, so the code covers columns 600-799 and
                    // rows 720-919, inside the crop's columns 560-1160 and rows 140-940.
                    luma[(720 + y) * 1920 + 600 + x] = 0;
                }
            }
        }
        PreviewFrame frame = new PreviewFrame();
        frame.setWidth(1920);
        frame.setHeight(1080);
        frame.setData(luma);
        FrameContainer container = new FrameContainer();
        container.setPreviewFrame(frame);
        final List<String> read = new CopyOnWriteArrayList<>();
        decoder.startDecoding(true, container, new OnScanListener() {
            public void onScanPriberio(ScanResult result) {
            }

            public void onScanQr(ScanResult result) {
                read.add(result.result);
            }

            public void onError(ScanResult result) {
            }
        });
        TestBackend.await(() -> !read.isEmpty());
        assertEquals("Cable L0001", read.get(0));
        decoder.stopDecode();
        // Leaves the shared singleton in mode 0 for later tests.
        decoder.setScanMode(0);
    }
}
