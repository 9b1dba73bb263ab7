package com.priberio.decode.camera.callback.frame;

/**
 * A Camera1 NV21 preview frame as handed to the decoder; the luma plane is its first width *
 * height bytes.
 */
public class PreviewFrame {
    private int width;
    private int height;
    private byte[] data;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
