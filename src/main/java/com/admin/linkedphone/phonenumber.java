package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen: the user types a mobile number, the server texts a 5-character verification
 * code to it, and AccessCode takes the code. It stores the number as "usernametemp" (the phone
 * AccessCode validates), and "codesendernumber" and "senttime" (milliseconds) for SMSBReceiver.
 */
public class phonenumber extends Activity {
	EditText phonenumberview;
	RelativeLayout sendcode_rl;
	SessionManager session;
	Dialog dialog3;
	int screenwidth, screenheight;
	String resultss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonenumber);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		session = new SessionManager(getApplicationContext());
		// The intro's free-trial button writes "false" before opening this screen; every other way
		// here (the login screen of checkLogin, back from AccessCode's sign-in) is the sign-in.
		if (!session.GetGreetingType("fromsigninbtn").equals("false")) {
			session.setgreetingtype("fromsigninbtn", "true");
		}
		phonenumberview = (EditText) findViewById(R.id.phonenumberview);
		sendcode_rl = (RelativeLayout) findViewById(R.id.sendcode_rl);
		phonenumberview.setText(session.GetGreetingType("usernametemp"));
		sendcode_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Digits only; a 10-digit number gets the leading 1, as NewUser and EditUserProfile2 do.
				String number = phonenumberview.getText().toString().replaceAll("[^0-9]", "");
				if (number.length() == 10) {
					number = "1" + number;
				}
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (number.length() < 11) {
					Utils.customdialog("Please enter a valid mobile number.", phonenumber.this, screenwidth, screenheight, null);
				} else if (!Utility.isOnline(manager)) {
					Utils.customdialog("Please connect to working Internet connection.", phonenumber.this, screenwidth, screenheight, null);
				} else {
					sendcode(number);
				}
			}
		});
	}

	void sendcode(final String number) {
		buffering();
		new Thread() {
			public void run() {
				ServiceHandler sh = new ServiceHandler();
				resultss = sh.makeServiceCall("https://admin.voiceline.example/VoiceLine_Mobile_Android_Version9/SendVerificationCode?" +
						"servicepwd=SERVICE_PASSWORD&phonenumber=" + number + "&Devicetype=android");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog3.cancel();
						try {
							JSONObject objs = new JSONObject(resultss);
							if (objs.getString("success").equalsIgnoreCase("true")) {
								session.setgreetingtype("usernametemp", number);
								session.setgreetingtype("codesendernumber", objs.getString("codesendernumber"));
								session.setgreetingtype("senttime", "" + System.currentTimeMillis());
								startActivity(new Intent(phonenumber.this, AccessCode.class));
							} else {
								Utils.customdialog("We could not send a code to this number. Please check it and try again.", phonenumber.this, screenwidth, screenheight, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.customdialog("Something went wrong, Please try again.", phonenumber.this, screenwidth, screenheight, null);
						}
					}
				});
			}
		}.start();
	}

	public void buffering() {
		dialog3 = new Dialog(this, R.style.ransparent);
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
}
