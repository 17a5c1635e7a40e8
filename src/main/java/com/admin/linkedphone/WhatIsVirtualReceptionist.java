package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The virtual receptionist's intro page: what a call menu does, the way into setting one up (ConfigureCallMenu) and
 * back to the main screen. It is also where the set-up ends when the calls are routed to every user instead.
 */
public class WhatIsVirtualReceptionist extends Activity {

	RelativeLayout backbuttonlayout, setupcallmenulayout;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_what_is_virtual_receptionist);
		session = new SessionManager(getApplicationContext());

		backbuttonlayout = (RelativeLayout) findViewById(R.id.backbuttonlayout);
		setupcallmenulayout = (RelativeLayout) findViewById(R.id.setupcallmenulayout);

		backbuttonlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setupcallmenulayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WhatIsVirtualReceptionist.this, ConfigureCallMenu.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		session.setgreetingtype("inboundcallpause", "false");
		Intent intent = new Intent(WhatIsVirtualReceptionist.this, MainScreen.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
