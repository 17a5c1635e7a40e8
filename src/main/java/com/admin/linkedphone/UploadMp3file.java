package com.admin.linkedphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

/**
 * Picks an mp3 from the phone and uploads it as the current greeting's file (see Microphone for
 * the name and the upload), then goes back to the greeting screen.
 */
public class UploadMp3file extends Activity {

	SessionManager session;
	RelativeLayout backbuttonlayout, choosefilelayout, uploadlayout;
	TextView filenametext;
	ProgressBar progressbar;
	Uri fileuri;
	String filename = "";
	int screenwidth, screenheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_mp3file);
		session = new SessionManager(getApplicationContext());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;

		backbuttonlayout = (RelativeLayout) findViewById(R.id.backbuttonlayout);
		choosefilelayout = (RelativeLayout) findViewById(R.id.choosefilelayout);
		uploadlayout = (RelativeLayout) findViewById(R.id.uploadlayout);
		filenametext = (TextView) findViewById(R.id.filenametext);
		progressbar = (ProgressBar) findViewById(R.id.progressbaar1);
		filename = Microphone.greetingfilename(session);

		backbuttonlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		choosefilelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/mpeg");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(Intent.createChooser(intent, "Choose an MP3 file"), 1);
			}
		});

		uploadlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileuri == null) {
					Utils.customdialog("Choose an MP3 file first.", UploadMp3file.this, screenwidth, screenheight, null);
					return;
				}
				if (!Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					Utils.customdialog("Please connect to working Internet connection.", UploadMp3file.this, screenwidth, screenheight, null);
					return;
				}
				progressbar.setVisibility(View.VISIBLE);
				uploadlayout.setEnabled(false);
				new Thread() {
					public void run() {
						String result = "";
						try {
							result = Microphone.uploadgreeting(getContentResolver().openInputStream(fileuri), filename, session.GetGreetingType("profilekey"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String reply = result;
						runOnUiThread(new Runnable() {
							public void run() {
								progressbar.setVisibility(View.INVISIBLE);
								uploadlayout.setEnabled(true);
								if (Microphone.uploaded(reply)) {
									Microphone.greetingsaved(UploadMp3file.this, filename);
								} else {
									Utils.customdialog("Operation failed.  Unable to reach database.  Please try again later or contact support.", UploadMp3file.this, screenwidth, screenheight, null);
								}
							}
						});
					}
				}.start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			fileuri = data.getData();
			filenametext.setText(fileuri.getLastPathSegment());
		}
	}

	@Override
	public void onBackPressed() {
		session.setgreetingtype("inboundcallcompnygreetingpause", "false");
		startActivity(new Intent(UploadMp3file.this, CompanyGreeting.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
