/*
 * Receives frames from an ImageReader, copies the bytes of the first plane into a reused buffer
 * and hands them to the shared ScanDecoder. A single ImageFrame inside a single FrameContainer is
 * refilled for each image, so the decoder always receives the same objects with their fields
 * overwritten. Any exception while reading drops that frame after its stack trace is printed.
 */
package com.priberio.decode.camera.callback;

import android.media.Image;
import android.media.ImageReader;

import com.priberio.decode.camera.callback.frame.FrameContainer;
import com.priberio.decode.camera.callback.frame.ImageFrame;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.scan.listener.OnScanListener;

import java.nio.ByteBuffer;

public class ImageCaptureListener implements ImageReader.OnImageAvailableListener {
    private FrameContainer frameContainer;
    private ImageFrame imageFrame;
    private String logTag = "ImageCaptureListener";
    private OnScanListener listener;

    public ImageCaptureListener(OnScanListener listener) {
        this.listener = listener;
        init();
    }

    private void init() {
        frameContainer = new FrameContainer();
        imageFrame = new ImageFrame();
        frameContainer.setImageFrame(imageFrame);
    }

    /**
     * Allocated on the first frame with the size of that frame's plane buffer, and reused for
     * every later frame.
     */
    private byte[] pixelBuffer;

    @Override
    public void onImageAvailable(ImageReader reader) {
        try {
            Image image = reader.acquireNextImage();

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            ByteBuffer buffer = plane.getBuffer();

            if (pixelBuffer == null) {
                pixelBuffer = new byte[buffer.remaining()];
            }
            buffer.get(pixelBuffer);

            imageFrame.setHeight(imageHeight);
            imageFrame.setWidth(imageWidth);
            imageFrame.setCropRect(image.getCropRect());
            imageFrame.setData(pixelBuffer);
            imageFrame.setPixelStride(pixelStride);
            imageFrame.setRowStride(rowStride);
            // Closing here returns the image to the reader before decoding; the decoder works only
            // on the copied bytes.
            image.close();

            if(listener != null) {
                ScanDecoder.getInstance().startDecoding(false, frameContainer, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnScanListener(OnScanListener scanListener) {
        this.listener = scanListener;
    }
}
