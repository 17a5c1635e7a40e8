/*
 * Computes where a bitmap lands inside a view when it is shrunk, never enlarged, to fit while
 * keeping its aspect ratio, and centred. Both public overloads pass raw sizes to one helper, which
 * picks the tighter axis, scales the other side to match and offsets the result to the centre.
 */
package com.selririo.photocrop.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        return getBitmapRectCenterInsideHelper(bitmap.getWidth(), bitmap.getHeight(),
                view.getWidth(), view.getHeight());
    }

    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
    }


    private static Rect getBitmapRectCenterInsideHelper(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {

        // A ratio is infinite when that view side is already at least the bitmap side, so an axis
        // needing no shrink never wins the comparison below; if both ratios are infinite, the
        // bitmap keeps its own size.
        final double viewToBitmapWidthRatio = (viewWidth < bitmapWidth) ? (double) viewWidth / bitmapWidth : Double.POSITIVE_INFINITY;
        final double viewToBitmapHeightRatio = (viewHeight < bitmapHeight) ? (double) viewHeight / bitmapHeight : Double.POSITIVE_INFINITY;

        double actualImageWidth, actualImageHeight;
        if (viewToBitmapWidthRatio == Double.POSITIVE_INFINITY && viewToBitmapHeightRatio == Double.POSITIVE_INFINITY) {
            actualImageWidth = bitmapWidth;
            actualImageHeight = bitmapHeight;
        } else if (viewToBitmapWidthRatio <= viewToBitmapHeightRatio) {
            actualImageWidth = viewWidth;
            actualImageHeight = (actualImageWidth * bitmapHeight) / bitmapWidth;
        } else {
            actualImageHeight = viewHeight;
            actualImageWidth = (actualImageHeight * bitmapWidth) / bitmapHeight;
        }

        int left, top;
        // Centres along the axis that did not fill the view; in the example above, left is 0 and
        // top is round(500 / 2) = 250.
        if (actualImageWidth == viewWidth) {
            left = 0;
            top = (int) Math.round((viewHeight - actualImageHeight) / 2);
        } else if (actualImageHeight == viewHeight) {
            top = 0;
            left = (int) Math.round((viewWidth - actualImageWidth) / 2);
        } else {
            left = (int) Math.round((viewWidth - actualImageWidth) / 2);
            top = (int) Math.round((viewHeight - actualImageHeight) / 2);
        }

        // Sizes are rounded up so fractional widths are never cut off; the example gives Rect(0,
        // 250, 1000, 750).
        return new Rect(left, top, left + (int) Math.ceil(actualImageWidth), top + (int) Math.ceil(actualImageHeight));
    }


}
