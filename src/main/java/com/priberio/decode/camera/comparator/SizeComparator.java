/*
 * Orders Size objects by pixel area, width times height. The products are computed as long, so
 * large sizes cannot overflow int before Long.signum reduces the difference to -1, 0 or 1.
 */
package com.priberio.decode.camera.comparator;

import android.util.Size;

import java.util.Comparator;

/**
 * Compares two {@code Size}s based on their areas.
 */
public class SizeComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Size size1 = (Size) lhs;
        Size size2 = (Size) rhs;
        return compareArea(size1, size2);
    }

    public int compareArea(Size size1, Size size2) {
        return Long.signum((long) size1.getWidth() * size1.getHeight() - (long) size2.getWidth() * size2.getHeight());
    }
}
