package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Records the current greeting with the microphone, plays the recording back and uploads it as
 * that greeting's file, so the greeting screens download it from the server. The greeting is the
 * one CompanyGreeting names from the session keys. UploadMp3file uploads a picked file the same way.
 */
public class Microphone extends Activity {

	SessionManager session;
	RelativeLayout backbuttonlayout, recordlayout, playlayout, savelayout;
	TextView recordtext, timertext;
	ImageView playorpause;
	ProgressBar progressbar;
	MediaRecorder recorder;
	MediaPlayer mPlayer;
	Handler handler = new Handler();
	int seconds = 0;
	boolean recording = false, play = true;
	/** Greeting name without ".mp3", and the local file the recording is written to. */
	String filename = "", recordpath = "";
	int screenwidth, screenheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microphone);
		session = new SessionManager(getApplicationContext());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;

		backbuttonlayout = (RelativeLayout) findViewById(R.id.backbuttonlayout);
		recordlayout = (RelativeLayout) findViewById(R.id.recordlayout);
		playlayout = (RelativeLayout) findViewById(R.id.playlayout);
		savelayout = (RelativeLayout) findViewById(R.id.savelayout);
		recordtext = (TextView) findViewById(R.id.recordtext);
		timertext = (TextView) findViewById(R.id.timertext);
		playorpause = (ImageView) findViewById(R.id.playorpause);
		progressbar = (ProgressBar) findViewById(R.id.progressbaar1);

		filename = greetingfilename(session);
		recordpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/linkedphone/" + filename + "record.m4a";

		backbuttonlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		recordlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stoprecording();
				} else if (ContextCompat.checkSelfPermission(Microphone.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(Microphone.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
				} else {
					startrecording();
				}
			}
		});

		playlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (play) {
					try {
						mPlayer = new MediaPlayer();
						mPlayer.setDataSource(recordpath);
						mPlayer.prepare();
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								stopMediaplayer();
							}
						});
						mPlayer.start();
						playorpause.setBackgroundResource(R.drawable.pauseicon);
						play = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					stopMediaplayer();
				}
			}
		});

		savelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stoprecording();
				}
				stopMediaplayer();
				if (!Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					Utils.customdialog("Please connect to working Internet connection.", Microphone.this, screenwidth, screenheight, null);
					return;
				}
				progressbar.setVisibility(View.VISIBLE);
				savelayout.setEnabled(false);
				new Thread() {
					public void run() {
						String result = "";
						try {
							result = uploadgreeting(new FileInputStream(recordpath), filename, session.GetGreetingType("profilekey"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String reply = result;
						runOnUiThread(new Runnable() {
							public void run() {
								progressbar.setVisibility(View.INVISIBLE);
								savelayout.setEnabled(true);
								if (uploaded(reply)) {
									new File(recordpath).delete();
									greetingsaved(Microphone.this, filename);
								} else {
									Utils.customdialog("Operation failed.  Unable to reach database.  Please try again later or contact support.", Microphone.this, screenwidth, screenheight, null);
								}
							}
						});
					}
				}.start();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startrecording();
		} else {
			Utils.customdialog("Allow microphone access to record a greeting.", Microphone.this, screenwidth, screenheight, null);
		}
	}

	void startrecording() {
		stopMediaplayer();
		new File(recordpath).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordpath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			Utils.customdialog("Unable to use the microphone.", Microphone.this, screenwidth, screenheight, null);
			return;
		}
		recording = true;
		recordtext.setText("Stop");
		playlayout.setVisibility(View.INVISIBLE);
		savelayout.setVisibility(View.INVISIBLE);
		seconds = 0;
		timertext.setText("00:00");
		handler.postDelayed(tick, 1000);
	}

	/** Counts the recorded seconds on screen, once a second while recording. */
	Runnable tick = new Runnable() {
		public void run() {
			seconds++;
			timertext.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 1000);
		}
	};

	void stoprecording() {
		handler.removeCallbacks(tick);
		recording = false;
		recordtext.setText("Record");
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		playlayout.setVisibility(View.VISIBLE);
		savelayout.setVisibility(View.VISIBLE);
	}

	void stopMediaplayer() {
		playorpause.setBackgroundResource(R.drawable.playicon);
		play = true;
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (recording) {
			stoprecording();
		}
		stopMediaplayer();
		session.setgreetingtype("inboundcallcompnygreetingpause", "false");
		startActivity(new Intent(Microphone.this, CompanyGreeting.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tick);
		if (recorder != null) {
			recorder.release();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	/**
	 * The greeting the session names, as CompanyGreeting builds it: "<menu>greeting" for a menu,
	 * "<menu><option>vmgreeting" for a voicemail or agent option, "<menu><option>greeting" for a
	 * prompt; the menu gets "closed" when its closed hours are selected, and spaces become "-".
	 */
	static String greetingfilename(SessionManager session) {
		String menuname = session.GetGreetingType("selectedmenuname");
		if (session.GetGreetingType(menuname + "openorclose").equalsIgnoreCase("close")) {
			menuname = menuname + "closed";
		}
		String filename = menuname + "greeting";
		String type = session.GetGreetingType("tempoptiontype");
		if (session.GetGreetingType("menuoroption").equalsIgnoreCase("option")) {
			if (type.equalsIgnoreCase("voicemail") || type.equalsIgnoreCase("agent")) {
				filename = menuname + session.GetGreetingType("tempoptionname") + "vmgreeting";
			} else if (type.equalsIgnoreCase("prompt")) {
				filename = menuname + session.GetGreetingType("tempoptionname") + "greeting";
			}
		}
		return filename.replaceAll(" ", "-");
	}

	/**
	 * Sends the audio as the body of a POST to UploadAudioFile, the counterpart of RemoveAudioFile,
	 * which stores it as the greeting's file. Blocks, so it runs off the UI thread; returns the
	 * reply, or "" on failure.
	 */
	static String uploadgreeting(InputStream in, String filename, String profilekey) {
		try {
			URL url = new URL("https://api.voicehost.example/mobile/UploadAudioFile?servicepwd=" + URLEncoder.encode(profilekey, "UTF-8") + "&filename=" + URLEncoder.encode(filename, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = c.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			InputStream reply = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int n; (n = reply.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			reply.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** True when the upload reply is {"success":"true"}. */
	static boolean uploaded(String reply) {
		try {
			return new JSONObject(reply).getString("success").equalsIgnoreCase("true");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * After an upload: drops the local copy of the greeting, so the greeting screen downloads the
	 * new file, and goes back to it as the screen's back does.
	 */
	static void greetingsaved(Activity activity, String filename) {
		new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/linkedphone/" + filename + ".mp3").delete();
		activity.onBackPressed();
	}
}
