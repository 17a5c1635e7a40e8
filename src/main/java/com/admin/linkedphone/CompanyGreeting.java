/*
 * Shows, plays and manages the recorded greeting for the selected call menu or menu option, and
 * links to the screens that create one: text to speech, microphone or file upload. All state
 * passes through SessionManager string keys: the selected menu and option names and the per-menu
 * open or closed choice combine into filename. That one name is used for a local mp3 in the
 * "linkedphone" folder of external storage, for the server copy and for the delete request.
 * onCreate derives filename and starts LoadAlbums, which downloads the file when needed; its
 * onPostExecute shows the play button once the local file exists. Playback pairs a MediaPlayer
 * with a one-second Timer countdown, and stopMediaplayer tears both down.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyGreeting extends Activity 
{
	/**
	 * Local mp3 path handed to MediaPlayer; it is set only after the file has been seen on disk,
	 * by the Open or Closed handler or by LoadAlbums.onPostExecute.
	 */
	String path = "";
	MediaPlayer mPlayer;
	/**
	 * Seconds of playback left, set to the clip duration and counted down by the timer task until
	 * it equals elapsedSeconds.
	 */
	private int timerCounter=0;
	/**
	 * Whole-second duration of the clip most recently started.
	 */
	int audioseconds = 0;
	/**
	 * Reset to 0 by startTimer and stopMediaplayer and never increased, so the timer's end test is
	 * really timerCounter reaching 0.
	 */
	private int elapsedSeconds = 0;
	private Timer timer;
	
	/**
	 * Base name, spaces already replaced by hyphens, shared by the local path, the download URL
	 * and the remove request; the Open and Closed taps rewrite it while the screen is up.
	 */
	String filename = "";
	/**
	 * Selected menu name, with "closed" appended when that menu's "openorclose" key holds "close".
	 */
	String menuname = "";

	RelativeLayout backbuttonlayout,donelayout,playgreetinglayout;
	LinearLayout ttslayout,microphonelayout,uploadfilelayout,nogreeting_ll;
	
	TextView titleview,subheadertextview,voicemailtextview;
	ImageView backbutton_iv,nogreeting_iv,infoicon_iv,microphone_iv,tts_iv,playorpause;
	TextView nextbutton;
	RelativeLayout infoicon_rl;
	RelativeLayout openclosedbtnsview;
	TextView review;
	ImageView openbtnview,closedbtnview;
	/**
	 * True when the next tap on the play button starts playback; false while a clip is playing.
	 */
	boolean play = true;
	int screenwidth;
	int screenheight;
	
	/**
	 * Most recently started download task; onDestroy cancels it.
	 */
	LoadAlbums loadalbums;
	RelativeLayout footer;
	
	/**
	 * Stays null, so the dialog texts get the default typeface.
	 */
	Typeface face_avenir;
	
	AppDatabaseHelper helper;
	
	SessionManager session;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_greeting);
        
        session=new SessionManager(getApplicationContext());
        // screen height and width
        DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		
		face_avenir = null;
		
		helper=new AppDatabaseHelper(CompanyGreeting.this);
		
		backbuttonlayout = (RelativeLayout) findViewById(R.id.backbuttonlayout);
		playgreetinglayout = (RelativeLayout) findViewById(R.id.playgreetinglayout);
		playgreetinglayout.setVisibility(View.GONE);
		donelayout = (RelativeLayout) findViewById(R.id.donelayout);
		
		footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// Footer height is the screen height divided by 12.5; a 1920 px tall screen gives (int)
		// 153.6 = 153 px.
		double footersize = 12.5;
		int footheight = (int)(screenheight/footersize);
		LayoutParams lpfomh = footer.getLayoutParams();
		lpfomh.height = footheight;
		
		voicemailtextview = (TextView) findViewById(R.id.voicemailtextview);
		ttslayout = (LinearLayout) findViewById(R.id.ttslayout);
		microphonelayout = (LinearLayout) findViewById(R.id.microphonelayout);
		uploadfilelayout = (LinearLayout) findViewById(R.id.uploadfilelayout);
		
		titleview = (TextView) findViewById(R.id.titleview);
		subheadertextview = (TextView) findViewById(R.id.subheadertextview);
		backbutton_iv = (ImageView) findViewById(R.id.backbutton);
		nogreeting_iv = (ImageView) findViewById(R.id.nogreeting_iv);
		infoicon_rl = (RelativeLayout) findViewById(R.id.infoicon_rl);
		infoicon_iv = (ImageView) findViewById(R.id.infoicon_iv);
		nextbutton = (TextView) findViewById(R.id.nextbutton);
		infoicon_rl.setVisibility(View.GONE);
		microphone_iv = (ImageView) findViewById(R.id.microphone_iv);
		tts_iv = (ImageView) findViewById(R.id.tts_iv);
		playorpause = (ImageView) findViewById(R.id.playorpause);
		openclosedbtnsview = (RelativeLayout) findViewById(R.id.openclosebtnsview);
		review = (TextView) findViewById(R.id.review);
		openbtnview = (ImageView) findViewById(R.id.openbtnview);
		closedbtnview = (ImageView) findViewById(R.id.closedbtnview);
		
		nogreeting_ll = (LinearLayout) findViewById(R.id.nogreeting_ll);
		nogreeting_ll.setVisibility(View.GONE);
		openbtnview.setBackground(getResources().getDrawable(R.drawable.openhoursactive));
	    closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedhoursinactive));
		
		// Converts dp to pixels, rounding to nearest: 25 dp at density 3.0 gives 75.5, truncated
		// to 75 px.
		backbutton_iv.getLayoutParams().width = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		backbutton_iv.getLayoutParams().height = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		infoicon_iv.getLayoutParams().width = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		infoicon_iv.getLayoutParams().height = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
		
		microphone_iv.getLayoutParams().width = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		microphone_iv.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		tts_iv.getLayoutParams().width = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		tts_iv.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		
		nogreeting_iv.getLayoutParams().width = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		nogreeting_iv.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		
		openclosedbtnsview.getLayoutParams().height = (int) (160 * getResources().getDisplayMetrics().density + 0.5f);
		openbtnview.getLayoutParams().height = (int) (75 * getResources().getDisplayMetrics().density + 0.5f);
		openbtnview.getLayoutParams().width = (int) (75 * getResources().getDisplayMetrics().density + 0.5f);
		closedbtnview.getLayoutParams().height = (int) (75 * getResources().getDisplayMetrics().density + 0.5f);
		closedbtnview.getLayoutParams().width = (int) (75 * getResources().getDisplayMetrics().density + 0.5f);
		
		// Play and done buttons are one tenth of the screen width tall and width/2.35 wide; at
		// 1080 px that is 108 by 459 px.
		playgreetinglayout.getLayoutParams().height = screenwidth/10;
		double d = 2.35;
		int width = (int)(screenwidth/d);
		playgreetinglayout.getLayoutParams().width = width;
		
		donelayout.getLayoutParams().height = screenwidth/10;
		double dd = 2.35;
		int width1 = (int)(screenwidth/dd);
		donelayout.getLayoutParams().width = width1;
		
		review.setTextSize(15);
		nextbutton.setTextSize(15);
		
		// Voicemail variant of the home page: show the open/closed toggle, hide done and centre
		// the play button at half width. The saved "openclosedflag" picks which toggle icon is
		// active and which text is shown.
		if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home") && session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true"))
		{
			infoicon_rl.setVisibility(View.VISIBLE);
			openclosedbtnsview.setVisibility(View.VISIBLE);
			donelayout.setVisibility(View.GONE);
			// The cast needs the play button's parent to be a RelativeLayout; replacing the left
			// alignment with horizontal centring keeps it centred once the done button is gone.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playgreetinglayout.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			playgreetinglayout.setLayoutParams(params);
			playgreetinglayout.getLayoutParams().width = screenwidth/2;
			
			if(session.GetGreetingType("openclosedflag").equalsIgnoreCase("open"))
			{
				voicemailtextview.setText("Set up a voicemail greeting for when your business is open.");
				review.setText("Open Greeting");
				review.setTextSize(13);
				openbtnview.setBackground(getResources().getDrawable(R.drawable.openhoursactive));
		    	closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedhoursinactive));
				
			}else{
				voicemailtextview.setText("Set up a voicemail greeting for when your business is Closed.");
				review.setText("Closed Greeting");
				review.setTextSize(13);
				openbtnview.setBackground(getResources().getDrawable(R.drawable.openhoursinactive));
		    	closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedhoursactive));
			}
			
		}else{
			openclosedbtnsview.setVisibility(View.GONE);
		}
		
		// Stops playback, then opens the help dialog with the voicemail text in the voicemail home
		// variant and the main greeting text otherwise.
		infoicon_rl.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					stopMediaplayer();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home") && session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true"))
				{
					customdialog3("voicemail");
				}else{
					customdialog3("menu");
				}
				
			}
		});
		
		// Acts only when the flag is not already "open", so a repeated tap does nothing. It stores
		// "open" both globally and under the menu's own key, rebuilds filename without the
		// "closed" part, and downloads or shows that greeting.
		openbtnview.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				if(!session.GetGreetingType("openclosedflag").equalsIgnoreCase("open"))
				{
					try
					{
						stopMediaplayer();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// Written here and in the Closed handler; nothing in this class reads it.
					opencloseflag = true;
					session.setgreetingtype("openclosedflag", "open");
					
					review.setText("Open Greeting");
					review.setTextSize(13);
					donelayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playgreetinglayout.getLayoutParams();
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					playgreetinglayout.setLayoutParams(params);
					playgreetinglayout.getLayoutParams().width = screenwidth/2;
					voicemailtextview.setText("Set up a voicemail greeting for when your business is open.");
					// The per-menu key is the one onCreate reads when building menuname, so
					// returning to this screen reopens the same greeting.
					session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose", "open");
					
					openbtnview.setBackground(getResources().getDrawable(R.drawable.openhoursactive));
			    	closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedhoursinactive));
					
					// Open-hours voicemail name is menu + option + "vmgreeting"; for menu "Main
					// Menu" and option "1" it becomes "Main-Menu1vmgreeting" after the hyphen
					// replacement.
					filename = session.GetGreetingType("selectedmenuname") + session.GetGreetingType("tempoptionname")+"vmgreeting";
					filename = filename.replaceAll(" ", "-");
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3");
					// A missing file starts a fresh task, because an AsyncTask can execute only
					// once; an existing file skips the network and shows the play button at once.
					if (!file.exists()) 
					{
						loadalbums = new LoadAlbums();
						loadalbums.execute();
					}else{
						path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3";
						playgreetinglayout.setVisibility(View.VISIBLE);
						footer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Mirrors the Open handler and acts only while the flag is "open". The global flag is
		// stored as "closed" and the per-menu key as "close", the value onCreate compares.
		closedbtnview.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				if(session.GetGreetingType("openclosedflag").equalsIgnoreCase("open"))
				{
					try
					{
						stopMediaplayer();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
					opencloseflag = false;
					review.setText("Closed Greeting");
					review.setTextSize(13);
					donelayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playgreetinglayout.getLayoutParams();
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					playgreetinglayout.setLayoutParams(params);
					playgreetinglayout.getLayoutParams().width = screenwidth/2;
					session.setgreetingtype("openclosedflag", "closed");
					voicemailtextview.setText("Set up a voicemail greeting for when your business is closed.");
					session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose", "close");
					
					openbtnview.setBackground(getResources().getDrawable(R.drawable.openhoursinactive));
			    	closedbtnview.setBackground(getResources().getDrawable(R.drawable.closedhoursactive));
			    	
					
					// Closed-hours name puts "closed" between menu and option, so "Main Menu" and
					// "1" give "Main-Menuclosed1vmgreeting", the same name onCreate builds from
					// menuname.
					filename = session.GetGreetingType("selectedmenuname") + "closed" + session.GetGreetingType("tempoptionname")+"vmgreeting";
					filename = filename.replaceAll(" ", "-");
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3");
					if (!file.exists()) 
					{
						loadalbums = new LoadAlbums();
						loadalbums.execute();
					}else{
						path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3";
						playgreetinglayout.setVisibility(View.VISIBLE);
						footer.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
		
		// Only shown in the main-greeting wizard layout; clears the wizard, directory and pause
		// flags before opening the company directory.
		donelayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					stopMediaplayer();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				session.setgreetingtype("optionswizard","false");
				session.setgreetingtype("companydirectory","false");
				session.setgreetingtype("inboundcallcmpnydirectorypause", "false");
				Intent cmpnydirectoryintent = new Intent(CompanyGreeting.this,CompanyDirectory.class);
				startActivity(cmpnydirectoryintent);
				
			}
		});
		
		if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") +"openorclose").equalsIgnoreCase("close"))
		{
			menuname = session.GetGreetingType("selectedmenuname") +"closed";
		}else{
			menuname = session.GetGreetingType("selectedmenuname");
		}
		
		// Options of type voicemail or agent get a "vmgreeting" file and prompts a "greeting"
		// file; the menu's main greeting is menuname + "greeting". Any other option type leaves
		// filename empty.
		if(session.GetGreetingType("menuoroption").equalsIgnoreCase("option"))
		{
			if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail") || session.GetGreetingType("tempoptiontype").equalsIgnoreCase("agent"))
			{
				// "Company Voicemail" appears only for the default greeting outside the options
				// wizard.
				if(session.GetGreetingType("defaultgreeting").equalsIgnoreCase("true") && !session.GetGreetingType("optionswizard").equalsIgnoreCase("true"))
				{
					titleview.setText("Company Voicemail");
				}else{
					titleview.setText("Voicemail Greeting");
				}
				subheadertextview.setText("Tap one of the following options for your voicemail greeting.");
				filename = menuname + session.GetGreetingType("tempoptionname")+"vmgreeting";
			}else if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("prompt"))
			{
				titleview.setText("Play Message");
				subheadertextview.setText("Tap one of the following options for your message.");
				filename = menuname + session.GetGreetingType("tempoptionname")+"greeting";
			}
		}else{
			// Main greeting path; with the default greeting it also shows the info icon that
			// explains main greetings.
			playgreetinglayout.getLayoutParams().width = screenwidth/2;
			review.setText("Main Greeting");
			if(session.GetGreetingType("defaultgreeting").equalsIgnoreCase("true"))
			{
				subheadertextview.setText("Your main greeting welcomes all callers to your business before the call is routed. Note, this is not your voicemail greeting. Tap above to learn more.");
				infoicon_rl.setVisibility(View.VISIBLE);
			}else{
				subheadertextview.setText("Tap one of the following options for your main greeting. Ensure that your greeting matches your call menu options.");
			}
			
			titleview.setText("Main Greeting");
			filename = menuname +"greeting";
			
		}
		
		// Hyphens replace spaces so the name matches the stored file names; "Main Menu" +
		// "greeting" becomes "Main-Menugreeting".
		filename = filename.replaceAll(" ", "-");
		// In the wizard, a set option type (more than one character) centres the play button
		// alone. With no option type, the play and done buttons sit side by side, each
		// screenwidth/2.35 wide.
		if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true"))
		{
			if(session.GetGreetingType("tempoptiontype").length()>1)
			{
				donelayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams paramss = (RelativeLayout.LayoutParams) playgreetinglayout.getLayoutParams();
				paramss.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramss.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				playgreetinglayout.setLayoutParams(paramss);
			}else{
				review.setTextSize(13);
				nextbutton.setTextSize(13);
				review.setText("Main Greeting");
				width = (int)(screenwidth/d);
				playgreetinglayout.getLayoutParams().width = width;
				donelayout.getLayoutParams().width = width;
				subheadertextview.setText("Welcome callers and list your menu options so callers know what to press. We set up a greeting for you. Edit by tapping \"Text to Speech\" or create your own.");
				
			}

		}else{
			// Outside the wizard the done button is hidden and the play button centred.
			RelativeLayout.LayoutParams paramss = (RelativeLayout.LayoutParams) playgreetinglayout.getLayoutParams();
			paramss.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramss.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			playgreetinglayout.setLayoutParams(paramss);
			donelayout.setVisibility(View.GONE);
		}
		
		File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3");
		
		// Runs on every creation; the task decides whether a download is needed.
		loadalbums = new LoadAlbums();
		loadalbums.execute();
		
		backbuttonlayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// Calls this class's own onBackPressed, which navigates instead of finishing.
				onBackPressed();
				
			}
		});
		
		// Stops any playback before opening the text to speech editor.
		ttslayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					stopMediaplayer();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				Intent ttsintent = new Intent(CompanyGreeting.this,TextToSpeech.class);
				startActivity(ttsintent);
			}
		});
		
		microphonelayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// Opens the recording screen; playback is not stopped on this path.
				Intent microintent = new Intent(CompanyGreeting.this,Microphone.class);
				startActivity(microintent);
			}
		});
		
		// Removing the greeting calls the server on a background thread, then parses the reply on
		// the UI thread. Only a JSON "success" of "true" deletes the local file and navigates
		// back; any other reply leaves the screen unchanged. The profile key and filename are
		// URL-encoded into the query.
		nogreeting_ll.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				Thread thread = new Thread() 
				{
			 		public void run() 
			 		{	
					 	try
					 	{
					 		ServiceHandler sn = new ServiceHandler();
							String menuname = session.GetGreetingType("selectedmenuname");
							
							if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close"))
							{
								menuname = menuname + "closed";
							}
							
							// Reads filename when the thread runs, so it targets whichever
							// greeting is selected at that moment.
							final String result = sn.makeServiceCall("https://api.voicehost.example/mobile/RemoveAudioFile?servicepwd="+URLEncoder.encode(session.GetGreetingType("profilekey"), "UTF-8")+"&filename="+URLEncoder.encode(filename, "UTF-8"));
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									try
								 	{
										JSONObject main = new JSONObject(result);
										String success = ""+ main.getString("success");
										if(success.equalsIgnoreCase("true"))
										{
											File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3");
											file.delete();
											onBackPressed();
										}
										
								 	}catch (JSONException e)
							 		{
							 			e.printStackTrace();
							 		}
								}
							});
							
					 	}catch(Exception e)
					 	{
					 		e.printStackTrace();
					 	}
			 		}
				};
				thread.start();
			}
		});
		
		// Stops playback before opening the mp3 upload screen.
		uploadfilelayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					stopMediaplayer();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				Intent microintent = new Intent(CompanyGreeting.this,UploadMp3file.class);
				startActivity(microintent);
			}
		});
		
		// Toggles playback. Starting prepares the player synchronously from path, converts the
		// duration from milliseconds to whole seconds (7450 ms gives 7), starts the countdown and
		// then the audio. Stopping goes through stopMediaplayer.
		playgreetinglayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				if(play)
				{
					playorpause.setBackgroundResource(R.drawable.pauseicon);
					play = false;
					try
					{
						mPlayer = new MediaPlayer();
						Uri myUri = Uri.parse(path);
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.setDataSource(getApplicationContext(), myUri);
						mPlayer.prepare();
						
						 int totalseconds = mPlayer.getDuration();
						 int duration = totalseconds/1000;
						 timerCounter = duration;
						 audioseconds = duration;
						 startTimer();
						 mPlayer.start();
		
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}else{
					stopMediaplayer();
				}
				
			}
		});
		
	}
	
	/**
	 * Sends a HEAD request and returns true only for HTTP 200; any other status or any exception
	 * gives false. setFollowRedirects is static, so it turns off redirects for every
	 * HttpURLConnection in the process, and a redirect therefore counts as absent. It does network
	 * I/O and is called from doInBackground.
	 */
	public static boolean fileexists(String fileurl)
	{
		boolean exists = false;
		try
		{
		
	        HttpURLConnection.setFollowRedirects(false);	        
	        HttpURLConnection con =  (HttpURLConnection) new URL(fileurl).openConnection();
	        con.setRequestMethod("HEAD");
	        if(con.getResponseCode() == HttpURLConnection.HTTP_OK) 
	        	exists = true;
	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
        return exists;
	}

	/**
	 * Cancels a pending download, allowing interruption, so it does not finish after the screen is
	 * gone.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if(loadalbums!=null)
		{
			loadalbums.cancel(true);
		}
		try
		{
			Runtime.getRuntime().gc();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Always resets the icon and the play flag. It stops and releases the player and cancels the
	 * timer only when a player has been created; exceptions are caught here, so the callers' own
	 * try blocks rarely see one.
	 */
	void stopMediaplayer()
	{
		playorpause.setBackgroundResource(R.drawable.playicon);
		play = true;
		try
		{
			if(mPlayer==null)
			{
				Log.d("", "Unable to stop audio...");
			}else{
				mPlayer.stop();
				mPlayer.release();
				timer.cancel();
				timerCounter = 0;
	    		elapsedSeconds = 0;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Ticks once per second from time 0, and each tick runs on the UI thread so the counter and
	 * views change only there. For a 7 s clip the ticks take the counter from 7 down to 0, and the
	 * eighth tick, at about 7 s, sees 0 and restores the play icon.
	 */
	private void startTimer() 
	{
		elapsedSeconds = 0;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run() 
            {
                runOnUiThread(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                    	if(timerCounter == elapsedSeconds)
                    	{
                    		// Only the timer ends here; the MediaPlayer is left for
                    		// stopMediaplayer to release.
                    		timer.cancel();
                    		playorpause.setBackgroundResource(R.drawable.playicon);
                    		play = true;
                    		timerCounter = 0;
                    		elapsedSeconds = 0;
                    	}else{
                    		timerCounter--;
                    	}
                    	
                    }
                });
            }
        }, 0, 1000);
    }

	/**
	 * Does not call super, so this screen is not finished; the "greetingpage" key picks the screen
	 * to start, and an unmatched value starts nothing but still applies the slide animation.
	 */
	public void onBackPressed()
	{
		try
		{
			stopMediaplayer();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		// Leaving the voicemail home variant resets both open/closed keys to "open", so the next
		// visit starts on open hours.
		if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home") && session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true"))
		{
			session.setgreetingtype(session.GetGreetingType("selectedmenuname")+"openorclose", "open");
			session.setgreetingtype("openclosedflag", "open");
		}
		
		if(session.GetGreetingType("greetingpage").equalsIgnoreCase("home"))
		{
			// From home, the wizard flag returns to the options wizard; otherwise the inbound-call
			// pause flag is cleared before the main screen opens.
			if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true"))
			{
				Intent backintent = new Intent(CompanyGreeting.this,OptionsWizard.class);
				startActivity(backintent);
			}else{
				session.setgreetingtype("inboundcallpause", "false");
				Intent backintent = new Intent(CompanyGreeting.this,MainScreen.class);
				startActivity(backintent);
			}
			
		}else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("voicemail"))
		{
			Intent backintent = new Intent(CompanyGreeting.this,OptionVoicemail.class);
			startActivity(backintent);
			
		}else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("optionname"))
		{
			Intent backintent = new Intent(CompanyGreeting.this,OptionName.class);
			startActivity(backintent);
			
		}else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("agent"))
		{
			Intent backintent = new Intent(CompanyGreeting.this,OptionAgents2.class);
			startActivity(backintent);
			
		}else if(session.GetGreetingType("greetingpage").equalsIgnoreCase("advanced"))
		{
			Intent backintent = new Intent(CompanyGreeting.this,AdvancedMenu.class);
			startActivity(backintent);
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Marks this screen as paused so onResume can tell that it came back from the background.
	 */
	protected void onPause()
	{
		super.onPause();
		session.setgreetingtype("inboundcallcompnygreetingpause", "true");
	}
	
	/**
	 * When an inbound call is flagged and this screen was paused, it jumps to the caller's contact
	 * notes and finishes. The pause flag is cleared first, so the jump happens once per pause.
	 */
	protected void onResume()
	{
		super.onResume();
		if(session.GetGreetingType("inboundcalling").equalsIgnoreCase("true"))
		{
			if(session.GetGreetingType("inboundcallcompnygreetingpause").equalsIgnoreCase("true"))
			{
				session.setgreetingtype("inboundcallcompnygreetingpause","false");
				session.setgreetingtype("selectedcustomernumber",session.GetGreetingType("selectedcustomernumberfrompush"));
				session.setgreetingtype("contactinfopagenotes", "false");
				session.setgreetingtype("noteslistcurrentposition","0");

				session.setgreetingtype("contacttype", "customer");
		    	session.setgreetingtype("fromhome", "notes");
		    	session.setgreetingtype("currenttab", "notes");
		    	
			    Intent contactinfo=new Intent(CompanyGreeting.this,Contactinfo.class);
				session.setgreetingtype("comingfromhomepage","true");
				// The contact id is looked up in the local database by the phone number taken from
				// the push.
				session.setgreetingtype("customerid",helper.getcontactid(session.GetGreetingType("selectedcustomernumberfrompush")));
				startActivity(contactinfo);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	}

	
	/**
	 * Full-screen dialog that hides the first two text views. "menu" shows the main greeting
	 * explanation and any other value the open/closed voicemail advice; the OK area cancels it.
	 */
	public void customdialog3(String menutype)
	{
		final Dialog dialog = new Dialog(CompanyGreeting.this, R.style.ransparent);
		dialog.setContentView(R.layout.customalertwhitebg);
		dialog.getWindow().setLayout(screenwidth,screenheight);
		
		RelativeLayout popoklayout=(RelativeLayout)dialog.findViewById(R.id.popoklayout);
		TextView popuptext1=(TextView)dialog.findViewById(R.id.popuptext1);
		TextView popuptext2=(TextView)dialog.findViewById(R.id.popuptext2);
		TextView popuptext3=(TextView)dialog.findViewById(R.id.popuptext3);
		
		popuptext1.setTypeface(face_avenir);
		popuptext2.setTypeface(face_avenir);
		popuptext3.setTypeface(face_avenir);
		popuptext1.setTextSize(15);
		popuptext2.setTextSize(15);
		
		if(menutype.equalsIgnoreCase("menu"))
		{
			popuptext3.setText("Since you don't have call menu options set up, having a main greeting is optional. Use this greeting to let callers know they've reached the right business. Keep it short. For example, \"Hello! you've reached Amy's Bakery. Please hold while we connect your call.\"");
		}else{
			popuptext3.setText("It is best practice to have different voicemail greetings for open hours and closed hours. When your business is open, let callers know that no one is available to take the call and that you'll get back to them as soon as possible. When your business is closed, let callers know they've reached you outside of business hours and that you'll get back to them on the next business day.");
		}
		
		popuptext1.setVisibility(View.GONE);
		popuptext2.setVisibility(View.GONE);
		
		dialog.show();

		popoklayout.setOnClickListener(new OnClickListener()
		{
			
			
			public void onClick(View arg0)
			{
				dialog.cancel();
			}
		});
	}
	
	boolean opencloseflag = true;
	/**
	 * Fetches the greeting named by filename from the server into external storage, then updates
	 * the play button for whatever file is now selected.
	 */
	class LoadAlbums extends AsyncTask<String, String, String> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) 
		{
			try
			{
				File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3");
				// Downloads when there is no local copy, or in the voicemail variant when
				// "updatedvmgreeting" asks for a refresh. The flag is cleared before the download,
				// so each flag value forces a single fetch.
				if(!localFile.exists() || ((session.GetGreetingType("greetingpagevoicemail").equalsIgnoreCase("true") && session.GetGreetingType("updatedvmgreeting").equalsIgnoreCase("true"))))
				{
					session.setgreetingtype("updatedvmgreeting", "false");
					// A HEAD check first, so an absent server file leaves the local state alone.
					if(fileexists("https://api.voicehost.example/IvrTRANSCRIPTIONS/"+filename+".mp3"))
					{	
						String PATH =  Environment.getExternalStorageDirectory() +"/linkedphone";
						// A tap on Open or Closed changes filename while this download runs.
						String name = filename;
						try
						{
							// The URL and the output file both use the captured name, so the bytes
							// always land under the name they were requested for.
							URL url = new URL("https://api.voicehost.example/IvrTRANSCRIPTIONS/"+name+".mp3");
							HttpURLConnection c = (HttpURLConnection) url.openConnection();
							c.setRequestMethod("GET");
							c.setDoOutput(false);
							c.connect();

							File file = new File(PATH);
							file.mkdirs();
							// Writes to a ".part" file and renames it at the end, so the exists()
							// checks never see a half-written mp3 under its final name.
							File outputFile = new File(file,name +".mp3.part");
							FileOutputStream fos = new FileOutputStream(outputFile);
							InputStream is = c.getInputStream();
							byte[] buffer = new byte[1024];
							int len1 = 0;
							while ((len1 = is.read(buffer)) != -1)
							{
								fos.write(buffer, 0, len1);
							}
							fos.close();
							is.close();
							outputFile.renameTo(new File(file,name +".mp3"));

						} catch (Exception e)
						{
							e.printStackTrace();
							// On failure the partial file is removed, leaving either the earlier
							// mp3 or none.
							new File(PATH, name +".mp3.part").delete();
						}
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Already runs on the UI thread, so the posted Runnable runs straight away. It checks the
		 * current filename, which may differ from the one just downloaded.
		 */
		protected void onPostExecute(String paths)
		{
			
			runOnUiThread(new Runnable()
			{
				public void run() 
				{
					File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3");
					if (localFile.exists())
					{
						path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/linkedphone/" +filename +".mp3";
						playgreetinglayout.setVisibility(View.VISIBLE);
						footer.setVisibility(View.VISIBLE);
						// With the default main greeting, a present file also offers the button
						// that removes the greeting.
						if(session.GetGreetingType("defaultgreeting").equalsIgnoreCase("true") && !session.GetGreetingType("menuoroption").equalsIgnoreCase("option"))
						{
							nogreeting_ll.setVisibility(View.VISIBLE);
						}
						
					}else{
						// With no file, the default main greeting shows a disabled red "Main
						// Greeting: Off" label without the play icon; other greetings hide the
						// play button and footer.
						if(session.GetGreetingType("defaultgreeting").equalsIgnoreCase("true") && !session.GetGreetingType("menuoroption").equalsIgnoreCase("option"))
						{
							footer.setVisibility(View.VISIBLE);
							playgreetinglayout.setVisibility(View.VISIBLE);
							 
							review.setText("Main Greeting: Off");
							playgreetinglayout.getLayoutParams().width = screenwidth/2;
							playorpause.setVisibility(View.GONE);
							playgreetinglayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
							playgreetinglayout.setEnabled(false);
							review.setTextColor(getResources().getColor(R.color.white));
						}else{
							playgreetinglayout.setVisibility(View.GONE);
							footer.setVisibility(View.GONE);
						}
					}
				}
			});
		}

	}
}
