/*
 * Stand-in for the native library's YUV source (com.scan.lib.yuv.YuvLuminanceSource): it hands
 * on to zxing's PlanarYUVLuminanceSource.
 */
package com.scan.lib.yuv;

import com.google.zxing.PlanarYUVLuminanceSource;

public class YuvLuminanceSource {
    private final PlanarYUVLuminanceSource source;

    public YuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                              int width, int height, boolean reverseHorizontal) {
        source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height,
                reverseHorizontal);
    }

    public int[] renderThumbnail() {
        return source.renderThumbnail();
    }

    public int getThumbnailWidth() {
        return source.getThumbnailWidth();
    }

    public int getThumbnailHeight() {
        return source.getThumbnailHeight();
    }
}
