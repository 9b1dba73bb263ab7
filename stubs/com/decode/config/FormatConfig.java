/*
 * Stand-in for the native cloud-code decoder's format settings (com.decode.config.FormatConfig,
 * part of the same JNI library). The stand-in decoder reads no format, so nothing is kept.
 */
package com.decode.config;

public class FormatConfig {

    public void addFormat(int format) {
    }
}
