/*
 * Orders SizeInfo entries by the area of the Size each one holds. The area is computed in long and
 * reduced with Long.signum, so a larger area sorts after a smaller one.
 */
package com.priberio.decode.camera.comparator;

import android.util.Size;

import com.priberio.decode.camera.model.SizeInfo;

import java.util.Comparator;

/**
 * Compares two {@code SizeInfo}s based on the areas of their sizes.
 */
public class SizeInfoComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        SizeInfo info1 = (SizeInfo) lhs;
        SizeInfo info2 = (SizeInfo) rhs;
        return compareArea(info1, info2);
    }

    public int compareArea(SizeInfo info1, SizeInfo info2) {
        Size s1 = info1.getSize();
        Size s2 = info2.getSize();
        return Long.signum((long) s1.getWidth() * s1.getHeight() - (long) s2.getWidth() * s2.getHeight());
    }
}
