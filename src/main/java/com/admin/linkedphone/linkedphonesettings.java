package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.admin.linkedphone.util.AppDatabaseHelper;

/**
 * Settings, opened by the logo in the home header: the account information, the users (admin only, as in
 * Contacts), the service's web pages shown by WebActivity (whose back returns here), and signing out.
 */
public class linkedphonesettings extends Activity {

	SessionManager session;
	AppDatabaseHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkedphonesettings);
		session = new SessionManager(getApplicationContext());
		helper = new AppDatabaseHelper(getApplicationContext());

		findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.set_account).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(linkedphonesettings.this, AccountInformation.class));
			}
		});
		// Only an admin's footer has the fifth (receptionist) tab; only an admin manages users.
		findViewById(R.id.set_users).setVisibility(session.GetGreetingType("weightsum").equalsIgnoreCase("5") ? View.VISIBLE : View.GONE);
		findViewById(R.id.set_users).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(linkedphonesettings.this, YourUsers.class));
			}
		});
		webpage(R.id.set_terms, "https://vendor.example/terms-of-service/");
		webpage(R.id.set_privacy, "https://vendor.example/privacy-policy/");
		webpage(R.id.set_reasonableuse, "https://vendor.example/reasonable-use-policy/");
		findViewById(R.id.set_signout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				session.logoutUser();
				finish();
			}
		});
	}

	private void webpage(int id, final String url) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				session.setgreetingtype("webview", "linkedphonesettings");
				session.setgreetingtype("weburl", url);
				startActivity(new Intent(linkedphonesettings.this, WebActivity.class));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		session.setgreetingtype("inboundcalllpsettingspause", "true");
	}

	/** After an inbound call interrupted this screen, the caller's contact screen opens (as QuickSettings does). */
	@Override
	protected void onResume() {
		super.onResume();
		if (session.GetGreetingType("inboundcalling").equalsIgnoreCase("true") && session.GetGreetingType("inboundcalllpsettingspause").equalsIgnoreCase("true")) {
			session.setgreetingtype("inboundcalllpsettingspause", "false");
			session.setgreetingtype("selectedcustomernumber", session.GetGreetingType("selectedcustomernumberfrompush"));
			session.setgreetingtype("contactinfopagenotes", "false");
			session.setgreetingtype("noteslistcurrentposition", "0");
			session.setgreetingtype("contacttype", "customer");
			session.setgreetingtype("fromhome", "notes");
			session.setgreetingtype("currenttab", "notes");
			session.setgreetingtype("comingfromhomepage", "true");
			session.setgreetingtype("customerid", helper.getcontactid(session.GetGreetingType("selectedcustomernumberfrompush")));
			startActivity(new Intent(linkedphonesettings.this, Contactinfo.class));
		}
	}
}
