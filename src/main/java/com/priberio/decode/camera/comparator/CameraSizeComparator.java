/*
 * Orders Camera1 preview sizes by pixel count, for use with Collections sorting or max and min
 * lookups.
 */
package com.priberio.decode.camera.comparator;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Compares two Camera1 {@code Camera.Size}s based on their areas.
 */
public class CameraSizeComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Camera.Size size1 = (Camera.Size) lhs;
        Camera.Size size2 = (Camera.Size) rhs;
        // The products are taken as long so that they cannot overflow int, and signum reduces the
        // difference to -1, 0 or 1. Example: 1920x1080 against 1280x720 gives 2073600 - 921600 >
        // 0, so the result is 1.
        return Long.signum((long) size1.width * size1.height - (long) size2.width * size2.height);
    }
}
