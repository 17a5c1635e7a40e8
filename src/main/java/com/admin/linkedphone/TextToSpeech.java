/*
 * Lets the user edit a greeting's text, choose a male or female voice, preview it and then save it
 * for the menu or option chosen earlier, which is read from session keys. A review sends the text
 * under the greeting name plus "temp" to a web service on a worker thread. It then downloads the
 * resulting mp3 into a "linkedphone" folder on external storage and plays it while a one-second
 * timer counts down the clip. A save is accepted only after a review; it calls one of several
 * service endpoints and downloads the final mp3. It then updates the cached menu JSON in the
 * "virtualreceptionistdata" session value and opens the next screen.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between the UI thread and the worker threads started by setttstemp
 * and settts; serviceresult is written on a worker thread and read right after on that same
 * thread.
 */
public class TextToSpeech extends Activity {
	SessionManager session;
	AppDatabaseHelper helper;
	/**
	 * A new Timer is made by startTimer for each playback; it is cancelled by stopMediaplayer or
	 * when the countdown reaches timerStop.
	 */
	private Timer timer;
	/**
	 * A fresh MediaPlayer is created for every playback and released in stopMediaplayer.
	 */
	MediaPlayer mPlayer;
	/**
	 * Set after a successful review to the local temp mp3, so an unchanged text can be replayed
	 * without asking the service again.
	 */
	String path="";
	/**
	 * Remaining whole seconds of the clip; it starts at the duration in seconds and drops by one
	 * each timer tick.
	 */
	private int timerCounter = 0;
	int audioseconds = 0;
	/**
	 * Countdown target compared with timerCounter; every assignment in this class sets it to zero.
	 */
	private int timerStop =0;
	/**
	 * True while idle with the play icon shown, so the next review tap starts audio; false while a
	 * clip plays, so a tap stops it instead.
	 */
	boolean play=true;
	boolean checkreview=false;
	/**
	 * Text last sent for synthesis; the review click compares it, ignoring case, with the current
	 * text to decide whether new audio is needed.
	 */
	String firsttts="";
	String secondtts="";
	String menuname="";
	String serviceresult="";
	/**
	 * Greeting name built once in onCreate with spaces turned into hyphens; it is used both in
	 * service URLs and as the local mp3 file name, with "temp" appended for previews.
	 */
	String filename="";
	/**
	 * Stays true until a review runs; choosing either voice sets it back to true, so a save always
	 * follows a review in the voice now selected.
	 */
	boolean firstreview=true;
	//---------------------------------------------------	
	RelativeLayout backbuttonlayout,reviewlayout,savelayout;
	ScrollView scrollview;
	EditText texttospeech;
	ImageView malevoice_iv,femalevoice_iv,playorpause;
	ProgressBar progressBar;
	RelativeLayout femalevoicelayout,malevoicelayout;
	ImageView maleicon,femaleicon;
	/**
	 * Screen size in pixels, used to size the two buttons and the popup dialog.
	 */
	int screenwidth,screenheight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        session=new SessionManager(getApplicationContext());
		helper= new AppDatabaseHelper(this);
		
		//---------------
		DisplayMetrics metricss = getResources().getDisplayMetrics(); 
		screenwidth = metricss.widthPixels; screenheight = metricss.heightPixels;
		
		
        scrollview=(ScrollView)findViewById(R.id.scrollviewtts);
		progressBar=(ProgressBar)findViewById(R.id.progressbaar1);
		backbuttonlayout=(RelativeLayout)findViewById(R.id.backbuttonlayout);
		reviewlayout=(RelativeLayout)findViewById(R.id.reviewlayout);
		savelayout=(RelativeLayout)findViewById(R.id.savelayout);
		texttospeech=(EditText)findViewById(R.id.texttospeech);
		malevoice_iv=(ImageView)findViewById(R.id.malevoice_iv);
		femalevoice_iv=(ImageView)findViewById(R.id.femalevoice_iv);
		playorpause=(ImageView)findViewById(R.id.playorpause);
		// Keeps the keyboard hidden when the screen opens; touching the text box later switches to
		// resize mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Every opening resets the stored voice to female, so a male choice made on an earlier
		// visit does not carry over into the next synthesis request.
		session.setgreetingtype("selectedovoice", "female");
		// Converts 90 dp to pixels with rounding: at density 2.0, 90 * 2.0 + 0.5 = 180.5, which
		// truncates to 180 px.
		malevoice_iv.getLayoutParams().width=(int) (90 * getResources().getDisplayMetrics().density + 0.5f);
		malevoice_iv.getLayoutParams().height=(int) (90 * getResources().getDisplayMetrics().density + 0.5f);
		
		femalevoice_iv.getLayoutParams().width=(int) (90 * getResources().getDisplayMetrics().density + 0.5f);
		femalevoice_iv.getLayoutParams().height=(int) (90 * getResources().getDisplayMetrics().density + 0.5f);
		
		// Button size comes from screen width: on a 1080 px wide screen the height is 1080 / 10 =
		// 108 px and the width is (int)(1080 / 2.35) = 459 px.
		reviewlayout.getLayoutParams().height=screenwidth/10;
		reviewlayout.getLayoutParams().width=(int) (screenwidth/2.35);
		
		savelayout.getLayoutParams().height=screenwidth/10;
		savelayout.getLayoutParams().width=(int) (screenwidth/2.35);
		
		// When the session value "<menu>openorclose" equals "close", the menu name gets a "closed"
		// suffix, so a closed menu "Main" is handled as "Mainclosed".
		if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
			menuname=session.GetGreetingType("selectedmenuname")+"closed";
		}else{
			menuname=session.GetGreetingType("selectedmenuname");
		}
		
		// In option mode the file name is menu name + option name + "vmgreeting" for voicemail or
		// agent, or + "greeting" for a prompt; any other option type leaves filename empty.
		if(session.GetGreetingType("menuoroption").equalsIgnoreCase("option")){
			// option
			if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("agent")){
				filename=menuname+session.GetGreetingType("tempoptionname")+"vmgreeting";
			}else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
				
				filename=menuname+session.GetGreetingType("tempoptionname")+"greeting";
			}
			// Stored text is used only when it is longer than one character, so an empty or
			// one-character value falls through to a default message.
			if(loadingvoicemailtts("option", session.GetGreetingType("tempoptiondtmf")).length()>1){
				
				texttospeech.setText(loadingvoicemailtts("option", session.GetGreetingType("tempoptiondtmf")));	
			}else{
				if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
					// A new prompt option starts with a placeholder sentence placed as actual
					// text, not as a hint.
					texttospeech.setText("Type your message here.");
					
				}else{
					// The default voicemail wording differs for closed and open menus and includes
					// the company name.
					if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
						texttospeech.setText("Thanks for calling "+session.getcompanyname()+". We are currently closed. Please leave a message and we will return your call as soon as possible.");

					}else{
						texttospeech.setText("Thanks for calling "+session.getcompanyname()+". No one is available to take your  call. Please leave a message and we will return your call as soon as possible.");
					}

				}
				
			}
			
		}else{
			// menu
			if(loadingvoicemailtts("menu", session.GetGreetingType("tempoptiondtmf")).length()>1){
				// A stored menu text equal to "thanks for calling." (ignoring case) is replaced by
				// the fuller default that includes the company name.
				if(loadingvoicemailtts("menu", session.GetGreetingType("tempoptiondtmf")).equalsIgnoreCase("thanks for calling.")){
					texttospeech.setText("Thank you for calling "+session.getcompanyname()+". Please hold while we connect your call.");
				}else{
					texttospeech.setText(loadingvoicemailtts("menu", session.GetGreetingType("tempoptiondtmf")));
				}
			}else{
				texttospeech.setText("Thank you for calling "+session.getcompanyname()+". Please hold while we connect your call.");
			}
			// Menu greetings are named menu name + "greeting", for example "Mainclosed" +
			// "greeting" = "Maincloseddgreeting" minus the typo, that is "Mainclosedgreeting".
			filename=menuname+"greeting";
		}
		// Hyphens replace spaces because the name is placed in URLs and file names: "Main Menu"
		// gives "Main-Menugreeting".
		filename=filename.replaceAll(" ", "-");
		
		backbuttonlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Switches to resize mode and scrolls to the bottom so the text box stays visible above
		// the keyboard; returning false lets the EditText still take focus and move the cursor.
		texttospeech.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			    moveScrollviewUp();
				return false;
			}
		});
		
		malevoice_iv.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// From API 21 the drawable is loaded with the activity theme; older versions use
				// the deprecated single-argument form.
				if (Build.VERSION.SDK_INT >= 21) {
					malevoice_iv.setBackground(getResources().getDrawable(R.drawable.malevoiceactive, getTheme()));
				} else{
					malevoice_iv.setBackground(getResources().getDrawable(R.drawable.malevoiceactive));
				}
				if (Build.VERSION.SDK_INT >= 21) {
					femalevoice_iv.setBackground(getResources().getDrawable(R.drawable.femailvoiceinactive, getTheme()));
				} else{
					femalevoice_iv.setBackground(getResources().getDrawable(R.drawable.femailvoiceinactive));
				}
				// Playback stops and firstreview is set so that audio made with the previous voice
				// cannot be saved without a new review.
				stopMediaplayer();
				firstreview=true;
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// The choice is kept in the session and sent as the voicetype parameter by
				// setttstemp.
				session.setgreetingtype("selectedovoice", "male");
				
			}
		});
		
		femalevoice_iv.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Mirrors the male handler: stop audio, swap the active and inactive images,
				// require a new review and store "female".
				stopMediaplayer();
				if (Build.VERSION.SDK_INT >= 21) {
					femalevoice_iv.setBackground(getResources().getDrawable(R.drawable.femalevoiceactie, getTheme()));
				} else{
					femalevoice_iv.setBackground(getResources().getDrawable(R.drawable.femalevoiceactie));
				}
				if (Build.VERSION.SDK_INT >= 21) {
					malevoice_iv.setBackground(getResources().getDrawable(R.drawable.malevoiceinactive, getTheme()));
				} else{
					malevoice_iv.setBackground(getResources().getDrawable(R.drawable.malevoiceinactive));
				}
				firstreview=true;
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				session.setgreetingtype("selectedovoice", "female");
				
			}
		});
		// Changes only the pressed background; returning false lets the click listener below still
		// receive the tap.
		savelayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
				}
				return false;
			}
		});
		// Save runs only with a connection and non-empty text, and only after at least one review;
		// otherwise the user sees a dialog or toast.
		savelayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					stopMediaplayer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (Utility.isOnline(connectivityManager)) {
					if(texttospeech.getText().toString().length()>0){
						// firstreview becomes false only through the review click or settts, and
						// either voice button sets it back to true.
						if (firstreview) {
							customdialog("Please review your message at least once before proceeding.");
						} else {
							settts();
						}
					}else{
						Toast.makeText(TextToSpeech.this, "Please type some message.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TextToSpeech.this,
							"Please connect to working Internet connection", Toast.LENGTH_SHORT)
							.show();
				}
				
			
			}
			});
		// Same pressed-state handling as the save button, with green backgrounds.
		reviewlayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					reviewlayout.setBackground(getResources().getDrawable(R.drawable.bordercoder_green_light));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					reviewlayout.setBackground(getResources().getDrawable(R.drawable.bordercoder_green));
				}
				return false;
			}
		});
		reviewlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Review tap: stop audio if it is playing; otherwise create new audio when this is
				// the first review or the text changed, or replay the existing file.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				
				if(texttospeech.getText().toString().length()>0){
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					 if (Utility.isOnline(connectivityManager)) {	
						
						// When play is false a clip is running, so the tap goes to the else branch
						// and stops it.
						if(play){
								if(firstreview){
									firstreview=false;
									firsttts=texttospeech.getText().toString();
									setttstemp();									
								}else{
									
									// The comparison ignores case, so a change only in letter case
									// replays the earlier audio instead of creating new audio.
									if(!texttospeech.getText().toString().equalsIgnoreCase(firsttts)){
										 firsttts=texttospeech.getText().toString();
										 setttstemp();
									}else{
										// Already inside the play branch, so this check holds and
										// the local file at path is replayed.
										if(play){
											 playorpause.setBackgroundResource(R.drawable.pauseicon);
											 play=false;
											 try {
												mPlayer = new MediaPlayer();
												Uri myUri1 = Uri.parse(path);
												mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
												mPlayer.setDataSource(getApplicationContext(), myUri1);
												mPlayer.prepare();
												// Integer division truncates the duration: 4700 ms
												// gives 4 seconds. The timer starts just before
												// playback begins.
												int seconds = mPlayer.getDuration() / 1000;
												timerCounter = seconds;
												audioseconds = seconds;
												startTimer();
												mPlayer.start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}else{
											stopMediaplayer();
										}
									}
								}
							
						}else{
							stopMediaplayer();
						}
						 
					 }else {
							Toast.makeText(TextToSpeech.this,
									"Please connect to working Internet connection", Toast.LENGTH_SHORT)
									.show();
						}
				}else{
					// An empty message gets the same empty-text message as save.
					texttospeech.setHint("Type your message here.");
					Toast.makeText(TextToSpeech.this,
							"Please type some message.", Toast.LENGTH_SHORT)
							.show();
				}
			}
			
		});
		
    }
    /**
     * Always resets the icon and the play flag first, so the UI returns to idle even if stopping
     * the player throws. The exception is caught and printed. It is called before every new
     * review, on voice changes, on save and on back.
     */
    void stopMediaplayer(){
   	 playorpause.setBackgroundResource(R.drawable.playicon);
   	 play=true;
   	 checkreview=true;
   	try{
   		if (mPlayer != null || mPlayer.isPlaying() || mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				timer.cancel();
				// The countdown is reset so a later startTimer begins cleanly.
				timerCounter = 0;
				timerStop = 0;
			} else {
				Log.d("", "Unable to stop audio...");
			}
   	}catch(Exception e){
   		e.printStackTrace();
   	}
   
	}
	// counts the remaining seconds down and restores the play icon when playback ends
	private void startTimer() {
		// The task runs at once and then every second, and posts its work to the UI thread so
		// counters and icons change only there. For a 3-second clip, ticks at 0, 1 and 2 s take
		// the counter 3→2→1→0, and the tick at 3 s matches zero, cancels the timer and shows the
		// play icon. It changes only the icon and the flag, not the MediaPlayer.
		timerStop = 0;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(timerCounter == timerStop ){
							timer.cancel();
							playorpause.setBackgroundResource(R.drawable.playicon);
							play=true;
							timerCounter = 0;
							timerStop = 0;
						}else{
							timerCounter--;
						}
					}
				});
			}
		}, 0, 1000);
	}
	/**
	 * Shows the progress bar and disables text, voice and button input while a worker thread talks
	 * to the service; setvisibletrue undoes each change.
	 */
	void setvisiblegone(){
		progressBar.setVisibility(View.VISIBLE);
		texttospeech.setEnabled(false);
		malevoice_iv.setEnabled(false);
		femalevoice_iv.setEnabled(false);
		savelayout.setEnabled(false);
		reviewlayout.setEnabled(false);
	}
	void setvisibletrue(){
		progressBar.setVisibility(View.INVISIBLE);
		texttospeech.setEnabled(true);
		malevoice_iv.setEnabled(true);
		femalevoice_iv.setEnabled(true);
		savelayout.setEnabled(true);
		reviewlayout.setEnabled(true);
	}
	/**
	 * Creates preview audio: the service synthesizes the current text under filename + "temp", the
	 * mp3 is downloaded and played at once.
	 */
	void setttstemp(){
		setvisiblegone();
		
		// Recomputes menuname with the same closed-suffix rule used in onCreate.
		menuname=session.GetGreetingType("selectedmenuname");
		if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
			menuname=session.GetGreetingType("selectedmenuname")+"closed";
			
		}
		
		// Network work runs on a separate thread because Android throws
		// NetworkOnMainThreadException for HTTP on the main thread.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				 ServiceHandler sh = new ServiceHandler();
					try {
						// Sends the profile key, the temp greeting name, the text, the chosen
						// voice and the company name, each URL-encoded by encodeParam.
						String surl="https://ivr-admin.example/Mobile_Android_Version9/UploadGreeting?servicepwd="+
								encodeParam(session.GetGreetingType("profilekey"))+"&greetingname="+encodeParam(filename+
								"temp")+"&texttospeech="+encodeParam(texttospeech.getText().toString())+
								"&voicetype="+encodeParam(session.GetGreetingType("selectedovoice"))+
								"&companyname="+encodeParam(session.getcompanyname());
						serviceresult = sh.makeServiceCall(surl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success is judged by the substring "true" anywhere in the response body.
					if (serviceresult.contains("true")) {
						try {
							// Downloads "<filename>temp.mp3" into the linkedphone folder on
							// external storage, creating the folder if needed and copying in
							// 1024-byte chunks.
							URL u = new URL("https://ivr-admin.example/IvrTRANSCRIPTIONS/"+filename+"temp"+".mp3");
							HttpURLConnection c = (HttpURLConnection) u.openConnection();
							c.setRequestMethod("GET");
							c.setDoOutput(false);
							c.connect();
							String PATH = Environment.getExternalStorageDirectory() +"/linkedphone";
							File file = new File(PATH);
							file.mkdirs();
							File outputFile = new File(file, filename+"temp"+".mp3");
							FileOutputStream fos = new FileOutputStream(outputFile);
							InputStream is = c.getInputStream();
							byte[] buffer = new byte[1024];
							int len1 = 0;
							while ((len1 = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len1);
							}
							fos.close();
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
							// A failed download deletes any partial file; playback is still
							// attempted below, and its failure is caught there.
							new File(Environment.getExternalStorageDirectory() +"/linkedphone", filename+"temp"+".mp3").delete();
						}
						// Playback must start on the UI thread; path is stored so that an
						// unchanged text is later replayed from this file.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setvisibletrue();
								
								 playorpause.setBackgroundResource(R.drawable.pauseicon);
								 play=false;
								 try {
									 	path = Environment.getExternalStorageDirectory().getAbsolutePath()
												+ "/linkedphone/"+filename+"temp"+".mp3";
										mPlayer = new MediaPlayer();
										Uri myUri1 = Uri.parse(path);
										mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
										mPlayer.setDataSource(getApplicationContext(), myUri1);
										mPlayer.prepare();
										int seconds = mPlayer.getDuration() / 1000;
										timerCounter = seconds;
										audioseconds = seconds;
										startTimer();
										mPlayer.start();
									} catch (Exception e) {
										// If the file cannot be played, the controls are enabled
										// again so the user can retry.
										setvisibletrue();
										progressBar.setVisibility(View.INVISIBLE);
										e.printStackTrace();
									}
							}
						});
					} else {
						// When the service does not report "true", the controls are only
						// re-enabled and no message is shown.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setvisibletrue();
							}
						});
					}
				}
			
		});
		thread.start();
	}
	
	/**
	 * String.valueOf turns null into the text "null" before encoding. UTF-8 form encoding turns "A
	 * B&C" into "A+B%26C".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	/**
	 * Posting the scroll waits until the pending layout pass, such as the keyboard resize, is
	 * done, so the scroll reaches the true bottom.
	 */
	void moveScrollviewUp(){
		scrollview.post(new Runnable() {
		       @Override
		       public void run() {
		           scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		           }
		   });
	}
	/**
	 * Saves the greeting: calls the endpoint that matches menu or option mode, downloads the final
	 * mp3, updates the cached JSON and moves on to the next screen.
	 */
	void settts(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setvisiblegone();
		if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
			menuname=session.GetGreetingType("selectedmenuname")+"closed";
			
		}
		// Marks the text as reviewed so a later save is not blocked by the review dialog.
		firstreview=false;
		
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				 ServiceHandler sh = new ServiceHandler();
					try {
						// Option prompts go to NewGreetingOption, other option types (voicemail,
						// agent, transfer) go to UpdateVoicemailTTS, and menus go to NewGreeting.
						if(session.GetGreetingType("menuoroption").equalsIgnoreCase("option")){
							if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
								// The flag is cleared before the check, so the DeleteOption2 call
								// with dtmf "N" runs at most once per arrival from the advanced
								// screen. Its result is overwritten by the next call.
								if(session.GetGreetingType("comingfrom_advanced").equalsIgnoreCase("advanced")){
									session.setgreetingtype("comingfrom_advanced", "false");
									if(Getdata()){
										String surl="https://ivr-admin.example/Mobile_Android_Version9/DeleteOption2?servicepwd="+
												encodeParam(session.GetGreetingType("profilekey"))+
												"&dtmf=N"+
												"&menuname="+encodeParam(menuname);
										serviceresult = sh.makeServiceCall(surl);
									}
									
								}
							// prompt	
								String surl="https://ivr-admin.example/Mobile_Android_Version9/NewGreetingOption?servicepwd="+
										encodeParam(session.GetGreetingType("profilekey"))+
										"&prompttype="+
										"&accountname="+encodeParam(session.getcompanyname())+
										"&menuname="+encodeParam(menuname)+
										"&bargein=false&virtualnumber="+encodeParam(session.GetGreetingType("selectedvirtualnumber"))+
										"&texttospeech="+encodeParam(texttospeech.getText().toString())+
										"&greetingname="+encodeParam(filename)+
										"&dtmf="+encodeParam(session.GetGreetingType("tempoptiondtmf"))+
										"&optionname="+encodeParam(session.GetGreetingType("tempoptionname"))+
										"&type="+encodeParam(session.GetGreetingType("tempoptiontype"));
								serviceresult = sh.makeServiceCall(surl);
								
							}else{//voicemail and agent and company transfer
								// Voicemail, agent and company-transfer options update only their
								// text, keyed by option name and menu name.
								String surl="https://ivr-admin.example/Mobile_Android_Version9/UpdateVoicemailTTS?servicepwd="+
										encodeParam(session.GetGreetingType("profilekey"))+
										"&optionname="+encodeParam(session.GetGreetingType("tempoptionname"))+
										"&menuname="+encodeParam(menuname)+
										"&prompttype="+
										"&texttospeech="+encodeParam(texttospeech.getText().toString())+
										"&companyname="+encodeParam(session.getcompanyname());
								
								serviceresult = sh.makeServiceCall(surl);
							}
						}else{
							// menu
							String surl="https://ivr-admin.example/Mobile_Android_Version9/NewGreeting?servicepwd="+
									encodeParam(session.GetGreetingType("profilekey"))+
									"&prompttype="+
									"&accountname="+encodeParam(session.getcompanyname())+
									"&menuname="+encodeParam(menuname)+
									"&bargein=false&virtualnumber="+encodeParam(session.GetGreetingType("selectedvirtualnumber"))+
									"&texttospeech="+encodeParam(texttospeech.getText().toString())+
									"&greetings="+encodeParam(filename);
							serviceresult = sh.makeServiceCall(surl);	
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// On success the final "<filename>.mp3" is downloaded the same way as the
					// preview; a failed download deletes the partial file.
					if (serviceresult.contains("true")) {
						try {
							URL u = new URL("https://ivr-admin.example/IvrTRANSCRIPTIONS/"+filename+".mp3");
							HttpURLConnection c = (HttpURLConnection) u.openConnection();
							c.setRequestMethod("GET");
							c.setDoOutput(false);
							c.connect();
							String PATH = Environment.getExternalStorageDirectory() +"/linkedphone";
							File file = new File(PATH);
							file.mkdirs();
							File outputFile = new File(file, filename+".mp3");
							FileOutputStream fos = new FileOutputStream(outputFile);
							InputStream is = c.getInputStream();
							byte[] buffer = new byte[1024];
							int len1 = 0;
							while ((len1 = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len1);
							}
							fos.close();
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
							new File(Environment.getExternalStorageDirectory() +"/linkedphone", filename+".mp3").delete();
						}
						// Back on the UI thread: flag the data for reload, reset greetingpage from
						// "optionname" to "home", delete the preview file, then update JSON and
						// navigate.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setvisibletrue();
								try{
									session.setgreetingtype("loadfromserver", "true");
									if(session.GetGreetingType("greetingpage").equalsIgnoreCase("optionname")){
										session.setgreetingtype("greetingpage", "home");	
									}
									 // delete temp file
									 try{  	 
											File fdelete = new File(Environment.getExternalStorageDirectory() +"/linkedphone"+"/"+filename+"temp"+".mp3");
											if (fdelete.exists()) {
													fdelete.delete();
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									// In the options wizard the option is inserted or updated in
									// the cached JSON, and the next screen depends on the option
									// type; any type other than voicemail, agent or prompt is
									// treated as a company transfer and clears three flags first.
									if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")){
										
										addoptiontojson(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), session.GetGreetingType("tempoptiontype"), session.GetGreetingType("tempoptionname"), texttospeech.getText().toString());
										if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail")){
											Intent inttovm=new Intent(TextToSpeech.this,OptionVoicemail.class);
											startActivity(inttovm);
										}else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("agent")){
											Intent inttoagent=new Intent(TextToSpeech.this,OptionAgents2.class);
											startActivity(inttoagent);
										}else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
											Intent inttooptionswizard=new Intent(TextToSpeech.this,OptionsWizard.class);
											startActivity(inttooptionswizard);
										}else{
											// company transfer
											session.setgreetingtype("optionswizard", "false");
											session.setgreetingtype("companydirectory", "false");
											session.setgreetingtype("inboundcallcmpnydirectorypause", "false");
											Intent inttodirectory=new Intent(TextToSpeech.this,CompanyDirectory.class);
											startActivity(inttodirectory);
										}

										TextToSpeech.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
										
									}else{
										
										// Outside the wizard only prompts are added to the JSON,
										// and setvoicemailtts then stores the text on the matching
										// menu or option.
										if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
												// prompt
												addoptiontojson(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), session.GetGreetingType("tempoptiontype"), session.GetGreetingType("tempoptionname"), texttospeech.getText().toString());

										}
										setvoicemailtts(session.GetGreetingType("menuoroption"), session.GetGreetingType("tempoptiondtmf"),texttospeech.getText().toString());
										// Because && binds tighter than ||, CompanyGreeting opens
										// when greetingpage is "home" with greetingpagevoicemail
										// "true", or whenever the type is prompt. For a voicemail
										// type with greetingpage "voicemail", OptionVoicemail
										// opens; if no branch matches, nothing opens.
										if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("agent")) {
											
											if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home") && session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
												Intent inttomenu=new Intent(TextToSpeech.this,CompanyGreeting.class);
												startActivity(inttomenu);
											}else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("agent")){
											 	Intent inttoagent=new Intent(TextToSpeech.this,OptionAgents2.class);
												startActivity(inttoagent);
											}else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("voicemail")){
												Intent inttoagent=new Intent(TextToSpeech.this,OptionVoicemail.class);
												startActivity(inttoagent);
											}
											
										}else{// company transfer
											// Any tempoptiontype other than prompt, voicemail or
											// agent clears inboundcallpause and returns to
											// MainScreen.
											session.setgreetingtype("inboundcallpause", "false");
											Intent inttomainscreen=new Intent(TextToSpeech.this,MainScreen.class);
											startActivity(inttomainscreen);
										}
										TextToSpeech.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
									}
									
								}catch(Exception e){
									setvisibletrue();
									progressBar.setVisibility(View.INVISIBLE);
									e.printStackTrace();
								}
							}
						});
						
						
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setvisibletrue();
							}
						});
					
					}
				}
			
		});
		thread.start();
	}
	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * directory that is not empty.
	 */
	void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    fileOrDirectory.delete();

	}
	@Override
	public void onBackPressed() {
		try {
			stopMediaplayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		session.setgreetingtype("inboundcallcompnygreetingpause", "false");
		Intent inttocompanygreeting=new Intent(TextToSpeech.this,CompanyGreeting.class);
		startActivity(inttocompanygreeting);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	 //custom alert *********************************
    public void customdialog(String text){
   	Typeface.createFromAsset(getAssets(),"helveticaneue-regular-webfont.ttf");
		Typeface.createFromAsset(getAssets(),"HelveticaNeue Medium.ttf");

   	// The popup is sized to the full screen in pixels and closes only through its OK area.
   	final Dialog dialog = new Dialog(this,R.style.ransparent);
 		dialog.setContentView(R.layout.customwhiteralert);
 		
 		dialog.getWindow().setLayout(screenwidth, screenheight);
 		
 		 RelativeLayout popoklayout=(RelativeLayout)dialog.findViewById(R.id.popoklayout);
 		 TextView popuptext=(TextView)dialog.findViewById(R.id.popuptext);
           popuptext.setText(text);
 		
 		dialog.show();
 		popoklayout.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				dialog.cancel();
 			}
 		});
    }
    /**
     * Parses {"menus":[{"menuname", "menuoptions":[...]}]} and finds the first menu whose trimmed
     * name matches, ignoring case and adding the closed suffix. A prompt with the same dtmf is
     * removed and a new object is appended at the end; other types only get a new
     * transcriptiontext. Without a match a new option is appended. The JSON is written back to the
     * session, and the return value is always "".
     */
    public String addoptiontojson(String json,String menuname,String dtmf,String type,String optionname,String transcription){
    	
    	String parsed="";
		try {
		
			JSONObject object =new JSONObject(json);
			JSONArray arr=object.getJSONArray("menus");
			// The menuname parameter hides the field of the same name, so the closed suffix
			// changes only this local copy.
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
				menuname=menuname+"closed";	
			}
		if(arr.length()>0){
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj=arr.getJSONObject(i);
				String menun=obj.getString("menuname");
				
				if(menun.trim().equalsIgnoreCase(menuname)){
				// contain menu
					// check option if exits
					JSONObject menuoptionobject=arr.getJSONObject(i);
					if(menuoptionobject.has("menuoptions")){
						JSONArray menuoptionarray=menuoptionobject.getJSONArray("menuoptions");
						if(menuoptionarray.length()>0){
							boolean isnew=true;
							for (int j = 0; j < menuoptionarray.length(); j++) {
								JSONObject subobject=menuoptionarray.getJSONObject(j);
								String menuoptiondtmf=subobject.getString("optiondtmf");
								if(menuoptiondtmf.trim().equalsIgnoreCase(dtmf)){
							
									if(type.equalsIgnoreCase("prompt")){
										menuoptionarray.remove(j);
										JSONObject ob=new JSONObject();
										ob.put("menuoptionid", "");
										ob.put("optiondtmf", dtmf);
										ob.put("optiontype", type);
										ob.put("optionprompt", "");
										ob.put("optionmenuname", optionname);
										ob.put("transcriptiontext", transcription);
										menuoptionarray.put(ob);
									}else{
										subobject.put("transcriptiontext", transcription);
									}
									isnew=false;
									
								}
									
							}
							if(isnew){
								// add new
								JSONObject ob=new JSONObject();
								ob.put("menuoptionid", "");
								ob.put("optiondtmf", dtmf);
								ob.put("optiontype", type);
								ob.put("optionprompt", "");
								ob.put("optionmenuname", optionname);
								ob.put("transcriptiontext", transcription);
								menuoptionarray.put(ob);
							}
							
						}else{
							// add new
							JSONObject ob=new JSONObject();
							ob.put("menuoptionid", "");
							ob.put("optiondtmf", dtmf);
							ob.put("optiontype", type);
							ob.put("optionprompt", "");
							ob.put("optionmenuname", optionname);
							ob.put("transcriptiontext", transcription);
							menuoptionarray.put(ob);
						}
					}else{// menu option not exist
						
		            	JSONArray eventsarray = new JSONArray();
						JSONObject ob=new JSONObject();
						ob.put("menuoptionid", "");
						ob.put("optiondtmf", dtmf);
						ob.put("optiontype", type);
						ob.put("optionprompt", "");
						ob.put("optionmenuname", optionname);
						ob.put("transcriptiontext", transcription);
						eventsarray.put(ob);
						menuoptionobject.put("menuoptions", eventsarray);
						
					}
					// Only the first matching menu is changed; if none matches, the JSON is saved
					// unchanged, and a parse failure saves nothing.
					break;
				}
			}
		}
		session.setgreetingtype("virtualreceptionistdata", object.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsed;
    }
    /**
     * Returns the menu's transcriptiontext, or for an option the text of the last option whose
     * dtmf matches, because the inner loop does not stop at the first match. Missing data or a
     * parse failure gives "", which onCreate treats as "no stored text".
     */
    public String loadingvoicemailtts(String menuoroption,String dtmf){
    	String parsed="";
    			String menuname=session.GetGreetingType("selectedmenuname");
    			String virtualreceptionistjson=session.GetGreetingType("virtualreceptionistdata");
    			try {
    				JSONObject object =new JSONObject(virtualreceptionistjson);
    				JSONArray arr=object.getJSONArray("menus");
    				if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
    					menuname=menuname+"closed";	
    				}
    			if(arr.length()>0){
    				
    				for (int i = 0; i < arr.length(); i++) {
    					JSONObject obj=arr.getJSONObject(i);
    					String menun=obj.getString("menuname");
    					
    					if(menun.trim().equalsIgnoreCase(menuname)){
    					// contain menu
    						if(menuoroption.equalsIgnoreCase("menu")){// get menu tts
    							if(obj.has("transcriptiontext")){
    								parsed=obj.getString("transcriptiontext");
    							}
    							
    						}else{// get option tts
    							JSONObject menuoptionobject=arr.getJSONObject(i);
    							if(menuoptionobject.has("menuoptions")){
    								JSONArray menuoptionarray=menuoptionobject.getJSONArray("menuoptions");
    								if(menuoptionarray.length()>0){
    									
    									for (int j = 0; j < menuoptionarray.length(); j++) {
    										JSONObject subobject=menuoptionarray.getJSONObject(j);
    										String menuoptiondtmf=subobject.getString("optiondtmf");
    										if(menuoptiondtmf.trim().equalsIgnoreCase(dtmf)){
    											if(subobject.has("transcriptiontext")){
    												parsed=subobject.getString("transcriptiontext");
    											}
    										}
    											
    									}
    									
    									
    								}
    							}
    						}
    						break;
    					}
    				}
    			}

    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			return parsed;
    }
    
    /**
     * Writes tts onto the matching menu, or onto every option of that menu whose dtmf matches; no
     * option is created when none matches. The whole JSON is then saved back to the session.
     */
    public void setvoicemailtts(String menuoroption,String dtmf,String tts){
    	String menuname=session.GetGreetingType("selectedmenuname");
    	String virtualreceptionistjson=session.GetGreetingType("virtualreceptionistdata");
		try {
			JSONObject object =new JSONObject(virtualreceptionistjson);
			JSONArray arr=object.getJSONArray("menus");
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
				menuname=menuname+"closed";	
			}
		if(arr.length()>0){
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj=arr.getJSONObject(i);
				String menun=obj.getString("menuname");
				
				if(menun.trim().equalsIgnoreCase(menuname)){
				// contain menu
					if(menuoroption.equalsIgnoreCase("menu")){// set menu tts
						obj.put("transcriptiontext", tts);		
					}else{// set option tts
						JSONObject menuoptionobject=arr.getJSONObject(i);
						if(menuoptionobject.has("menuoptions")){
							JSONArray menuoptionarray=menuoptionobject.getJSONArray("menuoptions");
							if(menuoptionarray.length()>0){
								
								for (int j = 0; j < menuoptionarray.length(); j++) {
									JSONObject subobject=menuoptionarray.getJSONObject(j);
									String menuoptiondtmf=subobject.getString("optiondtmf");
									if(menuoptiondtmf.trim().equalsIgnoreCase(dtmf)){
										subobject.put("transcriptiontext", tts);		
									}
										
								}
								
								
							}
						}
					}
					break;
				}
			}
		}
		session.setgreetingtype("virtualreceptionistdata", object.toString());

			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns true only when the matched menu has exactly one option, with dtmf "n" (ignoring
     * case) and a type other than "Prompt". For example, a single option {optiondtmf "N",
     * optiontype "voicemail"} gives true, while a second option or a prompt type gives false.
     */
    public boolean Getdata(){
    	
    	String virtualreceptionistjson=session.GetGreetingType("virtualreceptionistdata");
		try {
			JSONObject object =new JSONObject(virtualreceptionistjson);
			JSONArray arr=object.getJSONArray("menus");
			String menunamee=session.GetGreetingType("selectedmenuname");
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
				menunamee=menunamee+"closed";	
			}
		if(arr.length()>0){
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj=arr.getJSONObject(i);
				String menun=obj.getString("menuname");
				
				if(menun.trim().equalsIgnoreCase(menunamee)){
				// contain menu
					JSONObject menuoptionobject=arr.getJSONObject(i);
					if(menuoptionobject.has("menuoptions")){
						
							JSONArray menuoptionarray=menuoptionobject.getJSONArray("menuoptions");
						if(menuoptionarray.length()>0){
							
							for (int j = 0; j < menuoptionarray.length(); j++) {
								JSONObject subobject=menuoptionarray.getJSONObject(j);
								String menuoptiondtmf=subobject.getString("optiondtmf");
								String menuoptionstype=subobject.getString("optiontype");
								if(menuoptionarray.length()==1 && menuoptiondtmf.trim().equalsIgnoreCase("n") && !menuoptionstype.trim().equalsIgnoreCase("Prompt")){
									// call advanced option
									return true;
								}
									
							}
							
							
						}
					}
					
					break;
				}
			}
		}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// A missing menu, missing options or unreadable JSON all end here with false, so the
    	// DeleteOption2 call is skipped.
    	return false;  
    	
    }
    
}
