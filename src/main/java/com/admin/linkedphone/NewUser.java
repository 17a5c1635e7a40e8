/*
 * Creates a new user from a form of first name, last name, email and phone number, with a phone
 * type of mobile, landline or sip; the form can be prefilled from an imported contact. A save
 * checks the connection, validates the fields and runs a background request to create the user,
 * locking the form until an answer comes back. On success the returned user is written to the
 * local database. The app then returns to the screen that opened this one, or calls a second
 * service to attach the user list to a menu option and merges that answer into the receptionist
 * JSON kept in the session. Session keys set elsewhere, mainly optionswizard and
 * newusercomingfrom, decide where back and success lead.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation checks optionswizard first, then newusercomingfrom of home, yourusers or
 * optionname, and goes to OptionAgents for any other value. After a successful save only home and
 * yourusers return directly; every other value takes the option-attach path.
 */
public class NewUser extends Activity {

	LinearLayout activity_admin_profile;
	RelativeLayout activity_new_user, emailrl, phonennumberrl, savebtnrl, importlayout;
	ImageView backbutton, celllayout_iv, landlinelayout_iv, officeiplayout_iv;
	TextView headertext;
	EditText mEmailView, phonenumberview, firstnameview, lastnameview;
	AppDatabaseHelper helper;
	Typeface face_avenir;
	SessionManager session;
	/**
	 * serviceresult is written by the background task and read in onPostExecute. agentname is
	 * built on the UI thread and then read by the worker thread that attaches users to the option.
	 */
	String agentname = "", serviceresult;
	/**
	 * Non-null while a create request is running, so attemptNewuser ignores further saves. It is
	 * cleared in onPostExecute and onCancelled.
	 */
	private UserLoginTask mAuthTask = null;
	private View mProgressView;
	TextView savebutton;
	/**
	 * Holds one of "mobile", "landline" or "sip". It chooses the validation path and is sent as
	 * phonetype.
	 */
	String selectedPhoneType = "mobile";
	boolean flag = false;
	String mobiletype = "mobile";
	int screenwidth, screenheight;
	ImageView infoicon;
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The one permission request in this class asks for READ_CONTACTS alone, so the first
		// grant result is its answer.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The five import keys are emptied before ImportContacts opens, so it starts from
			// blank values; the importlayout click does the same when permission is already held.
			session.setgreetingtype("contactnamefirst","");
			session.setgreetingtype("contactnamelast","");
			session.setgreetingtype("contactemail","");
			session.setgreetingtype("mobilenumber","");
			session.setgreetingtype("phonecount","");
			Intent callSaveIntent = new Intent(NewUser.this, ImportContacts.class);
			startActivity(callSaveIntent);
		} else {
			Toast.makeText(NewUser.this, "Until you grant the permission, we cannot import the contacts.", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fileexplorer);
		session = new SessionManager(getApplicationContext());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		helper = new AppDatabaseHelper(NewUser.this);
		// Left null and passed as the typeface to Utils.customdialog for the offline message.
		face_avenir = null;
		infoicon = (ImageView) findViewById(R.id.infoicon);
		backbutton = (ImageView) findViewById(R.id.backbutton);
		activity_admin_profile = (LinearLayout) findViewById(R.id.activity_admin_profile);
		savebutton = (TextView) findViewById(R.id.savebutton);
		celllayout_iv = (ImageView) findViewById(R.id.celllayout_iv);
		landlinelayout_iv = (ImageView) findViewById(R.id.landlinelayout_iv);
		officeiplayout_iv = (ImageView) findViewById(R.id.officeiplayout_iv);
		importlayout = (RelativeLayout) findViewById(R.id.importlayout);
		phonennumberrl = (RelativeLayout) findViewById(R.id.phonennumberrl);
		emailrl = (RelativeLayout) findViewById(R.id.emailrl);
		firstnameview = (EditText) findViewById(R.id.firstname);
		lastnameview = (EditText) findViewById(R.id.lastname);
		mEmailView = (EditText) findViewById(R.id.email);
		phonenumberview = (EditText) findViewById(R.id.phonenumberview);
		mProgressView = findViewById(R.id.signup_progress);
		savebtnrl = (RelativeLayout) findViewById(R.id.savebtnrl);

		showProgress(false);

		// The touched field gets the red border and the other three get black. Returning false
		// leaves the touch unconsumed, so the EditText still takes focus and places the cursor.
		firstnameview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
				lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				return false; // return is important...
			}
		});
		lastnameview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
				mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				return false; // return is important...
			}
		});
		mEmailView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
				phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				return false; // return is important...
			}
		});
		phonenumberview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
				phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
				return false; // return is important...
			}
		});
		// Both buttons are sized from the screen width. On a 1080-pixel-wide screen the height is
		// 1080 / 10 = 108 and the width is (int) (1080 / 2.35) = 459.
		savebtnrl.getLayoutParams().height = (int) ((screenwidth / 10));
		savebtnrl.getLayoutParams().width = (int) (screenwidth / 2.35);
		importlayout.getLayoutParams().height = (int) ((screenwidth / 10));
		importlayout.getLayoutParams().width = (int) (screenwidth / 2.35);

		// When returning from import, the fields are filled from the contact values kept in the
		// session. Otherwise they start empty.
		if (session.GetGreetingType("comingfromimport").equalsIgnoreCase("true")) {
			firstnameview.setText(session.GetGreetingType("contactnamefirst"));
			lastnameview.setText(session.GetGreetingType("contactnamelast"));
			mEmailView.setText(session.GetGreetingType("contactemail"));
			phonenumberview.setText(session.GetGreetingType("mobilenumber"));
		} else {
			firstnameview.setText("");
			lastnameview.setText("");
			mEmailView.setText("");
			phonenumberview.setText("");
		}

		infoicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				infodialog();
			}
		});

		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first matching session key wins, so optionswizard overrides
				// newusercomingfrom. Going home also sets inboundcallpause to "false".
				if (session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {
					Intent callSaveIntent = new Intent(NewUser.this, SelectCallRecipients.class);
					startActivity(callSaveIntent);
				}else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("home")) {
					session.setgreetingtype("inboundcallpause","false");
					Intent callSaveIntent = new Intent(NewUser.this, MainScreen.class);
					startActivity(callSaveIntent);
				} else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("yourusers")) {
					Intent callSaveIntent = new Intent(NewUser.this, YourUsers.class);
					startActivity(callSaveIntent);
				} else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("optionname")) {
					Intent callSaveIntent = new Intent(NewUser.this, OptionName.class);
					startActivity(callSaveIntent);
				} else {
					Intent callSaveIntent = new Intent(NewUser.this, OptionAgents.class);
					startActivity(callSaveIntent);
				}
			}
		});
		importlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runtime permission is needed only from API 23. Below that, or when already
				// granted, ImportContacts opens at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
				} else {
					session.setgreetingtype("contactnamefirst","");
					session.setgreetingtype("contactnamelast","");
					session.setgreetingtype("contactemail","");
					session.setgreetingtype("mobilenumber","");
					session.setgreetingtype("phonecount","");
					Intent callSaveIntent = new Intent(NewUser.this, ImportContacts.class);
					startActivity(callSaveIntent);
				}
			}
		});

		// The overrides below never call super, so only the formatting written here is applied,
		// not that of PhoneNumberFormattingTextWatcher.
		phonenumberview.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

			private int cursorComplement;
			private boolean backspacingFlag = false;
			private boolean editedFlag = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				try {
					// Measures how far the cursor is from the end of the text, so after a reformat
					// it can be put back the same distance from the new end. With "5551234" and
					// the cursor at the end, the distance is 0.
					cursorComplement = s.length() - phonenumberview.getSelectionStart();
					// More characters removed than added means a deletion. Formatting is then
					// skipped, so brackets and dashes can be deleted without being put back.
					if (count > after) {
						this.backspacingFlag = true;
					} else {
						this.backspacingFlag = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					String string = editable.toString();
					String numbersOnly = string.replaceAll("[^\\d]", "");
					// setText below fires this listener again. The nested call sees editedFlag
					// set, clears it and changes nothing, which stops the reformat from repeating.
					if (!this.editedFlag) {
						if (numbersOnly.length() >= 6 && !this.backspacingFlag) {
							this.editedFlag = true;
							// Six or more digits get the area-code form. "5551234" becomes "(555)
							// 123-4" and "5551234567" becomes "(555) 123-4567". Any digits past
							// the sixth all go after the dash.
							String ans = "(" + numbersOnly.substring(0, 3) + ") " + numbersOnly.substring(3, 6) + "-" + numbersOnly.substring(6);
							phonenumberview.setText(ans);
							phonenumberview.setSelection(phonenumberview.getText().length() - cursorComplement);

						} else if (numbersOnly.length() >= 3 && !this.backspacingFlag) {
							this.editedFlag = true;
							String ans = "(" + numbersOnly.substring(0, 3) + ") " + numbersOnly.substring(3);
							phonenumberview.setText(ans);
							phonenumberview.setSelection(phonenumberview.getText().length() - cursorComplement);
						}
					} else {
						this.editedFlag = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mobiletype = "mobile";
		// Captured once here. Each phone-type button reapplies these same params to emailrl.
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emailrl.getLayoutParams();
		/*
		 * Save button click event
		 */
		savebtnrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no connection, a dialog is shown and no validation or request happens.
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					attemptNewuser();
				} else {
					Utils.customdialog("Please connect to working Internet connection.", NewUser.this, screenwidth, screenheight, face_avenir);
				}
			}
		});
		celllayout_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the type that is already selected does nothing. Switching to mobile
				// clears the number, enables the field and hides the keyboard.
				if (!selectedPhoneType.equalsIgnoreCase("mobile")) {
					selectedPhoneType = "mobile";
					phonenumberview.setText("");
					phonenumberview.setHint("Phone Number");
					phonenumberview.setEnabled(true);
					phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
					emailrl.setLayoutParams(lp);
					if (Build.VERSION.SDK_INT >= 21) {
						celllayout_iv.setBackground(getResources().getDrawable(R.drawable.mobile_active, getTheme()));
						landlinelayout_iv.setBackground(getResources().getDrawable(R.drawable.landline_inactive, getTheme()));
						officeiplayout_iv.setBackground(getResources().getDrawable(R.drawable.officeip_inactive, getTheme()));
					} else {
						celllayout_iv.setBackground(getResources().getDrawable(R.drawable.mobile_active));
						landlinelayout_iv.setBackground(getResources().getDrawable(R.drawable.landline_inactive));
						officeiplayout_iv.setBackground(getResources().getDrawable(R.drawable.officeip_inactive));
					}
					hideKeyBoard();
				}
			}
		});
		landlinelayout_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switching to landline clears and enables the number field like mobile does, but
				// leaves the keyboard as it is.
				if (!selectedPhoneType.equalsIgnoreCase("landline")) {
					selectedPhoneType = "landline";
					phonenumberview.setText("");
					phonenumberview.setHint("Phone Number");
					phonenumberview.setEnabled(true);
					phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
					emailrl.setLayoutParams(lp);
					if (Build.VERSION.SDK_INT >= 21) {
						celllayout_iv.setBackground(getResources().getDrawable(R.drawable.mobile_inactive, getTheme()));
						landlinelayout_iv.setBackground(getResources().getDrawable(R.drawable.landline_active, getTheme()));
						officeiplayout_iv.setBackground(getResources().getDrawable(R.drawable.officeip_inactive, getTheme()));
					} else {
						celllayout_iv.setBackground(getResources().getDrawable(R.drawable.mobile_inactive));
						landlinelayout_iv.setBackground(getResources().getDrawable(R.drawable.landline_active));
						officeiplayout_iv.setBackground(getResources().getDrawable(R.drawable.officeip_inactive));
					}
				}
			}
		});
		officeiplayout_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For sip the typed number is kept but the field is disabled. attemptNewuser later
				// sends an empty agentnumber for this type.
				if (!selectedPhoneType.equalsIgnoreCase("sip")) {
					selectedPhoneType = "sip";
					// Hyphens in the company name become spaces and "EXT" is appended directly, so
					// "a-b" becomes the hint "a bEXT".
					phonenumberview.setHint(session.getcompanyname().replaceAll("-", " ") + "EXT");
					phonenumberview.setEnabled(false);
					phonenumberview.setBackground(getResources().getDrawable(R.drawable.gray_bg));
					emailrl.setLayoutParams(lp);
					if (Build.VERSION.SDK_INT >= 21) {
						celllayout_iv.setBackground(getResources().getDrawable(R.drawable.mobile_inactive, getTheme()));
						landlinelayout_iv.setBackground(getResources().getDrawable(R.drawable.landline_inactive, getTheme()));
						officeiplayout_iv.setBackground(getResources().getDrawable(R.drawable.officeip_active, getTheme()));
					} else {
						celllayout_iv.setBackground(getResources().getDrawable(R.drawable.mobile_inactive));
						landlinelayout_iv.setBackground(getResources().getDrawable(R.drawable.landline_inactive));
						officeiplayout_iv.setBackground(getResources().getDrawable(R.drawable.officeip_active));
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not finish this activity. The chosen screen is
		// started on top with a slide-from-left animation, which the header back button does not
		// apply.
		if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true") ){
			Intent callSaveIntent = new Intent(NewUser.this, SelectCallRecipients.class);
			startActivity(callSaveIntent);
		}else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("home") ) {
			session.setgreetingtype("inboundcallpause","false");
			Intent callSaveIntent = new Intent(NewUser.this, MainScreen.class);
			startActivity(callSaveIntent);
		} else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("yourusers")) {
			Intent callSaveIntent = new Intent(NewUser.this, YourUsers.class);
			startActivity(callSaveIntent);
		} else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("optionname")) {
			Intent callSaveIntent = new Intent(NewUser.this, OptionName.class);
			startActivity(callSaveIntent);
		} else {
			Intent callSaveIntent = new Intent(NewUser.this, OptionAgents.class);
			startActivity(callSaveIntent);
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		try {
			// If no view has focus, getCurrentFocus returns null. The call then throws, the
			// exception is logged, and the keyboard is left as it was.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean isEmailValid(String email) {
		// The only check is for an "@" somewhere, so "a@" passes and "a.b" fails.
		return email.contains("@");
	}
	/**
	 * Validates the form and, if it is valid, starts the task that creates the new user.
	 * Invalid input is reported in a dialog and no request is made.
	 */
	private void attemptNewuser() {
		if (mAuthTask != null) {
			return;
		}
		// Reset errors.
		mEmailView.setError(null);
		firstnameview.setError(null);
		lastnameview.setError(null);
		phonenumberview.setError(null);
		// Store values at the time of the attempt.
		String email = mEmailView.getText().toString();

		String firstnameviewstr = firstnameview.getText().toString();

		String lastnameviewstr = lastnameview.getText().toString();

		String number = phonenumberview.getText().toString();

		// Only the first name is required. An empty last name passes.
		if (TextUtils.isEmpty(firstnameviewstr)) {
			customdialog("Please enter a valid user name. No special characters please.");
		} else if (!TextUtils.isEmpty(number) || selectedPhoneType.equalsIgnoreCase("sip")) {
			if (!selectedPhoneType.equalsIgnoreCase("sip")) {
				// Formatting is stripped to digits and a bare ten-digit number gets a leading "1".
				// For example, "(555) 123-4567" becomes "5551234567" and then "15551234567".
				number = phonenumberview.getText().toString().trim().replaceAll("[^\\d]", "");
				if (number.length() == 10) {
					number = "1" + number;
				}
			}
			// After the prefix step, 11 or more digits are needed. A seven-digit "5551234" stays
			// at 7 and is rejected, while sip skips the length check.
			if (number.length() > 10 || selectedPhoneType.equalsIgnoreCase("sip")) {
				if (!TextUtils.isEmpty(email) && isEmailValid(email)) {
					try {
						String number1 = number;
						if (selectedPhoneType.equalsIgnoreCase("sip"))
							number1 = "";
						JSONObject postDataParams = new JSONObject();
						postDataParams.put("virtualnumber", session.GetGreetingType("selectedvirtualnumber"));
						postDataParams.put("agentnumber", number1);
						postDataParams.put("email", email);
						// trim removes the joining space when the last name is empty, so "Ann"
						// plus "" gives "Ann".
						postDataParams.put("agentname", (firstnameviewstr + " " + lastnameviewstr).trim());
						postDataParams.put("userfirstname", firstnameviewstr);
						postDataParams.put("userlastname", lastnameviewstr);
						postDataParams.put("pushkey", "");
						postDataParams.put("dob", "");
						postDataParams.put("outboundcallid", "");
						postDataParams.put("snippets", "");
						postDataParams.put("designation", "");
						postDataParams.put("notes", "");
						postDataParams.put("phonetype", selectedPhoneType);
						postDataParams.put("extention", "");
						// The form is locked from here until the response comes back. Every
						// failure path unlocks it through unlockform, so a new field locked here
						// must also be unlocked there.
						mAuthTask = new UserLoginTask(postDataParams);
						savebutton.setEnabled(false);
						mEmailView.setEnabled(false);
						firstnameview.setEnabled(false);
						lastnameview.setEnabled(false);
						phonenumberview.setEnabled(false);
						savebtnrl.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
						mAuthTask.execute((Void) null);
					} catch (Exception e) {
						// Building the JSON comes before any view is locked and before mAuthTask
						// is set, so a failure here leaves the form usable.
						e.printStackTrace();
					}
				} else {
					customdialog("Please enter a valid email address");
				}
			} else {
				customdialog("Please enter a valid phone number");
			}
		} else {
			customdialog("Please enter a valid phone number");
		}
	}
	/**
	 * Shows or hides the progress view.
	 */
	/** Unlocks the five views and the button background that a save locks. */
	private void unlockform() {
		// Reverses the lock done in attemptNewuser, restoring the bordercodered background in
		// place of bordercodered3.
		savebutton.setEnabled(true);
		mEmailView.setEnabled(true);
		firstnameview.setEnabled(true);
		lastnameview.setEnabled(true);
		phonenumberview.setEnabled(true);
		savebtnrl.setBackground(getResources().getDrawable(R.drawable.bordercodered));
	}

	private void showProgress(final boolean show) {
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Finds the named menu in the receptionist JSON and writes the agents from agentsobject into
	 * the option with the given dtmf and type. The option is created if missing, and the result is
	 * saved back to the session under virtualreceptionistdata.
	 */
	public String setagentstooption(String virtualreceptionistdata, String menuname, String options, String optiontype, JSONObject agentsobject, String optionmenuname) {

		try {
			JSONObject jsonObjectmyAppData = new JSONObject(virtualreceptionistdata);
			JSONArray menus = jsonObjectmyAppData.getJSONArray("menus");
			// When the session marks the selected menu as "close", the menu searched for is the
			// "closed" variant, so "Main" becomes "Mainclosed".
			if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close")) {
				menuname = menuname + "closed";
			}
			if (menus.length() > 0) {
				for (int i = 0; i < menus.length(); i++) {
					// Menu names are compared trimmed and without case. Only the first matching
					// menu is changed, because each branch below ends the loop with break.
					if (menus.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menuname)) {
						JSONObject menu = menus.getJSONObject(i);
						if (menu.has("menuoptions")) {
							JSONArray menuoptions = menu.getJSONArray("menuoptions");
							boolean newdata = true;
							try {
								if (menuoptions.length() > 0) {

									for (int j = 0; j < menuoptions.length(); j++) {
										JSONObject option = menuoptions.getJSONObject(j);
										// Every option whose dtmf and type both match is updated,
										// since this loop has no break. newdata stays true only
										// when none match.
										if (option.optString("optiondtmf").trim().equalsIgnoreCase(options) && option.optString("optiontype").trim().equalsIgnoreCase(optiontype)) {

											// The queue flag is reset and the old agents list is
											// replaced, not merged.
											option.put("callqueue","0");
											if(option.has("agents")){
												option.remove("agents");
											}
											JSONArray agents = new JSONArray();
											JSONArray agentjsonarray = agentsobject.getJSONArray("agents");
											if(agentjsonarray.length()>0) {
												// activeagents is stored as the numeric count when
												// agents exist, or as the string "0" when the list
												// is empty.
												option.put("activeagents", agentjsonarray.length());
												for (int k = 0; k < agentjsonarray.length(); k++) {
													JSONObject agentsdata = agentjsonarray.getJSONObject(k);

													JSONObject agentsdataobject = new JSONObject();
													// Each agent is copied with six fields only. Every
													// field is read with getString, which throws
													// JSONException if it is absent.
													agentsdataobject.put("agentname", agentsdata.getString("agentname"));
													agentsdataobject.put("userfirstname", agentsdata.getString("userfirstname"));
													agentsdataobject.put("userlastname", agentsdata.getString("userlastname"));
													agentsdataobject.put("agenttype", agentsdata.getString("agenttype"));
													agentsdataobject.put("agentemail", agentsdata.getString("agentemail"));
													agentsdataobject.put("extension", agentsdata.getString("extension"));
													agents.put(agentsdataobject);
												}
											}else{
												option.put("activeagents", "0");
											}
											option.put("agents", agents);
											newdata = false;
										}
									}
								}
								// No option matched, so a new option with empty id, prompt and
								// transcription is appended to the existing list.
								if (newdata) {
									JSONObject object = new JSONObject();
									object.put("menuoptionid", "");
									object.put("optiondtmf", options);
									object.put("optiontype", optiontype);
									object.put("optionprompt", "");
									object.put("optionmenuname", optionmenuname);
									object.put("transcriptiontext", "");
									object.put("callqueue","0");
									JSONArray agents = new JSONArray();
									JSONArray agentjsonarray = agentsobject.getJSONArray("agents");
									if(agentjsonarray.length()>0) {
										object.put("activeagents", agentjsonarray.length());
										for (int k = 0; k < agentjsonarray.length(); k++) {
											JSONObject agentsdata = agentjsonarray.getJSONObject(k);
											JSONObject agentsdataobject = new JSONObject();
											agentsdataobject.put("agentname", agentsdata.getString("agentname"));
											agentsdataobject.put("userfirstname", agentsdata.getString("userfirstname"));
											agentsdataobject.put("userlastname", agentsdata.getString("userlastname"));
											agentsdataobject.put("agenttype", agentsdata.getString("agenttype"));
											agentsdataobject.put("agentemail", agentsdata.getString("agentemail"));
											agentsdataobject.put("extension", agentsdata.getString("extension"));
											agents.put(agentsdataobject);
										}
									}else{
										object.put("activeagents", "0");
									}
									object.put("agents", agents);
									menuoptions.put(object);
								}
								break;
							} catch (JSONException e) {
								// A JSONException from a malformed option or agent entry lands
								// here. It replaces the whole menuoptions list with a single new
								// option for this dtmf.
								if (menu.has("menuoptions")) {
									menu.remove("menuoptions");
								}
								JSONArray newmenuoptions = new JSONArray();
								JSONObject object = new JSONObject();
								object.put("menuoptionid", "");
								object.put("optiondtmf", options);
								object.put("optiontype", optiontype);
								object.put("optionprompt", "");
								object.put("optionmenuname", optionmenuname);
								object.put("transcriptiontext", "");
								object.put("callqueue","0");
								JSONArray agents = new JSONArray();
								JSONArray agentjsonarray = agentsobject.getJSONArray("agents");
								if(agentjsonarray.length()>0) {
									object.put("activeagents", agentjsonarray.length());

									for (int k = 0; k < agentjsonarray.length(); k++) {
										JSONObject agentsdata = agentjsonarray.getJSONObject(k);

										JSONObject agentsdataobject = new JSONObject();
										agentsdataobject.put("agentname", agentsdata.getString("agentname"));
										agentsdataobject.put("userfirstname", agentsdata.getString("userfirstname"));
										agentsdataobject.put("userlastname", agentsdata.getString("userlastname"));
										agentsdataobject.put("agenttype", agentsdata.getString("agenttype"));
										agentsdataobject.put("agentemail", agentsdata.getString("agentemail"));
										agentsdataobject.put("extension", agentsdata.getString("extension"));
										agents.put(agentsdataobject);
									}
								}else{
									object.put("activeagents", "0");
								}
								object.put("agents", agents);
								newmenuoptions.put(object);
								menu.put("menuoptions", newmenuoptions);
								e.printStackTrace();
								break;
							}

						} else {
							// The menu has no options yet, so a list holding just the new option
							// is created.
							JSONArray menuoptions = new JSONArray();
							JSONObject object = new JSONObject();
							object.put("menuoptionid", "");
							object.put("optiondtmf", options);
							object.put("optiontype", optiontype);
							object.put("optionprompt", "");
							object.put("optionmenuname", optionmenuname);
							object.put("transcriptiontext", "");
							object.put("callqueue","0");
							JSONArray agents = new JSONArray();
							JSONArray agentjsonarray = agentsobject.getJSONArray("agents");
							if(agentjsonarray.length()>0) {
								object.put("activeagents", agentjsonarray.length());
								for (int k = 0; k < agentjsonarray.length(); k++) {
									JSONObject agentsdata = agentjsonarray.getJSONObject(k);

									JSONObject agentsdataobject = new JSONObject();
									agentsdataobject.put("agentname", agentsdata.getString("agentname"));
									agentsdataobject.put("userfirstname", agentsdata.getString("userfirstname"));
									agentsdataobject.put("userlastname", agentsdata.getString("userlastname"));
									agentsdataobject.put("agenttype", agentsdata.getString("agenttype"));
									agentsdataobject.put("agentemail", agentsdata.getString("agentemail"));
									agentsdataobject.put("extension", agentsdata.getString("extension"));
									agents.put(agentsdataobject);
								}
							}else{
								object.put("activeagents", "0");
							}
							object.put("agents", agents);
							menuoptions.put(object);
							menu.put("menuoptions", menuoptions);
							break;
						}

					}
				}
			}
			// The JSON is written back even when no menu matched, which stores an unchanged copy.
			// Any exception that escapes skips this write.
			session.setgreetingtype("virtualreceptionistdata", jsonObjectmyAppData.toString());
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The return value is always "". Callers get the result only through the session.
		return "";
	}


	/**
	 * Runs the create request off the UI thread. The raw reply is passed to onPostExecute through
	 * the serviceresult field, not through the Boolean.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		private final JSONObject jsonObject;

		UserLoginTask(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			/*
			 * Create the new user on the server
			 */
			try {
				ServiceHandler sh = new ServiceHandler();
				// The request JSON is sent as the agentinfo query value using its string form,
				// with the session's profilekey sent as servicepwd.
				serviceresult = sh.makeServiceCall("https://admin.phonedesk.example/PhoneDesk_Mobile_Android_Version9/NoOptionAgent?servicepwd=" + session.GetGreetingType("profilekey") + "&agentinfo=" + jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first, so any exit below no longer blocks a later save attempt.
			mAuthTask = null;
			try {
				// A null reply becomes "", which fails to parse. It then reaches the JSONException
				// catch at the end, which unlocks the form without a dialog.
				JSONObject jsonobject = new JSONObject(serviceresult == null ? "" : serviceresult);
				if (jsonobject.getString("success").equalsIgnoreCase("true")) {
					// Only the first entry of agentinfo is stored.
					JSONObject object = jsonobject.getJSONArray("agentinfo").getJSONObject(0);
					/*
					 * create agent entry in agents table
					 */
					helper.setagents(object.getString("agentID"), object.getString("firstName"), object.getString("lastName"), object.getString("profilestatus"), object.getString("designation"), object.getString("snippets"), object.getString("dateofbirth"), object.getString("photo"), object.getString("notes"), "", object.getString("status"), object.getString("outboundcallid"), object.getString("outboundcallerid"), object.getString("extention"), "team", object.getString("userfirstname"), object.getString("userlastname"));
					JSONArray emailarray = object.getJSONArray("email");
					if (emailarray.length() > 0) {
						/*
						 * Insert the agents emails in Email table
						 */
						for (int i = 0; i < emailarray.length(); i++) {
							JSONObject emailobject = emailarray.getJSONObject(i);
							// Each email is stored with the fixed type "Mobile", and agentID is
							// passed in two positions.
							helper.setagentemail(object.getString("agentID"), emailobject.getString("email"), "Mobile", object.getString("agentID"));
						}
					}
					JSONArray addressarray = object.getJSONArray("address");
					if (addressarray.length() > 0) {
						/*
						 * Insert the agents Address in Address entry
						 */
						for (int i = 0; i < addressarray.length(); i++) {
							JSONObject addressobject = addressarray.getJSONObject(i);
							helper.setagentaddress(object.getString("agentID"), addressobject.getString("appartementno"), addressobject.getString("street"), addressobject.getString("pincode"), addressobject.getString("city"), addressobject.getString("state"), addressobject.getString("country"), addressobject.getString("type"), addressobject.getString("id"));
						}
					}
					JSONArray phonenumberarray = object.getJSONArray("phoneNumber");
					if (phonenumberarray.length() > 0) {
						/*
						 * Insert the phone numbers in "phonenumber" table
						 */
						for (int i = 0; i < phonenumberarray.length(); i++) {
							JSONObject phonenumberobject = phonenumberarray.getJSONObject(i);
							helper.setagentphonenumbers(object.getString("agentID"), phonenumberobject.getString("agentnumber"), "", "", "", phonenumberobject.getString("extention"), phonenumberobject.getString("status"), phonenumberobject.getString("phonetype"));
						}
					}

					JSONArray optionarray = object.getJSONArray("agentoptioninfo");
					if (optionarray.length() > 0) {
						/*
						 * Insert the agent's option info
						 */
						for (int i = 0; i < optionarray.length(); i++) {
							JSONObject optionobject = optionarray.getJSONObject(i);
							helper.setagentoptioninfo(object.getString("agentID"), optionobject.getString("menuname"), optionobject.getString("optionname"), optionobject.getString("dtmf"));
						}
					}
					// Coming from home, the session is set to open MainScreen on the contacts tab
					// for the company.
					if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("home") ) {
						session.setgreetingtype("contactstype", session.getcompanyname());
						session.setgreetingtype("currenttab", "contacts");
						session.setgreetingtype("inboundcallpause","false");
						Intent callSaveIntent = new Intent(NewUser.this, MainScreen.class);
						startActivity(callSaveIntent);
					} else if (session.GetGreetingType("newusercomingfrom").equalsIgnoreCase("yourusers")) {
						Intent callSaveIntent = new Intent(NewUser.this, YourUsers.class);
						startActivity(callSaveIntent);
					} else {
						// selectedagents holds names joined by "$". A leading "$" is dropped
						// before the new name is added.
						agentname = session.GetGreetingType("selectedagents");
						if (agentname.startsWith("$")) {
							agentname = agentname.substring(1, agentname.length());
						}
						if (agentname.startsWith("$")) {
							agentname = agentname.substring(0, (agentname.length() - 1));
						}
						// The new user was inserted above, so the count includes it. With more
						// than one stored user the new name is appended; for example, "Ann Lee"
						// becomes "Ann Lee$Bob Ray".
						if (helper.getagentscount() > 1) {
							showProgress(false);
							agentname = agentname + "$" + (object.getString("firstName") + " " + object.getString("lastName")).trim();
							if (agentname.startsWith("$")) {
								agentname = agentname.substring(1, agentname.length());
							}
							if (agentname.startsWith("$")) {
								agentname = agentname.substring(0, (agentname.length() - 1));
							}
						} else {
							// With a single stored user, the list is just the new user's trimmed
							// full name.
							agentname = (object.getString("firstName") + " " + object.getString("lastName")).trim();
						}
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									ServiceHandler sh = new ServiceHandler();
									String menunameinone = session.GetGreetingType("selectedmenuname");
									// Uses the same open-or-close rule as setagentstooption, so a
									// closed "Main" menu is sent as "Mainclosed".
									String weekname = menunameinone;
									if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close")) {
										weekname = menunameinone + "closed";
									}
									// The network call runs off the main thread. Only its result
									// handling is posted back with runOnUiThread. The agent names
									// are sent with "$" separators, URL-encoded.
									final String result = sh.makeServiceCall("https://admin.phonedesk.example/PhoneDesk_Mobile_Android_Version9/AddAgents2Android?servicepwd=" + session.GetGreetingType("profilekey") + "&dtmf=" + session.GetGreetingType("tempoptiondtmf") + "&optionname=" + Uri.encode(session.GetGreetingType("tempoptionname")) + "&menuname=" + Uri.encode(weekname) + "&agentnames=" + Uri.encode(agentname));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Any response containing "true" counts as success. On
											// any other response, the app only moves on if the
											// JSON holds an "agents" array. Otherwise the form is
											// unlocked and an error is shown.
											if (result.contains("true")) {
												showProgress(false);
												try {
													// On a reply containing "true", any agents array is
													// merged into the stored receptionist data before
													// OptionAgents opens. A parse failure here is only
													// logged and no screen change happens.
													JSONObject jsonobject = new JSONObject(result);
													if (jsonobject.has("agents")) {
														setagentstooption(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent", jsonobject, session.GetGreetingType("tempoptionname"));
													}
													session.setgreetingtype("comingfrom", "callrecipients");
													Intent callSaveIntent = new Intent(NewUser.this, OptionAgents.class);
													startActivity(callSaveIntent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												showProgress(false);
												try {
													JSONObject jsonobject = new JSONObject(result);
													if (jsonobject.has("agents")) {
														setagentstooption(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent", jsonobject, session.GetGreetingType("tempoptionname"));
														session.setgreetingtype("comingfrom", "callrecipients");
														Intent callSaveIntent = new Intent(NewUser.this, OptionAgents.class);
														startActivity(callSaveIntent);
													} else {
														unlockform();
														customdialog("Some thing went wrong, try again.");
													}
												} catch (JSONException e) {
													unlockform();
													customdialog("Some thing went wrong, try again.");
													e.printStackTrace();
												}
											}
										}
									});
								} catch (Exception e) {
									// This catch runs on the background thread, so the views
									// are unlocked on the UI thread. Only failures before
									// runOnUiThread reach it.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showProgress(false);
											unlockform();
										}
									});
									e.printStackTrace();
								}
							}
						};
						thread.start();
					}

				} else {
					showProgress(false);
					unlockform();
					// The failure reason is matched by lowercase substring, so wording around "max
					// agents" or "endpoint already exist" does not matter.
					String reason = jsonobject.getString("reason");
					if (reason.toLowerCase().contains("max agents")) {
						customdialog("Oops! You've exceeded the number of users included in your PhoneDesk plan. Please contact support@phonedesk.example or text us to customize a plan to meet your needs. If you received this message in error again, please contact us.");
					} else if (reason.toLowerCase().contains("endpoint already exist")) {
						customdialog("A user with this phone number already exists.");
					} else {
						customdialog("Some thing went wrong, try again.");
					}
				}
			} catch (JSONException e) {
				// Reached on a null or unparsable reply or a missing key. The form is unlocked but
				// no message is shown.
				showProgress(false);
				unlockform();
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled AsyncTask does not get onPostExecute, so the guard is cleared and the
			// progress view is hidden here.
			mAuthTask = null;
			showProgress(false);
		}
	}
	/**
	 * Shows a message in a dialog sized to the full screen. Tapping popoklayout closes it.
	 */
	public void customdialog(String message) {
		Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");
		Typeface.createFromAsset(getAssets(), "HelveticaNeue Medium.ttf");
		final Dialog dialog = new Dialog(NewUser.this, R.style.ransparent);
		dialog.setContentView(R.layout.customwhiteralert);
		dialog.getWindow().setLayout((int) (screenwidth), (int) (screenheight));
		RelativeLayout popoklayout = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
		TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);
		popuptext.setText(message);
		dialog.show();
		popoklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Shows the info layout in a dialog sized to the full screen. The cancel icon closes it.
	 */
	public void infodialog() {
		final Dialog dialog = new Dialog(NewUser.this, R.style.alertwhite);
		dialog.setContentView(R.layout.newuserinfo);
		dialog.getWindow().setLayout((int) (screenwidth), (int) (screenheight));
		ImageView cancelview = (ImageView) dialog.findViewById(R.id.cancelview);
		ImageView linkedphoneicon = (ImageView) dialog.findViewById(R.id.linkedphoneicon);
		DisplayMetrics dm = NewUser.this.getResources().getDisplayMetrics();
		// The icon size is set in dp and converted to pixels with +0.5 for rounding. At density
		// 2.0 it becomes (int) 56.5 = 56 high and (int) 460.5 = 460 wide.
		linkedphoneicon.getLayoutParams().height = (int) ((28) * dm.density + 0.5f);
		linkedphoneicon.getLayoutParams().width = (int) ((230) * dm.density + 0.5f);
		dialog.show();
		AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
		cancelview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnimationUtils.loadAnimation(NewUser.this, R.anim.down_from_top);
				dialog.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running create request is cancelled when the screen is destroyed, which routes it to
		// onCancelled instead of onPostExecute.
		if (mAuthTask != null) {
			mAuthTask.cancel(true);
		}

	}


	/*
	 * Returns the given string unchanged.
	 */
	public static String caseFirst(String string) {
		return string;
	}
}
