package com.admin.linkedphone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText that tells its listener after a cut, copy or paste from the text menu. */
public class CutCopyPasteEditText extends EditText {

	public interface OnCutCopyPasteListener {
		void onCut();

		void onCopy();

		void onPaste();
	}

	private OnCutCopyPasteListener listener;

	public CutCopyPasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = super.onTextContextMenuItem(id);
		if (listener != null) {
			if (id == android.R.id.cut) {
				listener.onCut();
			} else if (id == android.R.id.copy) {
				listener.onCopy();
			} else if (id == android.R.id.paste) {
				listener.onPaste();
			}
		}
		return consumed;
	}
}
