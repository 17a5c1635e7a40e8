/*
 * Shows the page whose address is stored in the session under "weburl" in a WebView, with
 * JavaScript on and links kept inside the view. The hardware back key first walks the page
 * history. When no history is left, or when the on-screen back button is tapped, callingbackbutton
 * picks the next screen from the session value "webview". onDestroy clears and destroys the
 * WebView.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WebActivity extends Activity {

	private NonLeakingWebView webView;
	private FrameLayout mWebContainer;
	SessionManager session;
	ImageView backbtnview;
	Boolean flag=false;
	String result,code;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		backbtnview = (ImageView)findViewById(R.id.backbtnview);
		session = new SessionManager(getApplicationContext());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
		}
		}
		backbtnview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				callingbackbutton();
			}
		});
		webView = (NonLeakingWebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new myWebClient());
		
		// JavaScript is enabled for every page loaded here, including pages reached by links.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		String url = session.GetGreetingType("weburl");
		webView.loadUrl(url);

	}


	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back returns to the previous page while history exists; otherwise the default handling
		// reaches onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
			webView.goBack(); 
			return true; 
		} 
		// If it wasn't the Back key or there's no web page history, bubble up to the default 
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event); 

	} 


	@Override
	public void onBackPressed() {
		callingbackbutton();
	}
	/**
	 * Maps "webview" to the screen to start, ignoring case. "SelectVirtualNumber" finishes
	 * normally, and "home" also sets "inboundcallpause" to "false" before opening MainScreen. This
	 * activity is not finished when another screen starts.
	 */
	public void callingbackbutton(){
		if(session.GetGreetingType("webview").equalsIgnoreCase("SelectVirtualNumber")){
			super.onBackPressed();
		}else {
			Intent i = null;
			if(session.GetGreetingType("webview").equalsIgnoreCase("selectplan")){
				i = new Intent(WebActivity.this,
						SelectPlan.class);
			}else if(session.GetGreetingType("webview").equalsIgnoreCase("phonenumber")){
				i = new Intent(WebActivity.this,
						phonenumber.class);
			}else if(session.GetGreetingType("webview").equalsIgnoreCase("accesscode")){
				i = new Intent(WebActivity.this,
						AccessCode.class);
			}else if(session.GetGreetingType("webview").equalsIgnoreCase("Allamazingfeatures")){
				i = new Intent(WebActivity.this,
						Allamazingfeatures.class);
			}else if(session.GetGreetingType("webview").equalsIgnoreCase("home")){
				session.setgreetingtype("inboundcallpause", "false");
				i = new Intent(WebActivity.this,
						MainScreen.class);
			}else if(session.GetGreetingType("webview").equalsIgnoreCase("linkedphonesettings")){
				i = new Intent(WebActivity.this,
						linkedphonesettings.class);
			}
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}  
	}
	/**
	 * Loads every link in this same view and returns true, so no other app is asked to open it.
	 */
	public class myWebClient extends WebViewClient {


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);

			return true;

		}

	}
	
	
	/**
	 * The history, cache and page are cleared before destroy(), because a WebView may not be used
	 * after it is destroyed. The field is then set to null so nothing holds the view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.clearHistory();
		webView.clearCache(true);
		    webView.loadUrl("about:blank");
		    webView.onPause();
		    webView.removeAllViews();
		    webView.destroyDrawingCache();
		    webView.resumeTimers();
		    webView.destroy();
		    webView = null;

		
	}
}
