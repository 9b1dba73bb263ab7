/*
 * Holds one process-wide static flag that chooses the camera implementation; it is read and
 * written directly.
 */
package com.priberio.decode.camera.configuration;

public class CameraConfiguration {
    /**
     * 是否使用Camera2，授权应答的cameraType为"2"时打开
     */
    public static boolean isUseCamera2 = false;
}
