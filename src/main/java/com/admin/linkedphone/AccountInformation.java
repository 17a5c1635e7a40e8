/*
 * Shows the signed-in admin's account details as a two-column list and lets the admin edit their
 * name, email and company name, or start a subscription cancellation. loadingaccountinfo reads
 * session values and stored JSON into two parallel lists that CustomAdapterAccountInfo renders.
 * The row's edit button leads either to admindetailedit, which validates input and calls
 * setdetails, or to customdialog2, which leads to feedback_layout and sendfeedback. Both network
 * methods show the buffering dialog, run the request on a new thread, and handle the reply on the
 * UI thread. The shared dialog field holds whichever edit, feedback or instruction dialog is open,
 * and the success and confirmation paths close it.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen activity; every dialog it opens is sized to the screen width and height captured in
 * onCreate.
 */
public class AccountInformation extends Activity {
	int screenwidth, screenheight;
	AppDatabaseHelper helper;
	/**
	 * Blocking loading dialog created by buffering and cancelled when a network reply is handled.
	 */
	private Dialog dialogcall;
	ImageView linkedphoneicon, backbutton;
	TextView versionview;
	SessionManager session;
	Typeface face_avenir;
	/**
	 * Holds the most recently opened edit, feedback or iOS-instruction dialog, so later callbacks
	 * close whichever of these is current.
	 */
	private Dialog dialog;
	ListView accountinfolistview;
	/**
	 * Row labels and row values kept index-aligned: the adapter shows label i next to value i, so
	 * every add to one list must be paired with an add to the other.
	 */
	ArrayList accountinfolist, accountinfolistvalues;
	/**
	 * Request address written by sendfeedback and setdetails and read by their worker threads when
	 * the request runs.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_information);
		helper = new AppDatabaseHelper(this);
		face_avenir = null;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenwidth = displayMetrics.widthPixels;
		screenheight = displayMetrics.heightPixels;
		// The version line is filled from the package info; if the lookup throws, it is left blank
		// rather than failing the screen.
		versionview = (TextView) findViewById(R.id.versionview);
		session = new SessionManager(getApplicationContext());
		linkedphoneicon = (ImageView) findViewById(R.id.linkedphoneicon);
		backbutton = (ImageView) findViewById(R.id.backbutton);
		try {
			PackageInfo pInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			versionview.setText("Version " + version);
		} catch (Exception io) {
			versionview.setText("");
			io.printStackTrace();
		}

		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();

			}
		});
		// The list view must be looked up before loadingaccountinfo runs, because that method ends
		// by setting the adapter on it.
		accountinfolistview = (ListView) findViewById(R.id.accountinfolistview);
		loadingaccountinfo();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Rebuilds both lists from scratch and attaches a new adapter, so calling it again (as
	 * setdetails does after a successful update) fully replaces the shown rows.
	 */
	public void loadingaccountinfo() {
		accountinfolist = new ArrayList();
		accountinfolistvalues = new ArrayList();
		accountinfolist.add("Name");
		accountinfolistvalues.add(caseFirst(session
				.GetGreetingType("agentname")));
		accountinfolist.add("Company Name");
		accountinfolistvalues
				.add(caseFirst(session.getcompanyname()));
		accountinfolist.add("Routing Calls To");
		String calling_to = (String) session.getUserDetails().get("phone");
		// The routing phone number goes through numberformat, so a ten-digit value such as
		// 5551234567 is shown as +1 (555)-123-4567.
		accountinfolistvalues.add(numberformat(calling_to));

		// If the stored virtual-number JSON cannot be parsed, no Company Line rows are added and
		// the rest of the list is still built.
		try {
			JSONObject json = new JSONObject(
					session.GetGreetingType("accountvirtualnumbers"));
			JSONArray virtualnumbers = null;
			try {
				virtualnumbers = json.getJSONArray("virtualnumbers");
				if (virtualnumbers.length() > 0) {
					// Numbers are added from the last array element to the first, so the list
					// shows them in reverse of their stored order, each followed by the agent's
					// extension after " ext *".
					for (int k = virtualnumbers.length() - 1; k >= 0; k--) {
						accountinfolist.add("Company Line");
						accountinfolistvalues
								.add(numberformat(virtualnumbers.getString(k))
										+ " ext *"
										+ session
												.GetGreetingType("agentsextention"));

					}

				}
			} catch (Exception o) {
				o.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Walks menus, their options, and each agent-type option's agents, adding a Call Routing
		// row for every option where the current agent's name appears; any exception outside the
		// inner catch stops the remaining routing rows but not the email and subscription rows.
		try {
			JSONObject virtualreceptionistdatajson = new JSONObject(
					session.GetGreetingType("virtualreceptionistdata"));
			JSONArray virtualreceptionistdata = virtualreceptionistdatajson
					.getJSONArray("menus");
			if (virtualreceptionistdata.length() > 0) {
				for (int k = 0; k < virtualreceptionistdata.length(); k++) {
					JSONObject json1 = virtualreceptionistdata
							.getJSONObject(k);
					if (json1.has("menuoptions")) {
						JSONArray menuoptions = json1
								.getJSONArray("menuoptions");
						// A JSONException from one menu's options ends only that menu's options;
						// the loop then moves on to the next menu.
						try {

							if (menuoptions.length() > 0) {
								for (int j = 0; j < menuoptions.length(); j++) {
									JSONObject json2 = menuoptions
											.getJSONObject(j);
									if (json2
											.getString("optiontype").trim()
											.equalsIgnoreCase("agent")) {
										if (json2.has("agents")) {
											JSONArray agents = json2
													.getJSONArray("agents");
											if (agents.length() > 0) {
												for (int m = 0; m < agents
														.length(); m++) {
													JSONObject json3 = agents
															.getJSONObject(m);
													// The JSON agent name is trimmed and matched to the
													// session agent name without regard to case.
													if (json3
															.getString("agentname")
															.trim()
															.equalsIgnoreCase(
																	session.GetGreetingType("agentname"))) {
														// Menu names longer than 17 characters are cut to
														// their first 17 characters plus "...", so a
														// 20-character name becomes 17 characters followed
														// by the dots; shorter names are used whole.
														if (json1.getString(
																"menuname")
																.length() > 17) {
															accountinfolist
																	.add("Call Routing : "
																			+ json1.getString(
																					"menuname")
																					.substring(
																							0,
																							17)
																			+ "...");
														} else {
															accountinfolist
																	.add("Call Routing : "
																			+ json1.getString(
																					"menuname")
																					.substring(
																							0,
																							json1.getString(
																									"menuname")
																									.length()));
														}
														// The value reads like "Option 2 : Sales", built
														// from the option's DTMF digit and its target menu
														// name.
														accountinfolistvalues
																.add("Option "
																		+ json2.getString("optiondtmf")
																		+ " : "
																		+ caseFirst(json2
																				.getString("optionmenuname")));
													}
												}
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception b) {
			b.printStackTrace();
		}

		accountinfolist.add("My Email");
		accountinfolistvalues
				.add(session.GetGreetingType("agentemail"));

		String  planname;
 		// The Subscription row is added only when the session weightsum value is "5"; the adapter
 		// uses the same check to decide which rows show an edit button.
 		if (session.GetGreetingType("weightsum").equalsIgnoreCase("5")) {
			accountinfolist.add("Subscription");
			planname =getPlanname2Email(session.GetGreetingType("accountsubscriptionplan"));
			accountinfolistvalues.add(planname );


		}
		// A new adapter is created on each rebuild, so it always reads the lists that were just
		// filled.
		CustomAdapterAccountInfo rowBaseAdapter = this.new CustomAdapterAccountInfo();
		accountinfolistview.setAdapter(rowBaseAdapter);
		rowBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Formats an all-digit string longer than two characters; anything else, including the empty
	 * string, is returned unchanged. A null argument throws at the matches call.
	 */
	public String numberformat(String phnumber) {
		if (phnumber.matches("^[0-9]*$") && phnumber.length() > 2) {
			// An eleven-digit number drops its first digit: 15551234567 becomes +1 (555) 123-4567.
			// The three checks run one after another on the updated value, but a formatted result
			// is 17 characters, so a later branch never matches it again.
			if (phnumber.length() == 11) {
				phnumber = "+1 (" + phnumber.substring(1, 4) + ") "
						+ phnumber.substring(4, 7) + "-"
						+ phnumber.substring(7);
			}
			if (phnumber.length() == 10) {
				phnumber = "+1 (" + phnumber.substring(0, 3) + ")-"
						+ phnumber.substring(3, 6) + "-"
						+ phnumber.substring(6);
			}
			// Twelve digits are treated as a two-digit country code plus the rest: 445551234567
			// becomes +44 5551234567.
			if (phnumber.length() == 12) {
				phnumber = "+" + phnumber.substring(0, 2) + " "
						+ phnumber.substring(2);
			}
		}
		return phnumber;
	}

	/**
	 * Turns a plan identifier into title case. For example, pro_monthly-plan becomes three words,
	 * each word is given an upper-case first letter and lower-case remainder, and the result is
	 * Pro Monthly Plan. Empty pieces from repeated separators are skipped by the length check, and
	 * the trailing space is trimmed.
	 */
	public String getPlanname2Email(String name) {
		String iptName = name;
		iptName = iptName.replaceAll("\\_", " ").replaceAll("\\-", " ");
		String pattern = " ";
		String result = "";
		String[] str = iptName.split(pattern);
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < str.length; i++) {

				if ((str[i] != "") && (str[i].length() > 0)) {
					buffer.append(Character.toUpperCase(str[i].charAt(0)));
					buffer.append(str[i].substring(1).toLowerCase());
					buffer.append(" ");
				}
			}
			result = buffer.toString().trim();
			buffer.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Confirmation dialog for cancelling the subscription; the cancel-side button is labelled Yes
	 * and the ok-side button is labelled No.
	 */
	void customdialog2() {
		final Dialog dialog4 = new Dialog(this, R.style.ransparent);
		dialog4.setContentView(R.layout.customwhiteralert2);
		dialog4.getWindow().setLayout(screenwidth, screenheight);
		RelativeLayout popok = (RelativeLayout) dialog4
				.findViewById(R.id.popoklayout);
		RelativeLayout popcancel = (RelativeLayout) dialog4
				.findViewById(R.id.popcancellayout);
		LinearLayout buttonslayout = (LinearLayout) findViewById(R.id.buttonsview);
		TextView popuptext = (TextView) dialog4.findViewById(R.id.popuptext);
		TextView popok_tv = (TextView) dialog4.findViewById(R.id.okview);
		TextView popcancel_tv = (TextView) dialog4.findViewById(R.id.cancelview);
		popcancel_tv.setText("Yes");
		popok_tv.setText("No");
		popuptext.setText("Are you sure you want to cancel your subscription?");
		dialog4.show();

		popcancel.setOnClickListener(new View.OnClickListener() {

			// Choosing Yes sends a notice for non-iOS subscriptions with isSubscrptioncalled
			// false, so no success message comes from that reply. The feedback screen then opens
			// whatever the subscription type.
			public void onClick(View view) {
				if (!session.GetGreetingType("accountsubscriptiontype")
						.equalsIgnoreCase("ios")) {
					sendfeedback(
							"Web or Android admin wants to cancel the subscription Please help him.",
							false);
				}
				feedback_layout();
				dialog4.cancel();
			}
		});
		popok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog4.cancel();
			}
		});
	}

	/**
	 * Opens the edit dialog for one row; name is the row label, matched without case to "name",
	 * "my email" or "company name", and it decides both the prefilled fields and the validation on
	 * save.
	 */
	public void admindetailedit(final String name) {
		dialog = new Dialog(this, R.style.ransparent);
		dialog.setContentView(R.layout.admindetailsedit);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		final EditText firstnameview = (EditText) dialog
				.findViewById(R.id.firstnameview);
		final EditText lastnameview = (EditText) dialog
				.findViewById(R.id.lastnameview);
		ImageView linkedphoneicon = (ImageView) dialog
				.findViewById(R.id.linkedphoneicon);
		final float scale = getResources().getDisplayMetrics().density;
		// Converts density-independent sizes to pixels with rounding: at density 2.0, 28 becomes
		// 56 and 230 becomes 460.
		int pixels = (int) (28 * scale + 0.5f);
		int pixels1 = (int) (230 * scale + 0.5f);
		linkedphoneicon.getLayoutParams().height = pixels;
		linkedphoneicon.getLayoutParams().width = pixels1;
		RelativeLayout savelayout = (RelativeLayout) dialog
				.findViewById(R.id.savelayout);
		// The save button is sized from the screen width; on a 1080-pixel-wide screen it is 108
		// high and 432 wide.
		savelayout.getLayoutParams().height = screenwidth / 10;
		savelayout.getLayoutParams().width = (screenwidth / 5) * 2;
		ImageView backbutton = (ImageView) dialog.findViewById(R.id.backbutton);
		dialog.show();
		if (name.equalsIgnoreCase("name")) {
			firstnameview.setText(session
					.GetGreetingType("adminfirstname"));
			lastnameview.setText(session
					.GetGreetingType("adminlastname"));
			lastnameview.setSelection(lastnameview.getText().length());
		} else if (name.equalsIgnoreCase("my email")) {
			firstnameview.setText(session
					.GetGreetingType("agentemail"));
			lastnameview.setVisibility(View.GONE);
			firstnameview.setHint("Email Address");
			firstnameview.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else if(name.equalsIgnoreCase("company name")){
			firstnameview.setHint("Company Name");
			firstnameview.setText(session.getcompanyname());
			lastnameview.setVisibility(View.GONE);
		}

		// The cursor is placed at the end of the prefilled text before the soft keyboard is
		// requested.
		firstnameview.setSelection(firstnameview.getText().length());
		InputMethodManager imgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(firstnameview, InputMethodManager.SHOW_IMPLICIT);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus can return null, and the catch still lets the dialog close
					// in that case.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception ty) {
					ty.printStackTrace();
				}
				dialog.cancel();
			}
		});
		savelayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The save path validates per field: at least one of first or last name, a
				// pattern-valid email, or a non-empty company name. Input equal to the value
				// already stored is not sent, and a message dialog is shown instead.
				if (name.equalsIgnoreCase("name")) {
					if (firstnameview.getText().length() > 0
							|| lastnameview.getText().length() > 0) {
						if ((firstnameview.getText().toString() + " " + lastnameview
								.getText().toString()).trim()
								.equalsIgnoreCase((session
										.GetGreetingType("adminfirstname")
										+ " " + session
										.GetGreetingType("adminlastname"))
										.trim())) {
							customdialog("This name is already taken by a different user on this account. Please enter a different name.");
						} else {
							setdetails(name, firstnameview.getText().toString()
									.trim(), lastnameview.getText().toString()
									.trim());
						}
					} else {
						customdialog("Please enter a valid first and/or last name.");
					}
				} else if (name.equalsIgnoreCase("my email")) {
					if (isValidEmail(firstnameview.getText().toString())) {
						if (session
								.GetGreetingType("agentemail")
								.equalsIgnoreCase(
										firstnameview.getText().toString())) {
							customdialog("This email address is reserved by another user. Please enter a different email address.");
						} else {
							setdetails(name, firstnameview.getText().toString()
									.trim(), lastnameview.getText().toString()
									.trim());
						}
					} else {
						customdialog("Please enter a valid email address.");
					}
				} else if (name.equalsIgnoreCase("company name")) {
					if (firstnameview.getText().length() > 0) {
						if (session
								.getcompanyname()
								.equalsIgnoreCase(
										firstnameview.getText().toString())) {
							customdialog("This company name is already taken by a different user. Please enter a different name.");
						} else {
							setdetails(name, firstnameview.getText().toString()
									.trim(), lastnameview.getText().toString()
									.trim());
						}
					} else {
						customdialog("Please enter a valid company name.");
					}
				}
			}
		});
	}

	/**
	 * Sends cancellation feedback. The caller supplies enterfeedback already URL-encoded when
	 * needed. isSubscrptioncalled decides whether a successful reply moves the flow on to the iOS
	 * instructions or to the confirmation message.
	 */
	private void sendfeedback(String enterfeedback, final boolean isSubscrptioncalled) {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Utility.isOnline(connectivity)) {
			// The loading dialog is shown before the thread starts, and both the normal and the
			// exception paths of the reply handler cancel it.
			buffering();
			String varo = enterfeedback;
			url = "https://api.service.example/Mobile_Android_Version9/SubscriptionCanceled?feedback="
					+ varo
					+ "&servicepwd="
					+ session.GetGreetingType("profilekey")
					+ "&adminagentphonenumber="
					+ (String) session.getUserDetails().get("phone");

			new Thread(new Runnable() {
				public void run() {
					ServiceHandler servicehandler = new ServiceHandler();
					final String result = servicehandler.makeServiceCall(url);
					// The reply is handled on the UI thread because it creates and cancels
					// dialogs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							try {

								// Replies of two characters or fewer are treated as empty and skip
								// parsing. Any exception, including one from a null reply, lands
								// in the catch, which still dismisses the loading dialog.
								if (result.length() > 2) {
									JSONObject json = new JSONObject(result);
									String success = json
											.getString("success");
									if (success.equalsIgnoreCase("true")) {
										if (isSubscrptioncalled) {
											if (session
													.GetGreetingType(
															"accountsubscriptiontype")
													.equalsIgnoreCase("ios")) {
												// Closes the feedback dialog held in the shared
												// field before the iOS instructions replace it.
												dialog.cancel();
												ios_Cancel_layout();
											} else {
												customdialog34("Your Cancellation request has been sent. You will receive a confirmation by email over the next 24-48 hours.");
											}
										}
									}
								}
								dialogcall.cancel();

							} catch (Exception y) {
								dialogcall.cancel();
								y.printStackTrace();
							}
						}
					});
				}

			}).start();
		} else {
			customdialog("Please connect to working Internet connection.");
		}
	}

	/**
	 * Feedback screen shown after confirming cancellation; the skip, send and back buttons are
	 * wired here, and the dialog is shown only after all three listeners are set.
	 */
	public void feedback_layout() {
		dialog = new Dialog(this, R.style.ransparent);
		dialog.setContentView(R.layout.feedback_layout);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		ProgressBar progressbar = (ProgressBar) dialog
				.findViewById(R.id.progressbaar1);
		RelativeLayout backbutton = (RelativeLayout) dialog
				.findViewById(R.id.backbuttonlayout);
		RelativeLayout skip_rl = (RelativeLayout) dialog
				.findViewById(R.id.skip_rl);
		RelativeLayout send_rl = (RelativeLayout) dialog
				.findViewById(R.id.send_rl);
		// Skip and send buttons each take the screen width divided by 2.35 (about 459 pixels on a
		// 1080-wide screen) and a tenth of the width in height.
		skip_rl.getLayoutParams().height = screenwidth / 10;
		skip_rl.getLayoutParams().width = (int) (screenwidth / 2.35);
		send_rl.getLayoutParams().height = screenwidth / 10;
		send_rl.getLayoutParams().width = (int) (screenwidth / 2.35);
		final EditText feedback_et = (EditText) dialog
				.findViewById(R.id.feedback_et);

		// Skipping sends nothing and goes straight to the same outcome a successful send would
		// reach.
		skip_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (session.GetGreetingType("accountsubscriptiontype")
						.equalsIgnoreCase("ios")) {
					dialog.cancel();
					ios_Cancel_layout();
				} else {
					customdialog34("Your Cancellation request has been sent. You will receive a confirmation by email over the next 24-48 hours.");
				}

			}
		});
		send_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Non-empty feedback is URL-encoded as UTF-8 before sendfeedback places it in the
				// query string; empty feedback behaves like skip.
				if (feedback_et.getText().toString().length() > 0) {
					try {
						String tvtx = feedback_et.getText().toString();
						sendfeedback(URLEncoder.encode(tvtx, "UTF-8"), true);
					} catch (UnsupportedEncodingException v) {
						v.printStackTrace();
					}
				} else {
					if (session.GetGreetingType("accountsubscriptiontype")
							.equalsIgnoreCase("ios")) {
						dialog.cancel();
						ios_Cancel_layout();
					} else {
						customdialog34("Your Cancellation request has been sent. You will receive a confirmation by email over the next 24-48 hours.");
					}
				}
			}
		});
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Simple one-button message dialog; unlike customdialog34, closing it leaves the shared dialog
	 * open.
	 */
	public void customdialog(String headertxt) {
		final Dialog dialog3 = new Dialog(this, R.style.ransparent);
		dialog3.setContentView(R.layout.customwhiteralert);
		dialog3.getWindow().setLayout(screenwidth, screenheight);
		RelativeLayout popok = (RelativeLayout) dialog3
				.findViewById(R.id.popoklayout);
		TextView popuptext = (TextView) dialog3.findViewById(R.id.popuptext);
		popuptext.setTypeface(face_avenir);
		popuptext.setText(headertxt);
		dialog3.show();
		popok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * Sends one edited field to the server and, only on a success reply, mirrors the change into
	 * the session and the local database before rebuilding the list. The user-entered values and
	 * the company name are encoded with encodeParam, and accountname carries the company name read
	 * before the update.
	 */
	private void setdetails(final String name, String firstname, String lastname) {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Utility.isOnline(connectivity)) {
			buffering();
			// Only the three names accepted by admindetailedit build an address; any other name
			// leaves url as it was.
			if (name.equalsIgnoreCase("name")) {
				url = "https://api.service.example/Mobile_Android_Version9/UpdateAccountInfo?name="
						+ encodeParam((firstname + " " + lastname).trim())
						+ "&userfirstname="
						+ encodeParam(firstname)
						+ "&userlastname="
						+ encodeParam(lastname)
						+ "&adminagentphonenumber="
						+ (String) session.getUserDetails().get("phone")
						+ "&servicepwd="
						+ session.GetGreetingType("profilekey")
						+"&accountname="
						+encodeParam(session.getcompanyname());
			} else if (name.equalsIgnoreCase("my email")) {
				url = "https://api.service.example/Mobile_Android_Version9/UpdateAccountInfo?email="
						+ encodeParam(firstname)
						+ "&adminagentphonenumber="
						+ (String) session.getUserDetails().get("phone")
						+ "&servicepwd="
						+ session.GetGreetingType("profilekey")
						+"&accountname="
						+encodeParam(session.getcompanyname());
			}else if (name.equalsIgnoreCase("company name")) {
				url = "https://api.service.example/Mobile_Android_Version9/UpdateAccountInfo?companyname="
						+ encodeParam(firstname)
						+ "&adminagentphonenumber="
						+ (String) session.getUserDetails().get("phone")
						+ "&servicepwd="
						+ session.GetGreetingType("profilekey")
						+"&accountname="
						+encodeParam(session.getcompanyname());
			}

			new Thread(new Runnable() {
				public void run() {
					ServiceHandler servicehandler = new ServiceHandler();
					final String result = servicehandler.makeServiceCall(url);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							try {

								if (result.length() > 2) {
									JSONObject json = new JSONObject(result);
									String success = json
											.getString("success");
									if (success.equalsIgnoreCase("true")) {
										if (name.equalsIgnoreCase("name")) {
											String vgreeting = session
													.GetGreetingType("agentname");
											// Renames the agent in stored comments from the old
											// session name to the new full name before the session
											// name itself is overwritten, so the old name is still
											// available here.
											helper.updateagentnameoncomments(
													vgreeting.trim(),
													(firstname + " " + lastname)
															.trim());
											session.setgreetingtype("adminfirstname",firstname);
											session.setgreetingtype("adminlastname",lastname);
											session.setgreetingtype("agentname",(firstname + " " + lastname).trim());

										} else if (name.equalsIgnoreCase("my email")) {
											session.setgreetingtype("agentemail",firstname);
										}else if(name.equalsIgnoreCase("company name")){
											// Runs before createcompany(firstname), so
											// contactstype is rewritten only when it equalled the
											// company name read at this point.
											if (session.GetGreetingType("contactstype").equalsIgnoreCase(session.getcompanyname())) {
												session.setgreetingtype("contactstype",firstname);
											}
											session.setgreetingtype("updatedvmgreeting", "true");
											session.createcompany(firstname);

											session.setgreetingtype("companynameupdated","true");

											// the agent picture is stored under the company name, so fetch it again under the new one
											final String picname = session.getcompanyname().replace(" ","") + session.GetGreetingType("agentid") + ".png";
											final String picurl = "https://api.service.example/profilepic/" + session.GetGreetingType("profilekey") + "/agent/" + picname;
											// The download runs on its own thread because it does
											// network I/O. A failed download yields a null bitmap,
											// which SaveImage ignores.
											new Thread(new Runnable() {
												public void run() {
													try{
														SaveImage(getBitmapFromURL(picurl), "agent", picname);
													} catch (Exception ss){
														ss.printStackTrace();
													}
												}
											}).start();
										}
										// After any successful update, the edit dialog closes, the
										// accountinfo flag is set, and the list is rebuilt from
										// the updated session.
										dialog.cancel();
										session.setgreetingtype("accountinfo","true");
										accountinfolistview = (ListView) findViewById(R.id.accountinfolistview);
										loadingaccountinfo();
									} else {
										// On a failed update, the server's reason picks the
										// message; a reason other than email, name or companyname
										// shows nothing.
										if (json.getString("reason")
												.equalsIgnoreCase("email")) {
											customdialog("This email address is reserved by another user. Please enter a different email address.");
										} else if (json.getString("reason")
												.equalsIgnoreCase("name")) {
											customdialog("This name is already taken by a different user on this account. Please enter a different name.");
										}else if (json.getString("reason")
												.equalsIgnoreCase("companyname")) {
											customdialog("This company name is already taken by a different user. Please enter a different name.");
										}

									}
								}
								dialogcall.cancel();

							} catch (Exception y) {
								dialogcall.cancel();
								y.printStackTrace();
							}
						}
					});
				}

			}).start();


		} else {
			customdialog("Please connect to working Internet connection.");
		}
	}

	/**
	 * Creates a full-screen loading dialog and stores it in dialogcall; each network method calls
	 * this before starting its thread so the reply handler has a dialog to cancel.
	 */
	public void buffering() {
		dialogcall = new Dialog(this, R.style.ransparent);
		dialogcall.setContentView(R.layout.buffering);
		dialogcall.getWindow().setLayout(screenwidth, screenheight);
		dialogcall.show();
		// swallow all keys so the loading dialog cannot be dismissed
		dialogcall.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Returning true consumes every key, including back, so only the code that handles
				// the reply can close this dialog.
				return true;
			}
		});
	}

	/**
	 * Shows the cancellation instructions for iOS subscriptions in the shared dialog field,
	 * replacing whatever it held.
	 */
	public void ios_Cancel_layout() {
		dialog = new Dialog(this, R.style.ransparent);
		dialog.setContentView(R.layout.activity_subscripton_cancel_instructions);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		ImageView closefeatures = (ImageView) dialog
				.findViewById(R.id.closefeatures);
		closefeatures.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the bitmap as PNG into a hidden subfolder of LinkedPhone on external storage, for
	 * example folder agent gives LinkedPhone/.agent. A null bitmap returns before any folder or
	 * file is touched. An existing file with the same name is deleted first, and write errors are
	 * only printed.
	 */
	private static void SaveImage(Bitmap finalBitmap, String folder,
			String imagname) {
		if (finalBitmap == null)
			return;
		String root = (Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		File myDir = new File(root + "/LinkedPhone/" + "." + folder);
		myDir.mkdirs();
		String fname = imagname;
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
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
	 * Downloads and decodes an image. Any exception yields null, and decodeStream itself returns
	 * null for data it cannot decode, so callers must handle null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * URL-encodes a query value as UTF-8, so "Blue Sky" becomes "Blue+Sky"; null becomes an empty
	 * string, and if the encoding is unavailable the raw value is returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * False for null or empty input; otherwise the whole string must match Android's EMAIL_ADDRESS
	 * pattern.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target)
						.matches();
	}

	/**
	 * Message dialog whose OK also closes the dialog in the shared field, ending the feedback or
	 * edit flow. The try guards the case where that field was never assigned.
	 */
	public void customdialog34(String headertxt) {

		final Dialog dialog3 = new Dialog(this, R.style.ransparent);
		dialog3.setContentView(R.layout.customwhiteralert);
		dialog3.getWindow().setLayout(screenwidth, screenheight);
		RelativeLayout popok = (RelativeLayout) dialog3
				.findViewById(R.id.popoklayout);
		TextView popuptext = (TextView) dialog3.findViewById(R.id.popuptext);
		popuptext.setTypeface(face_avenir);
		popuptext.setText(headertxt);
		dialog3.show();
		popok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog3.cancel();
				try {
					dialog.cancel();
				} catch (Exception t) {
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns its argument unchanged, so values reach the list exactly as stored.
	 */
	public static String caseFirst(String string) {
		return string;
	}

	/**
	 * Adapter over the two parallel lists; it reads them through the enclosing activity, so it
	 * shows whatever they hold when rows are built.
	 */
	class CustomAdapterAccountInfo extends BaseAdapter {

		CustomAdapterAccountInfo() {

		}

		/**
		 * Giving every position its own view type means a recycled view passed to getView was
		 * built for that same row, which is why getView only fills views it inflates itself.
		 */
		@Override
		public int getViewTypeCount() {
			return accountinfolist.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return accountinfolist.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public View getView(int position, View view1, ViewGroup viewgroup) {
			View view = view1;
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are filled only on first inflation; a recycled view is returned as is, which
			// relies on the one-type-per-position scheme above.
			if (view1 == null) {
				view = mInflater.inflate(R.layout.accountinforow, null, false);
				TextView rowtext1 = (TextView) view.findViewById(R.id.text1);
				TextView editview = (TextView) view.findViewById(R.id.editview);
				TextView rowtext2 = (TextView) view
						.findViewById(R.id.text1value);
				// Appending "" turns a null label into the text "null", which the check below
				// skips, leaving an empty row.
				final String rowDetails = accountinfolist.get(position) + "";
				if (rowDetails != null && !rowDetails.equalsIgnoreCase("")
						&& !rowDetails.equalsIgnoreCase("null")) {
					if (rowDetails.toLowerCase().equalsIgnoreCase(
							"subscription")) {
						editview.setText("Cancel");
					}
					// Edit buttons are shown or hidden only when weightsum is "5": the
					// Subscription, Name, Company Name and My Email rows show one. For other
					// weightsum values, the button keeps its layout default.
					if (session.GetGreetingType("weightsum").equalsIgnoreCase(
							"5")) {
						if (rowDetails.toLowerCase().equalsIgnoreCase(
								"subscription")
								|| rowDetails.toLowerCase().equalsIgnoreCase(
										"name")
								|| rowDetails.toLowerCase().equalsIgnoreCase(
										"company name")
								|| rowDetails.toLowerCase().equalsIgnoreCase(
										"my email")) {
							editview.setVisibility(view.VISIBLE);
						} else {
							editview.setVisibility(view.GONE);
						}
					}
					rowtext1.setText(rowDetails);
					rowtext2.setText(accountinfolistvalues.get(position) + "");
					// Company Line rows also show the logo image in the row.
					if (rowDetails.equalsIgnoreCase("Company Line")) {
						ImageView logoacinfo = (ImageView) view
								.findViewById(R.id.logoacinfo);
						logoacinfo.setVisibility(View.VISIBLE);
					}

					editview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The label captured for this row decides the action: Subscription
							// opens the cancel confirmation, and other labels open the edit
							// dialog.
							if (rowDetails.toLowerCase().equalsIgnoreCase(
									"subscription")) {
								customdialog2();
							} else {
								admindetailedit(rowDetails);
							}
						}
					});
				}
			}
			return view;
		}
	}

}
