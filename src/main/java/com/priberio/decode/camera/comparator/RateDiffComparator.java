package com.priberio.decode.camera.comparator;

import com.priberio.decode.camera.model.CameraOneSizeInfo;

import java.util.Comparator;

/**
 * Ranks {@code CameraOneSizeInfo}s by how close their ratio is to the surface's: the smaller the
 * difference, the greater, so Collections.max gives the closest.
 */
public class RateDiffComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        CameraOneSizeInfo info1 = (CameraOneSizeInfo) lhs;
        CameraOneSizeInfo info2 = (CameraOneSizeInfo) rhs;
        return Float.compare(info2.getCha(), info1.getCha());
    }
}
