/*
 * Picks camera sizes whose shape matches the screen, once for still pictures and once for preview.
 * Both methods normalise the screen ratio to short side over long side. A first pass finds the
 * smallest ratio difference among sizes tall enough, and a second pass keeps every tall-enough
 * size within a small tolerance of that best difference. The result is sorted widest first, so
 * callers can take index 0 as the largest match.
 */
package com.telnero.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeSelector {
    /**
     * Keeps sizes at least 1000 high whose height/width ratio lies within 0.01 of the best match.
     * For example, a 1080x1920 screen gives 0.5625, and a 1920x1080 size has difference 0, so the
     * minimum is 0. A 1280x960 size (0.75, difference 0.1875) is then dropped. If no size reaches
     * 1000 high, the result is empty.
     */
    public List filterPictureSizes(List sizeList, int width, int height) {
        List<Camera.Size> sizes = new ArrayList<>();
        int maxPictureSize = 1000;
        double screenRatio = (double) width / height;
        // Swap so the ratio is at most 1, making portrait and landscape screen arguments give the
        // same result.
        if (screenRatio > 1.0)
            screenRatio = (double) height / width;
        // Starts at 1.0, so only a difference below 1.0 can become the minimum.
        double minRatioHeight = 1.0;
        double tempRatioHeight;
        for (Camera.Size size : (List<Camera.Size>) sizeList) {
            tempRatioHeight = Math.abs((double) size.height / size.width - screenRatio);
            if (size.height >= maxPictureSize && tempRatioHeight < minRatioHeight) {
                minRatioHeight = tempRatioHeight;
            }
        }
        for (Camera.Size size : (List<Camera.Size>) sizeList) {
            tempRatioHeight = (double) size.height / size.width;
            // A size is kept only if its height passes the same threshold as the first pass.
            if ((size.height >= maxPictureSize) && (Math.abs(tempRatioHeight - screenRatio) < 0.01 + minRatioHeight)) {
                sizes.add(size);
            }
        }
        // Collections.sort is stable, so sizes of equal width keep their input order.
        Collections.sort(sizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByWidthDesc((Camera.Size) lhs, (Camera.Size) rhs);
            }

            public int compareByWidthDesc(Camera.Size size1, Camera.Size size2) {
                if (size1.width < size2.width) {
                    return 1;
                }
                return size1.width == size2.width ? 0 : -1;
            }
        });
        return sizes;
    }

    /**
     * Same as the picture filter, but with a 600 height floor and a tighter tolerance of 0.001.
     */
    public List filterPreviewSizes(List sizeList, int width, int height) {
        List<Camera.Size> sizes = new ArrayList<>();
        int maxPictureSize = 600;
        double screenRatio = (double) width / height;
        if (screenRatio > 1.0)
            screenRatio = (double) height / width;
        double minRatioHeight = 1.0;
        double tempRatioHeight;
        for (Camera.Size size : (List<Camera.Size>) sizeList) {
            tempRatioHeight = Math.abs((double) size.height / size.width - screenRatio);
            if (size.height >= maxPictureSize && tempRatioHeight < minRatioHeight) {
                minRatioHeight = tempRatioHeight;
            }
        }
        for (Camera.Size size : (List<Camera.Size>) sizeList) {
            tempRatioHeight = (double) size.height / size.width;
            if ((size.height >= maxPictureSize) && (Math.abs(tempRatioHeight - screenRatio) < 0.001 + minRatioHeight)) {
                sizes.add(size);
            }
        }
        Collections.sort(sizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByWidthDesc((Camera.Size) lhs, (Camera.Size) rhs);
            }

            public int compareByWidthDesc(Camera.Size size1, Camera.Size size2) {
                if (size1.width < size2.width) {
                    return 1;
                }
                return size1.width == size2.width ? 0 : -1;
            }
        });
        return sizes;
    }
}
