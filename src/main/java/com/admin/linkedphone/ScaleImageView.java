/*
 * Image view that takes its size from the measure specs and fills in a zero dimension from the
 * drawable's intrinsic aspect ratio.
 */
package com.admin.linkedphone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = getDrawable();

            if (drawable == null) {
                // With no drawable the view takes no space at all.
                setMeasuredDimension(0, 0);
            } else {
                int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                // Only the size part of each spec is used; the mode is ignored.
                if (measuredHeight == 0 && measuredWidth == 0) { //No height and no width given
                    setMeasuredDimension(measuredWidth, measuredHeight);
                } else if (measuredHeight == 0) { //No height given, keep the drawable's aspect ratio
                    int width = measuredWidth;
                    // Example: a width of 300 and a 200x100 drawable give 300*100/200 = 150.
                    // Integer division drops any fraction.
                    int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                    setMeasuredDimension(width, height);
                } else if (measuredWidth == 0) { //No width given, keep the drawable's aspect ratio
                    int height = measuredHeight;
                    int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    setMeasuredDimension(width, height);
                } else { //Height and width given
                    int width = measuredWidth;
                    int height = measuredHeight;
                    setMeasuredDimension(width, height);
                }
            }
        } catch (Exception e) {
            // If anything throws, such as division by zero when an intrinsic size is 0,
            // ImageView's own measuring is used instead.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
