package com.admin.linkedphone;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that holds the application context rather than the activity, so a finished screen is not kept. */
public class NonLeakingWebView extends WebView {

	public NonLeakingWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}
}
