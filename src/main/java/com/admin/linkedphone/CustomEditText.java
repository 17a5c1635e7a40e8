/*
 * Extends EditText so that a tap released on the right compound drawable clears the text.
 * setCompoundDrawables keeps the last non-null right drawable. onTouchEvent tests the release
 * point against a band as wide as that drawable, measured in from the view's right edge.
 */
package com.admin.linkedphone;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    /**
     * Updated only when a non-null right drawable is passed, so a later call with a null right
     * drawable keeps the earlier one here.
     */
    private Drawable dRight;
    private Rect rBounds;

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
   }

   public CustomEditText(Context context, AttributeSet attrs) {
       super (context, attrs);
   }

   public CustomEditText(Context context) {
       super(context);
   }


    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
         if (right != null)
        {
            dRight = right;
    }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dRight != null) {
                // The hit band runs from the width minus the drawable width to the width minus the
                // right padding. For example, width 400, drawable 48 and padding 16 give x from
                // 352 to 384, with y between the top and bottom padding.
                rBounds = dRight.getBounds();
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                //check to make sure the touch event was within the bounds of the drawable
                if (x >= (this.getWidth() - rBounds.width())
                        && x <= (this.getWidth() - this.getPaddingRight())
                        && y >= this.getPaddingTop() && y <= (this.getHeight() - this.getPaddingBottom())) {
                    //clear the text field
                    this.setText("");
                    (event).setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        // On a hit the event has been turned into ACTION_CANCEL, so EditText handles it as a
        // cancelled gesture rather than a normal release.
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        // Drops the drawable and bounds references before the superclass finalizer runs.
        dRight = null;
        rBounds = null;
        super.finalize();
    }
}
