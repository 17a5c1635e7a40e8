/*
 * Shows and manages the recorded greeting for the menu or option chosen on earlier screens. It
 * builds a file name from SessionManager string keys and starts LoadAlbums to fetch the matching
 * mp3 from a remote host into the linkedphone folder on external storage. When that file exists,
 * it stores its path and reveals the footer with a play/pause control. Playback uses a MediaPlayer
 * plus a one-second Timer that counts the duration down and resets the button. For home voicemail
 * greetings, open/closed buttons switch the name between plain and "closed" variants and download
 * again. The listeners, the task and the timer share the fields filename, path, play and timer.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class Greetings extends Activity {
	SessionManager session;
	RelativeLayout backbuttonlayout,playgreetinglayout,openclosedbtnsview;
	ImageView playorpause,openbtnview,closedbtnview;
	TextView titleview,subheadertextview;
	RelativeLayout reviewlayout;
	LinearLayout ttslayout,microphonelayout,uploadfilelayout;
	/**
	 * Most recent download task; onDestroy cancels it.
	 */
	LoadAlbums loadalbums;
	MediaPlayer mPlayer;
	/**
	 * Local mp3 path; it is set only after the file is confirmed to exist, and playback parses it
	 * as a Uri.
	 */
	String path = "";
	private Timer timer;
	/**
	 * Seconds left in the current playback; startTimer lowers it once per tick until it reaches
	 * elapsedSeconds.
	 */
	private int timerCounter = 0;
	int audioseconds = 0;
	private int elapsedSeconds = 0;
	/**
	 * Base name of the greeting without ".mp3", lowercased with spaces turned to hyphens;
	 * LoadAlbums and the toggle listeners read it to build both the local path and the remote
	 * address.
	 */
	String filename ="";
	String menuname = "";
	/**
	 * play is true when the next tap on the review button should start playback rather than stop
	 * it.
	 */
	boolean play = true,opencloseflag=true;
	LinearLayout footer;
	AppDatabaseHelper helper;
	 ImageView microphone_iv,tts_iv;
	 
	 int screenwidth,screenheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greetings);
		// Raw pixel sizes let the review button and footer scale with the screen, e.g. a
		// 1080-pixel width gives a review button 108 high and 540 wide.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenwidth = displayMetrics.widthPixels;
		screenheight = displayMetrics.heightPixels;
		session = new SessionManager(getApplicationContext());
		helper = new AppDatabaseHelper(this);
		backbuttonlayout=(RelativeLayout)findViewById(R.id.backbuttonlayout); 		
		playgreetinglayout=(RelativeLayout)findViewById(R.id.playgreetinglayout);
		playgreetinglayout.setVisibility(View.GONE);
		reviewlayout=(RelativeLayout)findViewById(R.id.reviewlayout);
		footer = (LinearLayout)findViewById(R.id.footer);
		footer.setVisibility(View.INVISIBLE);
		reviewlayout.getLayoutParams().height=screenwidth/10;
		reviewlayout.getLayoutParams().width=screenwidth/2;
		// For a 1920-pixel height the footer becomes 153 pixels high after the int cast truncates
		// 153.6.
		footer.getLayoutParams().height=(int)(screenheight/12.5);
		ttslayout=(LinearLayout)findViewById(R.id.ttslayout);
		microphonelayout=(LinearLayout)findViewById(R.id.microphonelayout);
		uploadfilelayout=(LinearLayout)findViewById(R.id.uploadfilelayout);
		titleview=(TextView)findViewById(R.id.titleview);
		subheadertextview=(TextView)findViewById(R.id.subheadertextview);
		microphone_iv=(ImageView)findViewById(R.id.microphone_iv);
		tts_iv=(ImageView)findViewById(R.id.tts_iv); 
		playorpause=(ImageView)findViewById(R.id.playorpause);
		openclosedbtnsview=(RelativeLayout)findViewById(R.id.openclosebtnsview);
		openbtnview=(ImageView)findViewById(R.id.openbtnview);
		closedbtnview=(ImageView)findViewById(R.id.closedbtnview);
		 // Converts 80 dp to pixels, with the added 0.5 rounding the cast, e.g. density 3.0 gives
		 // 240.5, which becomes 240.
		 microphone_iv.getLayoutParams().width= (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		   microphone_iv.getLayoutParams().height= (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		   tts_iv.getLayoutParams().width= (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
			 tts_iv.getLayoutParams().height= (int) (80 * getResources().getDisplayMetrics().density + 0.5f);   
		   openclosedbtnsview.getLayoutParams().height= (int) (150 * getResources().getDisplayMetrics().density + 0.5f);
		   openbtnview.getLayoutParams().height=(int) (65 * getResources().getDisplayMetrics().density + 0.5f);
		   openbtnview.getLayoutParams().width=(int) (65 * getResources().getDisplayMetrics().density + 0.5f);
		   closedbtnview.getLayoutParams().height=(int) (65 * getResources().getDisplayMetrics().density + 0.5f);
		   closedbtnview.getLayoutParams().width=(int) (65 * getResources().getDisplayMetrics().density + 0.5f);
		   playgreetinglayout.getLayoutParams().height=(int) (45 * getResources().getDisplayMetrics().density + 0.5f);
		   playgreetinglayout.getLayoutParams().width=(int) (220 * getResources().getDisplayMetrics().density + 0.5f);
		   // These screen-relative sizes are the ones that remain for the play greeting layout;
		   // for width 1080 it is 108 high and 432 wide, since 1080/5 is divided first and then
		   // doubled.
		   playgreetinglayout.getLayoutParams().height=screenwidth/10;
		   playgreetinglayout.getLayoutParams().width=screenwidth/5*2;
		   
			// The open/closed toggle appears only for the home voicemail page, and its pressed
			// icon reflects the stored openclosedflag.
			if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home") && session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true")){
				openclosedbtnsview.setVisibility(View.VISIBLE);
				if(session.GetGreetingType("openclosedflag").equalsIgnoreCase("open")){
					 
	                    openbtnview.setBackground(getResources().getDrawable(R.drawable.openvmiconpressed));
	                    closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedvmicon));
				
				}
				 else{
		                    openbtnview.setBackground(getResources().getDrawable(R.drawable.openvmicon));
		                    closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedvmiconpressed));
				 }
				}
				else{
					openclosedbtnsview.setVisibility(View.GONE);
				}
			
			openbtnview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Acts only when the state is not already open, so repeated taps neither
					// restart the download nor reset the icons.
					if(!session.GetGreetingType("openclosedflag").equalsIgnoreCase("open")) {
						try{
							   stopMediaplayer();
						   }
						   catch(Exception e){
							   e.printStackTrace(); 
						   }
						opencloseflag=true;
						session.setgreetingtype("openclosedflag", "open");
						// The state is stored globally and also per menu under selectedmenuname +
						// "openorclose", which onCreate reads to choose the name variant.
						session.setgreetingtype(session.GetGreetingType("selectedmenuname")+"openorclose", "open");
	                    openbtnview.setBackground(getResources().getDrawable(R.drawable.openvmiconpressed));
	                    closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedvmicon));
	                    // Open variant name, e.g. menu "Sales", option "Support" gives
	                    // "salessupportvmgreeting"; a space such as "Main Menu" becomes
	                    // "main-menu…".
	                    filename=session.GetGreetingType("selectedmenuname")+
							    session.GetGreetingType("tempoptionname").toLowerCase()+"vmgreeting";
		                filename=filename.toLowerCase().replaceAll(" ","-");
			    		File filetocheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3");
			    	    // A missing file is fetched, and onPostExecute then sets path and shows
			    	    // the footer; an existing file is used straight away.
			    	    if(!filetocheck.exists()){
			    	    	loadalbums=new LoadAlbums();
							loadalbums.execute();
			    	    }else{
			    	    	 path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3";
							 footer.setVisibility(View.VISIBLE);
				    	     }
					}
				}
			});
			closedbtnview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirrors the open handler but runs only when the current state is open, and
					// it inserts "closed" after the menu name.
					if(session.GetGreetingType("openclosedflag").equalsIgnoreCase("open")){
						try{
							   stopMediaplayer();
						   }
						   catch(Exception e){
							   e.printStackTrace();  
						   }
					
					opencloseflag=false;
					session.setgreetingtype("openclosedflag", "closed");
					session.setgreetingtype(session.GetGreetingType("selectedmenuname")+"openorclose", "close");
                    openbtnview.setBackground(getResources().getDrawable(R.drawable.openvmicon));
                    closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedvmiconpressed));
                    filename=session.GetGreetingType("selectedmenuname")+"closed"+
						    session.GetGreetingType("tempoptionname").toLowerCase()+"vmgreeting";
	                filename=filename.toLowerCase().replaceAll(" ","-");
		    		File filetocheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3");
		    	    if(!filetocheck.exists()){
		    	    	loadalbums=new LoadAlbums();
						loadalbums.execute();
		    	    }else{
		    	    	 path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3";
							 playgreetinglayout.setVisibility(View.VISIBLE);
			    	     }
					}
					
				}
			});
		    
		    // Adds the "closed" suffix when this menu was last left closed, so the first name
		    // matches the naming the toggle buttons use.
		    if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
			    	menuname=session.GetGreetingType("selectedmenuname")+"closed";
			    }
			    else{
			    	menuname=session.GetGreetingType("selectedmenuname");
			    }
			      
			// Options of type voicemail or agent use the "vmgreeting" suffix and prompts use
			// "greeting"; the main menu path uses menuname + "greeting".
			if(session.GetGreetingType("menuoroption").equalsIgnoreCase("option")){
				 if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail") || 
					session.GetGreetingType("tempoptiontype").equalsIgnoreCase("agent")){
					 titleview.setText("Voicemail Greeting");
					 subheadertextview.setText("Tap one of the following options for your voicemail greeting.");
					 filename = menuname + session.GetGreetingType("tempoptionname").toLowerCase()+"vmgreeting";
				 }
				 else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt")){
					 titleview.setText("Play Message"); 
					 subheadertextview.setText("Tap one of the following options for your message."); 
					 filename = menuname + session.GetGreetingType("tempoptionname").toLowerCase()+"greeting";
				 }
				}
			else{
				if(session.GetGreetingType("defaultgreeting").equalsIgnoreCase("true")){
	   			 subheadertextview.setText("Your main greeting welcomes all callers to your business before the call is routed. Note, this is not your voicemail greeting. Tap above to learn more."); 
	   		 }else{
				subheadertextview.setText("Tap one of the following options for your main greeting. Ensure that your greeting matches your call menu options.");
			 }
				titleview.setText("Main Greeting");
				filename = menuname + "greeting";	
			}
			
				
			 filename=filename.toLowerCase().replaceAll(" ","-");
		     File filetocheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3");

			// The download is always started here; LoadAlbums itself decides whether a fetch is
			// actually needed.
			loadalbums=new LoadAlbums();
			loadalbums.execute();
		    
		    backbuttonlayout.setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) { onBackPressed();}});	
		    
		    ttslayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Playback is stopped before leaving for the text-to-speech screen so that
					// audio does not keep playing behind it.
					try{
						   stopMediaplayer();
					   }
					   catch(Exception e){
						   e.printStackTrace();  
					   }
				
				Intent i = new Intent(Greetings.this, TextToSpeech.class);
			     startActivity(i);
					
				}});
		    
		    microphonelayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
				Intent i = new Intent(Greetings.this, Microphone.class);
			     startActivity(i);
					
				}});
		    uploadfilelayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					try{
						   stopMediaplayer();
					   }
					   catch(Exception e){
						   e.printStackTrace(); 
					   }
				
				Intent i = new Intent(Greetings.this, UploadMp3file.class);
			     startActivity(i);
					
				}});
		    
		reviewlayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The player is prepared synchronously, so getDuration is available before
					// start; e.g. 12750 ms truncates to 12 seconds, which seeds the countdown.
					if(play){
						playgreetinglayout.setBackground(getResources().getDrawable(R.drawable.pausecurrentgreeting));
						playorpause.setBackgroundResource(R.drawable.pauseicon);
						play=false;
				        try
				        {
				        	mPlayer = new MediaPlayer();
				               Uri myUri = Uri.parse(path);
				               
				               mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				               mPlayer.setDataSource(getApplicationContext(), myUri);
				               
				               mPlayer.prepare();
				               int sec = mPlayer.getDuration()/1000;
				               timerCounter=sec;
				               audioseconds=sec;
					            startTimer();
				               mPlayer.start();
				               
				        }
				        catch (Exception e) { e.printStackTrace(); }
					}
					else{
						stopMediaplayer();
					}
				}});
		    
		}
	/**
	 * Puts the button back into its play state and then stops and releases the player and cancels
	 * the timer. Any exception is caught and printed, so callers can invoke it even when no
	 * playback has happened.
	 */
	void stopMediaplayer(){
		playgreetinglayout.setBackground(getResources().getDrawable(R.drawable.playcurrentgreeting));
		playorpause.setBackgroundResource(R.drawable.playicon);
		play=true;
		try{
			if(mPlayer !=null || mPlayer.isPlaying() || (mPlayer != null && mPlayer.isPlaying())){
				mPlayer.stop();
				mPlayer.release(); 
				timer.cancel();
				timerCounter=0;
				elapsedSeconds=0;
			}else{
				Log.d("", "Unable to stop audio...");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// Counts the playback seconds down and resets the play button once the greeting has finished
    private void startTimer(){ 
    	// The task runs at once and then every 1000 ms, with each tick on the UI thread. For a
    	// 12-second greeting, ticks at 0 to 11 s lower the counter from 12 to 0, and the tick at
    	// 12 s cancels the timer and restores the play button.
    	elapsedSeconds=0;
    	timer = new Timer();
    	timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if(timerCounter==elapsedSeconds){
                    		timer.cancel();
                    		playgreetinglayout.setBackground(getResources().getDrawable(R.drawable.playcurrentgreeting));
            				playorpause.setBackgroundResource(R.drawable.playicon);
            				play=true;  
            				timerCounter=0;
                    		elapsedSeconds=0;
                    	}
                    	else{
                    		timerCounter--;

                    	}

                    }
                });
            }
        }, 0, 1000);
    }  
	/**
	 * super is not called, so the back press does not finish this screen; it instead starts the
	 * screen named by the greetingpage key.
	 */
	@Override
	public void onBackPressed() {
		try{
			   stopMediaplayer();
		   }
		   catch(Exception e){
			   e.printStackTrace(); 
		   }
		// Leaving the home voicemail page resets both the per-menu state and the global state to
		// open, so the next visit starts on the open variant.
		if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home") && session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true")){
			session.setgreetingtype(session.GetGreetingType("selectedmenuname")+"openorclose", "open");
			session.setgreetingtype("openclosedflag", "open");
		}
		if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home")){
			 // The options wizard flag takes priority; otherwise the inbound call pause flag is
			 // cleared before returning to the main screen.
			 if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")){
		    	   startActivity(new Intent(Greetings.this,OptionsWizard.class));      
		        }
			 else{
				 session.setgreetingtype("inboundcallpause", "false");
				 startActivity(new Intent(Greetings.this,MainScreen.class));     
			}
		}
		else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("voicemail")){
			startActivity(new Intent(Greetings.this,OptionAgents.class));
			
		}
		else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("optionname")){
			startActivity(new Intent(Greetings.this,OptionName.class));
			
		}
		
		// The slide transition is applied whether or not a matching greetingpage value started
		// another activity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Sets the flag that onResume checks, so a return from the background can be told apart
		// from the first display.
		session.setgreetingtype("inboundcallcompnygreetingpause","true");
	}
	@Override
	protected void onResume() {
		super.onResume();  
		// When an inbound call arrived while this screen was paused, the session is pointed at the
		// caller's contact notes. The customer id is looked up from the pushed number, then
		// Contactinfo opens and this screen finishes.
		if(session.GetGreetingType("inboundcalling").equalsIgnoreCase("true") && session.GetGreetingType("inboundcallcompnygreetingpause").equalsIgnoreCase("true")){
			session.setgreetingtype("inboundcallcompnygreetingpause","false");
			session.setgreetingtype("selectedcustomernumber", session.GetGreetingType("selectedcustomernumberfrompush"));
			session.setgreetingtype("contactinfopagenotes", "false");
			session.setgreetingtype("noteslistcurrentposition", "0");
			session.setgreetingtype("contacttype", "customer");
			session.setgreetingtype("fromhome", "notes");						
			session.setgreetingtype("currenttab", "notes");
			Intent i = new Intent(this,Contactinfo.class);
			session.setgreetingtype("comingfromhomepage","true");
			session.setgreetingtype("customerid",helper.getcontactid(session.GetGreetingType("selectedcustomernumberfrompush")));	
	         startActivity(i); 
	         finish();
	         overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);   		 
		 }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) allows the running download thread to be interrupted.
		if(loadalbums !=null){
		loadalbums.cancel(true);}}

	// Downloads the greeting mp3 to external storage when it is missing or has been updated
	class LoadAlbums extends AsyncTask<String, String, String> {
		/**
		 * The work is done in doInBackground and the UI is updated in onPostExecute; the task
		 * reads the outer filename field when it runs rather than at creation.
		 */
		@Override protected void onPreExecute() {super.onPreExecute();}
		@Override protected String doInBackground(String... voids) {	
			try{
				File filetocheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/linkedphone" + "/" + filename + ".mp3");
				// A fetch happens when the file is absent, or when the voicemail page is active
				// and the updated-greeting flag is set, which overwrites the local copy.
				if(!filetocheck.exists() || (session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true") && session.GetGreetingType("updatedvmgreeting").equalsIgnoreCase("true"))){
					// The update flag is cleared before the fetch, so one update triggers at most
					// one download even if it fails.
					session.setgreetingtype("updatedvmgreeting","false");
					// A HEAD check comes first, so a greeting missing on the server leaves any
					// local file in place.
					if(fileexists("https://files.greetinghost.example/IvrTRANSCRIPTIONS/"+filename + ".mp3")) {
						try {
							URL url = new URL("https://files.greetinghost.example/IvrTRANSCRIPTIONS/" + filename + ".mp3");
							HttpURLConnection c = (HttpURLConnection) url.openConnection();
							c.setRequestMethod("GET");
							c.setDoOutput(false);
							c.connect();
							String PATH = Environment.getExternalStorageDirectory() + "/linkedphone";
							File file = new File(PATH);
							// mkdirs creates the linkedphone folder on first use; when it already
							// exists, it changes nothing.
							file.mkdirs();
							File outputFile = new File(file, filename + ".mp3");
							InputStream is = c.getInputStream();
							FileOutputStream fos = new FileOutputStream(outputFile);

							// Copies in 1 KB chunks until read returns -1. If a chunk fails, the
							// partial file is closed, deleted and the error rethrown, so a
							// truncated mp3 is never later taken as present.
							byte[] buffer = new byte[1024];
							int len1 = 0;
							try {
								while ((len1 = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len1);
								}
							} catch (Exception e) {
								fos.close();
								outputFile.delete();
								throw e;
							}
							fos.close();
							is.close();
						} catch (Exception e) {e.printStackTrace();}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
        @Override protected void onPostExecute(String result) {
              // onPostExecute already runs on the UI thread. The footer is shown only when the
              // file exists after the attempt and hidden otherwise.
              runOnUiThread(new Runnable(){ @Override public void run(){
					File filetocheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3");
					if(filetocheck.exists()) {
						path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/linkedphone"+"/"+filename+".mp3";
						footer.setVisibility(View.VISIBLE);
					}
					else { footer.setVisibility(View.GONE); }
	    }});}
    }

	/**
	 * Treats a greeting as available only when a HEAD request returns 200; redirects and any
	 * exception count as absent. setFollowRedirects is static, so it turns off redirects for every
	 * HttpURLConnection in the process.
	 */
	public static boolean fileexists(String URLName){
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =(HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {e.printStackTrace();return false;}
	}

	
}
