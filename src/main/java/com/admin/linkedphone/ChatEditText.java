package com.admin.linkedphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports keys to a listener before the IME handles them, e.g. so Back can be caught
 * while the keyboard is open.
 */
public class ChatEditText extends EditText {

    private KeyImeChange keyImeChangeListener;

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    public interface KeyImeChange {
        public void onKeyIme(int keyCode, KeyEvent event);
    }

    /**
     * Declared here but never called by this class.
     */
    public interface OnEditorActionListener {

        /**
         * Called when an action is being performed.
         *
         * @param v          The view that was clicked.
         * @param actionId   Identifier of the action.  This will be either the
         *                   identifier you supplied, or {@link EditorInfo#IME_NULL
         *                   EditorInfo.IME_NULL} if being called due to the enter key
         *                   being pressed.
         * @param event      If triggered by an enter key, this is the event;
         *                   otherwise, this is null.
         * @return Return true if you have consumed the action, else false.
         */
        boolean onEditorAction(EditText v, int actionId, KeyEvent event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }

        return false;

    }
}
