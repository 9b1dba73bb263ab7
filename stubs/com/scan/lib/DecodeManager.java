/*
 * Stand-in for the scanning SDK's native cloud-code decoder (com.scan.lib.DecodeManager, a JNI
 * library no served package provides). It finds no cloud code in any frame.
 */
package com.scan.lib;

public class DecodeManager {

    /**
     * Decodes a cloud code in a square luma image.
     *
     * @param data  the luma bytes
     * @param width the frame's longer side
     * @param type  the scan mode (0 tracing, 1 authentic)
     * @return the decoded text, or null when no code is found: always null here
     */
    public String a(byte[] data, int width, int type) {
        return null;
    }
}
