/*
 * Carries a frame to the decoder. The Camera1 handler fills only the preview slot and the
 * ImageReader listener fills only the image slot, so the other slot stays null.
 */
package com.priberio.decode.camera.callback.frame;

public class FrameContainer {
    private PreviewFrame previewFrame;
    private ImageFrame imageFrame;

    public PreviewFrame getPreviewFrame() {
        return previewFrame;
    }

    public void setPreviewFrame(PreviewFrame previewFrame) {
        this.previewFrame = previewFrame;
    }

    public ImageFrame getImageFrame() {
        return imageFrame;
    }

    public void setImageFrame(ImageFrame imageFrame) {
        this.imageFrame = imageFrame;
    }
}
