/*
 * Implements the verification-code step of sign-in: the user enters a five-character code, it is
 * checked against a web service, and on success the account data in the response is stored in the
 * session and the local database before the next screen opens. `onCreate` either forwards an
 * already logged-in user straight to `MainScreen` or sets up the input field, the clickable
 * privacy footer and the confirm button. The confirm handler sends the code from a worker thread,
 * then parses the reply on the UI thread and routes to `downloadingdata`, a dialog or another
 * screen. A repeating handler task copies a code left in the session under "smscode" into the
 * field. The `dialog3` field links `buffering()` to the reply handler, which cancels it.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.CricleProgressBarCustom;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCode extends Activity{
	/**
	 * Delay in milliseconds between polls of the session for an SMS code. It is static, so a
	 * change made by one instance carries over to later instances of this screen.
	 */
	static private int INTERVAL = 3000; 
	RelativeLayout mainview,confirm_rl;
	LinearLayout headerview;
	/**
	 * Has the same value as `PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE`, so a result for either
	 * code reaches the same case in `onRequestPermissionsResult`.
	 */
	private static final int PERMISSIONS_REQUEST_ = 100;
	/**
	 * `dialog3` holds the buffering dialog created by `buffering()`; the reply handler cancels it
	 * through this field on every outcome once a reply arrives.
	 */
	Dialog dialog3,mmsdialog;
	TextView next,showtext;
	int screenheight;
	ChatEditText accesscode;
	/**
	 * `resultss` is written by the worker thread in the confirm handler and read by the UI-thread
	 * runnable that the thread posts afterwards. `regid` is the messaging token sent along with
	 * the code.
	 */
	String resultss,regid;
	final Context context = this;
	AppDatabaseHelper helper;
	CricleProgressBarCustom wait;
	SessionManager session;
	int screenwidth;
	/**
	 * Set to true at the start of `downloadingdata`; the final branch there checks it before
	 * applying the default screen state and navigating.
	 */
	boolean flag=false;
	ImageView headerlogo,backbutton;
	RelativeLayout backbutton_rl;
	Boolean showpassword = true;
	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
	/**
	 * Created on the main thread, so `mHandlerTask` always runs on the UI thread and can touch the
	 * views directly.
	 */
	Handler mHandler = new Handler();

	/**
	 * Runs the poll once right away. The task then reschedules itself, so each call starts a chain
	 * of delayed runs.
	 */
	void startRepeatingTask() 
	{
		mHandlerTask.run(); 
	}
	/**
	 * Each run checks the session flag "fromsms". When it is "true", the task clears the flag,
	 * puts the stored code into the field with the cursor at the end, and empties "smscode", so
	 * the same code is not applied twice. After a code has been applied, `INTERVAL` becomes
	 * 3600000 ms, one hour. The `postDelayed` at the end still runs after `stopRepeatingTask`, so
	 * polling continues at the new rate.
	 */
	Runnable mHandlerTask = new Runnable() { 
		@Override 
		public void run() {
			if(session.GetGreetingType("fromsms").equalsIgnoreCase("true")){
			try{
				session.setgreetingtype("fromsms", "false");
				accesscode.setText(session.GetGreetingType("smscode"));
				accesscode.setSelection(accesscode.getText().length());
				session.setgreetingtype("smscode", "");
				// Removes any run already queued before the new delay is set; the repost below
				// queues the next run.
				stopRepeatingTask();
				INTERVAL=3600000;
			}
		    catch (Exception e) {
    	    	e.printStackTrace();
			}}
			
			
			mHandler.postDelayed(mHandlerTask, INTERVAL); 
		} 
	};
	/**
	 * Removes every pending run of `mHandlerTask` from this handler. A run that is executing at
	 * that moment can still post itself again.
	 */
	void stopRepeatingTask() 
	{ 
		mHandler.removeCallbacks(mHandlerTask); 
	} 
	
	@Override
	protected void onResume() {
		// Builds a new `SessionManager` each time the screen returns to the foreground.
		// `mHandlerTask` and the click handlers read this field, so they use the new instance.
		session = new SessionManager(getApplicationContext());
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the polling chain, so the handler does not keep running the task after the screen
		// is gone.
		stopRepeatingTask();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_access_code);
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		mainview=(RelativeLayout)findViewById(R.id.mainview);
		session = new SessionManager(getApplicationContext());
		confirm_rl = (RelativeLayout) findViewById(R.id.confirm_rl);
		headerview = (LinearLayout) findViewById(R.id.headerview);
		backbutton_rl = (RelativeLayout) findViewById(R.id.backbutton_rl);
	
		// Matches on the SDK level, so every release from API 21 on gets the status bar
		// colouring.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			 window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
			}
		}

		// 100 dp is turned into pixels with `density + 0.5` rounding. For example, at density 2.0
		// this gives 200.5, which the cast truncates to 200 px.
		RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) mainview.getLayoutParams();
		loginParams.topMargin = (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
		mainview.setLayoutParams(loginParams);

		TextView tv = (TextView) findViewById(R.id.footerview);
		try{
			// The text must contain "Privacy Policy" exactly as the pattern below spells it, or no
			// link is created and the footer shows as plain text.
			SpannableString spannableString = new SpannableString("Your privacy is our priority. Your number and your information will never be shared. Privacy Policy");
			Matcher matcher = Pattern.compile("Privacy Policy").matcher(spannableString);

			// There is one occurrence, so the loop attaches one clickable span, covering from
			// `matcher.start()` to `matcher.end()`.
			while (matcher.find()){
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						try{
							// Clears any highlight the tap left behind on the footer before the
							// policy page opens in a Custom Tab.
							widget.setBackgroundColor(0);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

						// modify toolbar color
						builder.setToolbarColor(ContextCompat.getColor(AccessCode.this, R.color.black));
						builder.addDefaultShareMenuItem();

						CustomTabsIntent customTabsIntent = builder.build();
						customTabsIntent.launchUrl(AccessCode.this, Uri.parse("https://voiceline.example/privacy-policy/"));
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// use this to change the link color
						if (Build.VERSION.SDK_INT >= 23) {
							ds.setColor(getResources().getColor(R.color.statusbarcolor2,
									AccessCode.this.getTheme()));
						}
						else{
							ds.setColor(getResources().getColor(R.color.statusbarcolor2));
						}
					}
				}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			tv.setText(spannableString);
			// Without `LinkMovementMethod` the `ClickableSpan` would draw but would not receive
			// taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());

		}
		catch (Exception e) {
			// If building the span throws, the footer falls back to the same sentence as plain
			// text with no link.
			tv.setText("Your privacy is our priority. Your number and your information will never be shared. Privacy Policy");
			e.printStackTrace();
		}

		// Tapping the background hides the keyboard. If no view has focus, `getCurrentFocus()` is
		// null, and the resulting exception is caught and only logged.
		mainview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
							Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// A logged-in user skips all field setup, so accesscode, next and the listeners stay
		// unbound in that case; the screen finishes once MainScreen opens.
		if(session.isLoggedIn()){
			session.setgreetingtype("inboundcallpause","false");
				Intent intent=new Intent(AccessCode.this,MainScreen.class);
				startActivity(intent);
				finish();
			}
		else{

		// The fields below are bound only in this branch. Later code that uses `accesscode` or
		// `next` assumes the user was not logged in when the screen was created.
		next=(TextView) findViewById(R.id.next);
		accesscode=(ChatEditText) findViewById(R.id.accesscode);
		// Polling starts before the rest of the setup, so a code that is already waiting in the
		// session is filled in right away.
		startRepeatingTask();
		accesscode.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		showtext=(TextView) findViewById(R.id.showtext);
		headerlogo = (ImageView) findViewById(R.id.headerlogo);
		backbutton = (ImageView) findViewById(R.id.backbutton);
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0); 
		SharedPreferences.Editor editor =  sharedPreferences.edit();
		// The fixed sizes below use the same dp-to-pixel rounding as the top margin; for example,
		// 35 dp at density 3.0 gives 105 px.
		headerview.getLayoutParams().height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		headerlogo.getLayoutParams().height = (int) (28 * getResources().getDisplayMetrics().density + 0.5f);
		headerlogo.getLayoutParams().width = (int) (230 * getResources().getDisplayMetrics().density + 0.5f);
		backbutton.getLayoutParams().height = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		backbutton.getLayoutParams().width = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		accesscode.getLayoutParams().height = (int) (35 * getResources().getDisplayMetrics().density + 0.5f);
		confirm_rl.getLayoutParams().height = (int) (35 * getResources().getDisplayMetrics().density + 0.5f);
		confirm_rl.getLayoutParams().width = (int) (160 * getResources().getDisplayMetrics().density + 0.5f);

		// The confirm button's final size follows the screen width. A 1080 px wide screen gives a
		// height of 108 px and a width of 216 × 2 = 432 px.
		confirm_rl.getLayoutParams().height = screenwidth/10;
		confirm_rl.getLayoutParams().width = (screenwidth/5)*2;

		backbutton_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The token is read once, when the screen is created, and goes into the verification
		// request as `regid`.
		regid = FirebaseInstanceId.getInstance().getToken();

		// When Done is pressed on an empty field, the border goes back to its white style.
		// Returning `false` leaves the rest of the Done handling to the system.
		accesscode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (accesscode.getText().toString() == null || accesscode.getText().toString().equalsIgnoreCase("")
							|| accesscode.getText().toString().equalsIgnoreCase("null")) {
						accesscode.setBackground(getResources().getDrawable(R.drawable.bordercodewhite));
					}
				}
				return false;
			}
		});

		// `ChatEditText` reports keys that the keyboard consumes. On back with an empty field, the
		// white border is restored, as in the Done handler.
		accesscode.setKeyImeChangeListener(new ChatEditText.KeyImeChange() {
			@Override
			public void onKeyIme(int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
					if (accesscode.getText().toString() == null || accesscode.getText().toString().equalsIgnoreCase("")
							|| accesscode.getText().toString().equalsIgnoreCase("null")) {
						accesscode.setBackground(getResources().getDrawable(R.drawable.bordercodewhite));
					}
				}
			}
		});

				// Order in this handler: hide the keyboard, require a connection, require exactly
				// five characters after trimming, show the blocking buffering dialog, then do the
				// network call off the UI thread. A code such as "12 34" has five characters and
				// passes this check.
				confirm_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
								Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					}
					catch(Exception e){
						e.printStackTrace();
					}
					ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (Utility.isOnline(manager)) {
						if(accesscode.getText().toString().trim().length()==5){
							buffering();
							Thread thread2 = new Thread() {
								public void run() {
									ServiceHandler sh = new ServiceHandler();
									// The code is URL-encoded with `Uri.encode`, but the phone
									// number from "usernametemp" and `regid` are added to the
									// query as they are.
									resultss = sh.makeServiceCall("https://admin.voiceline.example/VoiceLine_Mobile_Android_Version9/ValidateVerificationCode?" +
											"servicepwd=SERVICE_PASSWORD&noofcalls=60&noofrecords=500&" +
											"phonenumber=" + session.GetGreetingType("usernametemp")
											+ "&verificationcode=" + Uri.encode(accesscode.getText().toString()) +
											"&regid=" + regid+"&Devicetype=android");
									// Parsing, session writes, database work and navigation all
									// need the UI thread, so the reply is handed back here.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A reply of two characters or fewer, such as an empty
											// string or "{}", counts as an invalid code and is not
											// parsed.
											if(resultss.length() > 2){
												JSONObject objs = null;
												try {
													objs = new JSONObject(resultss);
													// getString throws if "success" or "isagent" is
													// missing. That JSONException closes the buffering
													// dialog and shows the generic error dialog.
													String isaccountexist = ""+objs.getString("success");
													String isagent = ""+objs.getString("isagent");
													// Decision order: "success" must be "true",
													// otherwise the invalid-code dialog appears. Then
													// "isagent" chooses between the agent path and the
													// sign-up path. For agents, "hasaccountadmin" and
													// "accountstatus" decide between loading data, the
													// expiry dialog and the phone-number screen.
													if(isaccountexist.equalsIgnoreCase("true")) {
														if(isagent.equalsIgnoreCase("true")){
															if (objs.getString("hasaccountadmin").equalsIgnoreCase("true")) {
																if (objs.getString("accountstatus").equalsIgnoreCase("valid")) {
																	// `downloadingdata` receives the parsed object as a
																	// string and parses it again. It runs fully on the
																	// UI thread before the buffering dialog is cancelled
																	// on the next lines.
																	downloadingdata("" + objs);
																} else {
																	// The old number and package are kept in the session
																	// before the expiry dialog appears. The dialog's
																	// "web" type sends its button to the phone-number
																	// screen.
																	session.setgreetingtype("oldvirtualnumber",objs.getString("virtualnumber"));
																	session.setgreetingtype("oldpackage",objs.getString("package"));
																	customdialogexpired("web", "Your subscription has expired. To continue using VoiceLine, please logon to our website or contact support@voiceline.example.");
																}
															} else {
																Intent intent = new Intent(AccessCode.this, phonenumber.class);
																startActivity(intent);
															}
															dialog3.cancel();
														}
														else{
															dialog3.cancel();
															// A non-agent who came from the sign-in button gets
															// the unrecognised-number dialog. Anyone else is
															// sent to plan selection, with the local solopreneur
															// plan preset.
															if(session.GetGreetingType("fromsigninbtn").equals("true")) {
																customdialog2();
															}
															else{
																session.setgreetingtype("portingnumber","false");
																session.setgreetingtype("vnumbertype","local");
																session.setgreetingtype("plantype","solopreneur");
																session.setgreetingtype("selectedplanname","solopreneur_local_plan");
																Intent intent = new Intent(AccessCode.this,SelectPlan.class);
																startActivity(intent);
															}
														}
													}
													else{
														dialog3.cancel();
														customdialog3();
													}
												}catch (JSONException e) {
													dialog3.cancel();
													e.printStackTrace();
													customdialog("Something went wrong, Please try again.");
												}
											}
											else{
												dialog3.cancel();
												customdialog3();
											}
										}
									});
								}
							};
							thread2.start();
						}
						else{
							// Reached when the code is not exactly five characters long; no
							// request is sent.
							customdialog3();
						}
				}else{
						customdialog("Please connect to working Internet connection.");
					}
				}
			});
		}
	}
	/**
	 * The required keys are read with `getString` and `getJSONArray`; any missing one jumps to the
	 * outer catch, which shows the generic error dialog. Each optional section below (numbers,
	 * emails, messages, customers, comments, call history, team) has its own try, so a broken
	 * section is skipped and the others still load.
	 */
	private void downloadingdata(String resultss){
		try {
			JSONObject gettingdtice = new JSONObject(resultss);
			flag = true;
			helper = new AppDatabaseHelper(AccessCode.this);
			helper.createtable();
			if(session.GetGreetingType("voicemailpush").length() < 2){
				helper.deleteMessagesTable();
			}
			session.setgreetingtype("customerisoncall","false");
			session.setgreetingtype("customer_latesttime", "" + gettingdtice.getString("customer_latesttime"));
			session.setgreetingtype("agent_latesttime", "" + gettingdtice.getString("agent_latesttime"));
			session.setgreetingtype("accountsubscriptiontype",""+ gettingdtice.getString("accountsubscriptiontype"));
			session.setgreetingtype("accountexpiredate", "" + gettingdtice.getString("accountstatusdate"));
			// The login session is recorded here, with the number from "usernametemp" and the code
			// that was typed. Keys read after this line that throw still leave the session
			// recorded.
			session.createLoginSession(session.GetGreetingType("usernametemp"), accesscode.getText().toString());
			session.setgreetingtype("agentid", "" + gettingdtice.getString("agentID"));
			session.setgreetingtype("agentname", "" + gettingdtice.getString("agentname"));
			session.setgreetingtype("adminfirstname", "" + gettingdtice.getString("userfirstname"));
			session.setgreetingtype("adminlastname", "" + gettingdtice.getString("userlastname"));
			session.setgreetingtype("profilekey", "" + gettingdtice.getString("profilekey"));
			session.setgreetingtype("adminfirstname", "" + gettingdtice.getString("userfirstname"));
			session.setgreetingtype("voicemailpush", "" + gettingdtice.getString("voicemailpush"));
			session.setgreetingtype("textpush", "" + gettingdtice.getString("textpush"));
			session.setgreetingtype("notespush", "" + gettingdtice.getString("notespush"));
			session.setgreetingtype("accountsubscriptionplan", "" + gettingdtice.getString("accountsubscriptionplan"));
			session.setgreetingtype("agentsstatus", "" + gettingdtice.getString("status"));
			session.setgreetingtype("agentsextention", "" + gettingdtice.getString("extention"));
			session.setgreetingtype("agentsprofilestatus", "false");
			session.setgreetingtype("accountvirtualnumbers", "{\"virtualnumbers\":" + gettingdtice.getJSONArray("virtualnumbers") + "}");
			session.setgreetingtype("outboundcallerid", gettingdtice.getString("outboundcallerid"));
			// The agent limit defaults to "50" and is replaced only when the reply has
			// "noofagents".
			session.setgreetingtype("maxagents","50");
			if(gettingdtice.has("noofagents")){
					session.setgreetingtype("maxagents","" + gettingdtice.getString("noofagents"));
			}

			// When the reply's caller ID is shorter than two characters, the first virtual number
			// is used instead. An empty "virtualnumbers" array makes `getString(0)` throw, which
			// ends in the generic error dialog.
			if(session.GetGreetingType("outboundcallerid").length() < 2) {
				JSONArray virtualnumbers = gettingdtice.getJSONArray("virtualnumbers");
				session.setgreetingtype("outboundcallerid", virtualnumbers.getString(0));
			}
			session.createcompany("" + gettingdtice.getString("companyname"));
			try {
				if(gettingdtice.getString("profilestatus").equalsIgnoreCase("true")){
					session.setgreetingtype("agentsprofilestatus", "true");
				}
			}catch(JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray numbers = gettingdtice.getJSONArray("virtualnumbers");
				// The selected number copies the caller ID chosen above. "multiplenumbers" is
				// "true" only for two or more numbers; for example, three numbers give "true" and
				// one gives "false".
				if(numbers.length() > 0){
					session.setgreetingtype("selectedvirtualnumber",session.GetGreetingType("outboundcallerid"));
				}
				if(numbers.length() > 1){
					session.setgreetingtype("multiplenumbers","true");
				}
				else{
					session.setgreetingtype("multiplenumbers","false");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			//Agent Email
			try {
				JSONArray agents = gettingdtice.getJSONArray("emails");
				if(agents.length() > 0) {
					// The loop runs at most once, so only the first entry of "emails" is stored as
					// "agentemail".
					for (int i = 0; i < 1; i++) {
						JSONObject c = agents.getJSONObject(i);
						session.setgreetingtype("agentemail",""+c.getString("email"));
						break;
					}
				}
			}catch(JSONException e1) {
				e1.printStackTrace();
			}
			//Messages
			try {
				JSONArray GetMessages = gettingdtice.getJSONArray("messages");
				if(GetMessages.length() > 0){
					session.setgreetingtype("messagestable","true");
					// Messages are inserted from last to first, the reverse of the order in the
					// reply. A missing required key in any message ends the whole section at that
					// row.
					for(int i = GetMessages.length() - 1; i >= 0; i--) {
						JSONObject c2 = GetMessages.getJSONObject(i);
						String agentname = "";
						String messageurl = "";
						String agentid = "";
						if(c2.has("agentid")){
							agentid = c2.getString("agentid");
						}
						if(c2.has("AgentName")){
							agentname = c2.getString("AgentName");
						}
						// messageurl is filled only for voicemail rows. media_urls is still passed
						// separately for every type, as an empty string when the key is missing.
						if(c2.getString("messagetype").equalsIgnoreCase("voicemail")){
							messageurl = c2.getString("media_urls");
						}
						// A sent peer-to-peer message is labelled with the signed-in agent's own
						// name rather than the name in the row.
						if(c2.getString("agentorcustomer").equalsIgnoreCase("p2p") &&
								c2.getString("type").equalsIgnoreCase("sent")){
							agentname = session.GetGreetingType("agentname");
						}
						helper.addmessages(agentname,c2.getString("customernumber"),c2.getString("virtualnumber"),
								c2.getString("message"),c2.getString("datetime"),c2.getString("type"),c2.getString("readflag"),
								messageurl,c2.getString("messagetype"),c2.optString("media_urls"),c2.getString("agentorcustomer")
								,agentid);
					}
				}
				else{
					session.setgreetingtype("messagestable","false");
				}
			}
			catch (JSONException e1){
				e1.printStackTrace();
			}
			//CUSTOMERS
			Date now = Calendar.getInstance().getTime();
			String customer_query_time = "" + now;
			try{
				helper.setcustomers2(gettingdtice);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			Date now2 = Calendar.getInstance().getTime();
			String customerinsert_querytime = "" + now2;

			// Comments
			try {
				JSONArray getComments = gettingdtice.getJSONArray("comments");
				if(getComments.length() > 0){
					session.setgreetingtype("commentstable","true");
					// Comments are inserted in reverse reply order, like the messages; each row
					// needs all nine keys or the rest of the section is skipped.
					for(int i = getComments.length() - 1; i >= 0; i--) {
						JSONObject c = getComments.getJSONObject(i);
						helper.setcustomercomments(c.getString("customerID"), c.getString("getComment"), c.getString("getDate"),
								c.getString("commentstate"),c.getString("state"),c.getString("customername"),
								c.getString("menuoptionname"), c.getString("AgentName"), c.getString("commentid"));
					}
				}
				else{
					session.setgreetingtype("commentstable","false");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Callhistory
			try {
				JSONArray getCallhistory = gettingdtice.getJSONArray("callHistory");
				if(getCallhistory.length() > 0){
					session.setgreetingtype("callhistorytable","true");
					for(int i = getCallhistory.length() - 1; i >= 0; i--) {
						JSONObject c = getCallhistory.getJSONObject(i);
						// For "incoming" calls, "source" goes in the first argument and "lastData"
						// in the second; for every other status the two are swapped. Both versions
						// tag the row with the signed-in number.
						if(c.getString("callstatus").equalsIgnoreCase("incoming")){
							helper.setcallhistory(c.getString("source"), c.getString("lastData"),c.getString("duration"),
									c.getString("billSec"),c.getString("callDate"),c.getString("callstatus"),session.GetGreetingType("usernametemp"));
						}
						else{
							helper.setcallhistory(c.getString("lastData"), c.getString("source"),c.getString("duration"),
									c.getString("billSec"),c.getString("callDate"),c.getString("callstatus"),session.GetGreetingType("usernametemp"));
						}
					}
				}
				else{
					session.setgreetingtype("callhistorytable","false");
				}
			}catch (JSONException e1) {
				e1.printStackTrace();
			}

			try{
				JSONArray getagents = gettingdtice.getJSONArray("team");
				if(getagents.length() > 0){
					session.setgreetingtype("agentstable","true");
					// Team members are stored in reply order. Each one also writes its emails,
					// phone numbers and menu options. A missing key in any member stops the loop,
					// so the members after it are not stored.
					for(int i = 0; i < getagents.length(); i++) {
						JSONObject c = getagents.getJSONObject(i);
							helper.setagents(c.getString("agentID"),c.getString("firstName"),c.getString("lastName"),
									c.getString("profilestatus"),c.getString("designation"),c.getString("snippets"),
									c.getString("dateofbirth"),c.getString("photo"),c.getString("notes"),"",
									c.getString("status"),c.getString("outboundcallid"),c.getString("outboundcallerid"),
									c.getString("extention"),"team",
									c.getString("userfirstname"),c.getString("userlastname"));

						//AGENT EMAIL
						JSONArray agentemail = c.getJSONArray("email");
						if(agentemail.length() > 0) {
							for(int k = 0; k < agentemail.length(); k++) {
								JSONObject c1 = agentemail.getJSONObject(k);
								// Every agent email is stored with the fixed label "Mobile", and
								// the agent ID fills both the first and the last argument.
								helper.setagentemail(c.getString("agentID"), c1.getString("email"),"Mobile",c.getString("agentID"));
							}
						}
						//AGENT ADDRESSS
						JSONArray agentaddress = c.getJSONArray("address");
						if(agentaddress.length() > 0) {
							for(int k = 0; k < agentaddress.length(); k++) {
								JSONObject c1 = agentaddress.getJSONObject(k);
							}
						}
						//AGENT PHONENUMBERS
						JSONArray agtphonenumbers = c.getJSONArray("phoneNumber");
						if(agtphonenumbers.length() > 0) {
							for(int k = 0; k < agtphonenumbers.length(); k++) {
								JSONObject c1 = agtphonenumbers.getJSONObject(k);
								helper.setagentphonenumbers(c.getString("agentID"), c1.getString("agentnumber"),
										"", "", "",c1.getString("extention"),c1.getString("status"),c1.getString("phonetype"));
							}
						}
						//agent menu options
						JSONArray agentoptioninfo = c.getJSONArray("agentoptioninfo");
						if(agentoptioninfo.length() > 0) {
							for(int k = 0; k < agentoptioninfo.length(); k++) {
								JSONObject c1 = agentoptioninfo.getJSONObject(k);
								helper.setagentoptioninfo(c.getString("agentID"), c1.getString("menuname"),
										c1.getString("optionname"), c1.getString("dtmf"));
							}
						}
					}
				}else{
					session.setgreetingtype("agentstable","false");
				}

			}catch (JSONException e1){
				e1.printStackTrace();
			}
			if(flag){
				// The menu selection starts at the selected virtual number, and a key named after
				// that number plus "openorclose" is set to "open". For example, a number of "100"
				// gives the key "100openorclose".
				session.setgreetingtype("selectedmenuname", session.GetGreetingType("selectedvirtualnumber"));
				session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose","open");
				session.setgreetingtype("agentscontactsrefreshing","false");
				session.setgreetingtype("customercontactsrefreshing","false");
				session.setgreetingtype("runloadingimage","true");
				session.setgreetingtype("fromserver","false");
				session.setgreetingtype("checkedstatus","true");
				session.setgreetingtype("contactstype","contacts");
				session.setgreetingtype("screenpopalert","true");
				session.setgreetingtype("currenttab","dialpad");
				session.setgreetingtype("keypadorhistory","keypad");
				session.setgreetingtype("controlfromchat","false");
				session.setgreetingtype("chatbubbleisopen","false");
				session.setgreetingtype("stopsearchinglogs","true");
				session.setgreetingtype("fromchat","false");
				session.setgreetingtype("fromcontact","false");
				session.setgreetingtype("fromhistory","false");
				session.setgreetingtype("clientselected","true");
				session.setgreetingtype("smspush","false");
				session.setgreetingtype("pullmessagesfromserver","true");
				session.setgreetingtype("pullcontactsfromserver","true");
				session.setgreetingtype("pullcommentsfromserver","true");
				session.setgreetingtype("pulloptionsfromserver","true");
				session.setgreetingtype("oncall","false");
				session.setgreetingtype("messagerefresh","false");
				session.setgreetingtype("msgcurrentposition","0");
				session.setgreetingtype("notescurrentposition","0");
				session.setgreetingtype("noteslistcurrentposition","0");
				session.setgreetingtype("contactslistcurrentposition","0");
				session.setgreetingtype("callhistorycurrentposition","0");
				session.setgreetingtype("logscurrentposition","0");
				session.setgreetingtype("historyupdate","true");
				session.setgreetingtype("Isvisible","false");
				session.setgreetingtype("agentimagefromserver","true");
				session.setgreetingtype("customerimagesfromserver","true");
				session.setgreetingtype("notificationaccess", "false");
				// "isadmin" is read with `getString`, so a reply without it ends here in the
				// generic error dialog. This happens after the tables and earlier session values
				// have already been written.
				if(gettingdtice.getString("isadmin").equalsIgnoreCase("true")){
					session.setgreetingtype("weightsum","5");
				}else{
					session.setgreetingtype("weightsum","4");
				}

				session.setgreetingtype("splashscreen","false");
				session.setgreetingtype("adminprofile","false");
				session.setgreetingtype("fromloginpage","true");
				// If "agentemail" differs from the selected number followed by "email", sign-up
				// counts as completed and the help screen opens. If the two match, admins go to
				// the admin profile and other users to the help screen.
				if(!(session.GetGreetingType("agentemail").equalsIgnoreCase(session.GetGreetingType("selectedvirtualnumber") + "email"))) {
					session.setgreetingtype("completedsignup","true");
					startActivity(new Intent(AccessCode.this, HelpActivity.class));
				}else{
					session.setgreetingtype("completedsignup","false");
					if(gettingdtice.getString("isadmin").equalsIgnoreCase("true")) {
						startActivity(new Intent(AccessCode.this,AdminProfile.class));
					}else{
						startActivity(new Intent(AccessCode.this,HelpActivity.class));
					}
				}
			}else{
				next.setEnabled(true);
				accesscode.setEnabled(true);
				next.setBackgroundResource(R.drawable.bordercodered);
				customdialog3();
			}
			}
			catch (Exception e){
			customdialog("Something went wrong, Please try again.");
		}
	}

	/**
	 * Writes a PNG into a dot-prefixed folder named after `type`, under the external storage root.
	 * An existing file with that name is deleted first. PNG is lossless, so the quality value of
	 * 90 has no effect. Write errors are logged and otherwise ignored.
	 */
	private static void SaveImage(Bitmap finalBitmap, String type, String imgname) {
		String root = (Environment.getExternalStorageDirectory().getAbsolutePath().toString());
		File myDir = new File(root + "/VoiceLine/."+type);
		myDir.mkdirs();
		File file = new File(myDir, imgname);
		if (file.exists ()) file.delete ();
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens a blocking HTTP connection and decodes the body into a bitmap. It must run off the
	 * main thread, where Android forbids network access. It returns null if any step throws, and
	 * `decodeStream` also returns null for data that is not an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	    	Log.e("src",src);
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        Log.e("Bitmap","returned");
	        return myBitmap;
	    } catch (Exception e) {
	        e.printStackTrace();
	        // `getMessage()` can be null for some exceptions.
	        Log.e("Exception",e.getMessage());
	        return null;
	    }
	}
	/**
	 * Sends a HEAD request, so only the status line and headers are fetched. The result is true
	 * only for status 200; an error or any other status gives false.
	 */
	public boolean profilepicexists(String profileurl){
		boolean checkflag=false;
		try {
			// `setFollowRedirects` is static and applies to every later `HttpURLConnection` in the
			// process, not just this one. With it off, a redirect status such as 302 gives false
			// here.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(profileurl).openConnection();
			con.setRequestMethod("HEAD");
			if((con.getResponseCode() == HttpURLConnection.HTTP_OK)){
				checkflag=true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return checkflag;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		// Only this request code is handled. An empty result or a grant does nothing; a denial
		// shows a short toast.
		case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
			// an empty result means the request was cancelled
			if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(AccessCode.this, "Until you grant the permission, we cannot display the names", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		}
	} 
	public void requeststoragepermission(){
		// Below API 23, permissions are granted at install time, so a request is made only on
		// newer releases and only while the permission is missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				String[] permissionRequested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestPermissions(permissionRequested,PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		} 
	}

	@Override
	public void onBackPressed() {
		// Back always opens the phone-number screen with a slide-from-left animation.
		// `super.onBackPressed()` is not called, so this screen stays in the back stack.
		startActivity(new Intent(AccessCode.this,phonenumber.class));
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}


	/**
	 * Shows a message in a full-screen transparent dialog sized to the screen dimensions stored in
	 * `onCreate`; its button only closes it.
	 */
	public void customdialog(String message){
		 Dialog dialog = new Dialog(this,R.style.ransparent);
		   dialog.setContentView(R.layout.customwhiteralert);
		   dialog.getWindow().setLayout(screenwidth, screenheight);
		   final RelativeLayout popup_close = (RelativeLayout)dialog.findViewById(R.id.popoklayout);
		   TextView popuptext=(TextView) dialog.findViewById(R.id.popuptext);
		   popuptext.setText(message);
		   dialog.show();

		   popup_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * The type "android" renames the button to "Renew Subscription" and sends it to number
	 * purchase: `SelectedBusinessNumber` when "buyflag" is "true", otherwise
	 * `SelectVirtualNumber`. Any other type, such as the "web" passed on expiry, returns to the
	 * phone-number screen.
	 */
	public void customdialogexpired(final String type, String message){
		 Dialog dialog = new Dialog(this,R.style.ransparent);
		   dialog.setContentView(R.layout.customwhiteralert);
		   dialog.getWindow().setLayout(screenwidth, screenheight);
		   final RelativeLayout popup_close = (RelativeLayout)dialog.findViewById(R.id.popoklayout);
		   TextView popup_text=(TextView) dialog.findViewById(R.id.popuptext);
		TextView button_tv=(TextView) dialog.findViewById(R.id.button_tv);

		if (type.equalsIgnoreCase("android")) {
			button_tv.setText("Renew Subscription");
		}
		popup_text.setText(message);
		dialog.show();

		popup_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equalsIgnoreCase("android")){
					if(session.GetGreetingType("buyflag").equalsIgnoreCase("true")){
						Intent i = new Intent(AccessCode.this, SelectedBusinessNumber.class);
						startActivity(i);
					}
					else{
						Intent i = new Intent(AccessCode.this, SelectVirtualNumber.class);
						startActivity(i);
					}
				}
				else{
					Intent i = new Intent(AccessCode.this,phonenumber.class);
					startActivity(i);
				}

				dialog.cancel();
			}
		});
		// Returning true consumes every key, including back, so the button is the only way to
		// close this dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}
	/**
	 * The fixed invalid-code message used when the code is not five characters long, when the
	 * reply is too short, or when "success" is not "true".
	 */
	public void customdialog3(){
		 Dialog dialog = new Dialog(this,R.style.ransparent);
		   dialog.setContentView(R.layout.customalertwhitebg);
		   dialog.getWindow().setLayout(screenwidth, screenheight);
		   final RelativeLayout popup_close = (RelativeLayout)dialog.findViewById(R.id.popoklayout);
		   TextView popup_text=(TextView) dialog.findViewById(R.id.popuptext);
		   popup_text.setText("Please enter a valid verification code.");
		   dialog.show();

		   popup_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Marks "enablebackbutton" as "false" in the session and shows a full-screen dialog that
	 * swallows every key. The reply handler must cancel it through `dialog3` on each outcome, or
	 * it stays on screen.
	 */
	public void buffering(){
		   session.setgreetingtype("enablebackbutton","false");
		   dialog3 = new Dialog(this,R.style.ransparent);
			dialog3.setContentView(R.layout.buffering);
			dialog3.getWindow().setLayout(screenwidth, screenheight);
			dialog3.show();
			dialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
	}

	/**
	 * Two-button dialog for a number the service does not recognise. OK returns to phone-number
	 * entry; the second button, labelled "Free Trial", presets the local entrepreneur plan and
	 * opens plan selection.
	 */
	void customdialog2(){
		   Dialog dialog = new Dialog(this,R.style.ransparent);
		   dialog.setContentView(R.layout.customwhiteralert2);
		   dialog.getWindow().setLayout(screenwidth, screenheight);
		   final RelativeLayout popup_close = (RelativeLayout)dialog.findViewById(R.id.popoklayout);
		   final RelativeLayout popup_close2 = (RelativeLayout)dialog.findViewById(R.id.popcancellayout);
			LinearLayout buttonsview = (LinearLayout) findViewById(R.id.buttonsview);
		   TextView popup_text=(TextView) dialog.findViewById(R.id.popuptext);
			TextView okview = (TextView) dialog.findViewById(R.id.okview);
			TextView cancelview = (TextView) dialog.findViewById(R.id.cancelview);
			okview.setText("Ok");
			cancelview.setText("Free Trial");

		   try {
			   // On API 24 and above, `fromHtml` needs a mode flag; older releases use the
			   // one-argument form. If either throws, the same text is shown without markup.
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				   popup_text.setText(Html.fromHtml("<strong>Oops</strong><br>We do not recognize this phone number. Please try again. Otherwise, please confirm with your administrator that your number was correctly entered in VoiceLine. If your company doesn't have a VoiceLine account, tap \"7-Day Free Trial\" below", Html.FROM_HTML_MODE_LEGACY));
			   } else {
				   popup_text.setText(Html.fromHtml("<strong>Oops</strong><br>We do not recognize this phone number. Please try again. Otherwise, please confirm with your administrator that your number was correctly entered in VoiceLine. If your company doesn't have a VoiceLine account, tap \"7-Day Free Trial\" below"));
			}
		   }catch (Exception e) {
			   popup_text.setText("Oops\n\nWe do not recognize this phone number. Please try again. Otherwise, please confirm with your administrator that your number was correctly entered in VoiceLine. If your company doesn't have a VoiceLine account, tap \"7-Day Free Trial\" below");
				e.printStackTrace();
		}
		   dialog.show();

		   popup_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccessCode.this, phonenumber.class);
				startActivity(intent);
				dialog.cancel();
			}
		});
		popup_close2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				session.setgreetingtype("portingnumber", "false");
				session.setgreetingtype("vnumbertype","local");
				session.setgreetingtype("plantype","entrepreneur");
				session.setgreetingtype("selectedplanname","entrepreneur_local_plan");
					Intent intent = new Intent(AccessCode.this, SelectPlan.class);
					startActivity(intent);
					dialog.cancel();
			}
		});
	}
	//check notification access
	private boolean checkNotificationSetting() {

		// The secure setting holds the enabled notification listener components as one string,
		// separated by colons. The check is a plain substring test for this package name, and it
		// returns false when the setting is null.
		String notificationListeners = Settings.Secure.getString(getContentResolver(),
				"enabled_notification_listeners");

		String packageName = getPackageName();

		return notificationListeners != null && notificationListeners.contains(packageName);

	}
}
