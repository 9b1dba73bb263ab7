/*
 * Immutable pair of width and height set in the constructor; nothing changes either value after
 * that.
 */
package com.priberio.decode.camera.model;

public class TextureViewSize {
    private int width;
    private int height;

    public TextureViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
