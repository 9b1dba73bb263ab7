/*
 * Cuts and pads single-channel image buffers that store rows one after another. Each crop copies
 * one rectangle row at a time with System.arraycopy, moving the source by a full row width and the
 * destination by the crop width. centerRect works out where a smaller image sits centred in a
 * larger area, and centerCropInRect places pixels there. Buffers are taken as tightly packed
 * except in cropRectFromBuffer, which takes its strides from the caller. No method checks bounds,
 * so a rectangle outside the source ends in ArrayIndexOutOfBoundsException.
 */
package com.priberio.decode.decode.image;

import android.graphics.Rect;

public class ImageCropper {
    private static final String TAG = "b";

    /**
     * Returns a new array with the first width*height bytes of source and drops whatever follows;
     * source must be at least that long.
     */
    public static byte[] copyLeading(byte[] source, int width, int height) {
        int imageSize = width * height;
        byte[] y = new byte[imageSize];
        System.arraycopy(source, 0, y, 0, y.length);
        return y;
    }

    /**
     * 采集的数据根据裁剪框进行裁剪，图片的内容是可解码区域的内容
     */
    public static byte[] cropByRect(byte[] imgBytes, int imgWidth, int imgHeight, Rect cropRect) {
        // A null rect returns the input array itself, not a copy, so later writes to the result
        // reach the caller's buffer.
        if (null == cropRect) return imgBytes;
        int left = cropRect.left;//可解码区域距离左边的坐标
        int top = cropRect.top;//可解码区域距离顶部的坐标
        int cropWidth = cropRect.width();//可解码区域的宽度
        int cropHeight = cropRect.height();//可解码区域的高度
        //截取的数据存放成新的数组
        byte[] cropData = new byte[cropWidth * cropHeight];
        // Example: for a 640-wide image and a rect with left 10 and top 20, copying starts at
        // 20*640+10 = 12810, and each row then moves 640 in the source and cropWidth in the
        // result.
        int srcPos = top * imgWidth + left;//每次copy时原byte数组copy的起始地址
        int destPos = 0;//每次copy时目的byte数组的起始地址
        for (int index = 0; index < cropHeight; index++) {
            System.arraycopy(imgBytes, srcPos, cropData, destPos, cropWidth);
            srcPos += imgWidth;
            destPos += cropWidth;
        }
        return cropData;
    }

    /**
     * 采集的数据根据裁剪框进行裁剪，图片的内容是兴趣区域的内容
     */
    public static byte[] cropRectWithStride(byte[] imgBytes, int imgWidth, Rect cropRect) {
        // Uses the same row-by-row copy as cropByRect; only imgWidth is needed, because it alone
        // sets the source row step.
        if (null == cropRect) return imgBytes;
        int maskWidth = cropRect.width();//宽度
        int maskHeight = cropRect.height();//高度
        //截取的数据存放成新的数组
        byte[] cropData = new byte[maskWidth * maskHeight];
        int maskTop = cropRect.top;//顶部坐标
        int maskLeft = cropRect.left;//左侧坐标
        int srcPos = maskTop * imgWidth + maskLeft;//每次copy时原byte数组copy的起始地址
        int destPos = 0;//每次copy时目的byte数组的起始地址
        for (int index = 0; index < maskHeight; index++) {
            System.arraycopy(imgBytes, srcPos, cropData, destPos, maskWidth);
            srcPos += imgWidth;
            destPos += maskWidth;
        }
        return cropData;
    }

    /**
     * generate square image from byte array,
     * side is the shorter of width and height
     */
    public static byte[] cropToSquare(byte[] codeData, int codeWidth, int codeHeight) {
        // Keeps the top-left square. For a 640x480 image, each of the 480 rows copies its first
        // 480 bytes, and the 640 source step skips the other 160.
        if (codeWidth > codeHeight) {
            byte[] cropData = new byte[codeHeight * codeHeight];

            int srcPos = 0;
            int destPos = 0;
            for (int h = 0; h < codeHeight; ++h) {
                System.arraycopy(codeData, srcPos, cropData, destPos, codeHeight);

                srcPos += codeWidth;
                destPos += codeHeight;
            }

            return cropData;
        } else {
            // In portrait or square frames the side is the width, so the first width rows are
            // copied whole and any rows below them are dropped.
            byte[] cropData = new byte[codeWidth * codeWidth];

            int srcPos = 0;
            int destPos = 0;
            for (int h = 0; h < codeWidth; ++h) {
                System.arraycopy(codeData, srcPos, cropData, destPos, codeWidth);

                srcPos += codeWidth;
                destPos += codeWidth;
            }

            return cropData;
        }
    }

    /**
     * 将原来的图像数据填充到限截区域的中心
     */
    public static byte[] centerCropInRect(byte[] imgBytes, int imgWidth, int imgHeight, Rect cropRect) {
        if (null == cropRect) return imgBytes;
        int maskHeight = cropRect.height();//裁剪区域的高度
        int maskWidth = cropRect.width();//裁剪区域的宽度

        // Pads only when the image is no taller than the mask; otherwise the original array comes
        // back unchanged.
        if (imgHeight <= maskHeight) {
            byte[] cropData = new byte[maskHeight * maskWidth];

            int halfMaskWidth = maskWidth / 2;
            int halfImgWidth = imgWidth / 2;
            int halfMaskHeight = maskHeight / 2;
            int halfImgHeight = imgHeight / 2;
            //计算图片在镂空区域的中心位置存放数据时开始的坐标
            int destStart = (halfMaskWidth - halfImgWidth) + (halfMaskHeight - halfImgHeight) * maskWidth;

            int srcPos = 0;
            int destPos = destStart;
            for (int h = 0; h < imgHeight; ++h) {
                System.arraycopy(imgBytes, srcPos, cropData, destPos, imgWidth);
                srcPos += imgWidth;
                destPos += maskWidth;
            }
            return cropData;
        }

        return imgBytes;
    }

    /**
     * 计算出坐标系需要的裁剪区域
     */
    public static Rect centerRect(int destWidth, int destHeight, int imageWidth, int imageHeight) {
        // If the image is larger than the destination in either direction, the result is the
        // image's own rect at the origin.
        if (destHeight < imageHeight || destWidth < imageWidth) {
            return new Rect(0, 0, imageWidth, imageHeight);
        }

        int halfDestWidth = destWidth / 2;
        int halfImageWidth = imageWidth / 2;
        int halfDestHeight = destHeight / 2;
        int halfImageHeight = imageHeight / 2;
        //计算图片在镂空区域的中心位置存放数据时开始的坐标
        int left = halfDestWidth - halfImageWidth;
        int top = halfDestHeight - halfImageHeight;
        int right = imageWidth + left;
        int bottom = imageHeight + top;

        return new Rect(left, top, right, bottom);
    }

    /**
     * Build image from device bytes cropped to the mask rect
     */
    public static byte[] cropRectFromBuffer(Rect maskRect, int rowStride, int pixelStride, byte[] deviceBytes) {
        int maskWidth = maskRect.width();
        int maskHeight = maskRect.height();

        int maskTop = maskRect.top;
        int maskLeft = maskRect.left;

        byte[] cropData = new byte[maskWidth * maskHeight];

        // pixelStride scales only the starting column, and each row copies maskWidth contiguous
        // bytes. The pixels are therefore adjacent only when pixelStride is 1; stepping by
        // rowStride skips any padding at the end of a device row.
        int srcPos = maskTop * rowStride + maskLeft * pixelStride;
        int destPos = 0;
        for (int h = 0; h < maskHeight; ++h) {
            System.arraycopy(deviceBytes, srcPos, cropData, destPos, maskWidth);

            srcPos += rowStride;
            destPos += maskWidth;
        }

        return cropData;
    }


}
