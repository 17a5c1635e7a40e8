package com.admin.linkedphone;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Calls onDrawableTouch when a touch goes down near the right compound drawable of a TextView. The
 * drawable is captured once in the constructor, so one set later is not seen.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
        Drawable drawable;
        /**
         * Widens the hit area by 100 pixels on both sides of the drawable.
         */
        private int fuzz = 100;

        public RightDrawableOnTouchListener(TextView keywordEditText) {
            super();
            final Drawable[] compoundDrawables = keywordEditText.getCompoundDrawables();
            if (compoundDrawables != null && compoundDrawables.length == 4)
                this.drawable = compoundDrawables[2];
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect bounds = drawable.getBounds();

                // Only x is tested; y is read but any height matches. The x values come from the
                // event, which is local to the view, and getWidth() is in the same local
                // coordinates, so the band does not move with the view's left offset.
                if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (v.getWidth() - v.getPaddingRight() + fuzz))
                    return onDrawableTouch(event);
            }
            return false;
        }

        public abstract boolean onDrawableTouch(final MotionEvent event);
    }
