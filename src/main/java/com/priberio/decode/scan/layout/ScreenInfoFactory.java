/*
 * Builds a ScreenInfo from two views: the scanning frame as a rectangle in window coordinates and
 * the camera preview's width and height. Call it after layout, because a view reports zero size
 * before it has been laid out.
 */
package com.priberio.decode.scan.layout;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.decode.info.ScreenInfo;

public class ScreenInfoFactory {

    /**
     * A view at window position (100, 300) that is 400 by 400 gives Rect(100, 300, 500, 700).
     */
    private Rect getViewRect(ImageView view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        int startX = loc[0];
        int startY = loc[1];
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        return new Rect(startX, startY, startX + viewWidth, startY + viewHeight);
    }

    private Point getViewSize(TextureView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        return new Point(width, height);
    }

    public ScreenInfo createScreenInfo(ImageView ivCapture, TextureView textureCameraPreview) {
        Rect rect = getViewRect(ivCapture);
        Point point = getViewSize(textureCameraPreview);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(point);
        screenInfo.setScanningFrameInfo(rect);
        return screenInfo;

    }
}
