/*
 * Main tabbed screen: a footer of five tab buttons swaps one fragment into a shared container, and
 * the chosen tab, list positions and many other flags are kept as strings in SessionManager so
 * they survive across activities. On create it sizes the header, footer and icons from the
 * display, shows the agent's status icon and either a stored circular profile picture or coloured
 * initials, then reopens the last saved tab. A local broadcast receiver, registered in onResume
 * and unregistered in onPause, onStop and onDestroy, reacts to push messages by redrawing the
 * screen or by running a contacts sync. That sync fetches JSON on a worker thread, writes
 * customers into AppDatabaseHelper on the UI thread, and then starts AsyncTasks that download
 * missing profile pictures to external storage and reopen the contacts tab.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MessagesFragment;
import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends Activity {

	/**
	 * String key/value store shared with other screens; nearly every decision here compares one of
	 * its values case-insensitively.
	 */
	SessionManager session;
	/**
	 * Local database of customers, agents and messages; createtable is called in onCreate before
	 * any query runs.
	 */
	AppDatabaseHelper helper;
	
	/**
	 * Request code passed with the phone permission request in requeststoragepermission.
	 */
	private static final int PERMISSIONS_REQUEST_CALL = 100;
	
	TextView pageTitle;
	LinearLayout header;
	ImageView contacts, call, messages, notes, vrimageview;
	LinearLayout footer, contactslt, calllt, noteslt, messageslt, vrlayout;
	
	/**
	 * Display size in pixels, used for the header and footer heights and for the full-screen
	 * welcome dialog.
	 */
	int screenwidth, screenheight;
	
	
	TextView agentfirstnameview,agentlastnameview;
	
	ImageView linkedphoneicon,profilepic,agentstatusiv,newmessage,newcontact,newcomment,
	backspace,addphonenumberbutton,selectprofilepic,clearsearchmsg,addcontact_iv,dialdetailsarrow;
	LinearLayout menuandhours,backspacelt,addnumbertodial;
	/**
	 * Holds the circular profile picture shown in profilepic, but the picture tasks also overwrite
	 * it with each bitmap they download; onDestroy recycles whatever it holds last.
	 */
	Bitmap bmap;
	
	RelativeLayout agenticonrl;
	
	/**
	 * Set to null in onCreate, so every setTypeface(face_avenir) call keeps the platform default
	 * typeface.
	 */
	Typeface face_avenir;
	ImageView separator;
	
	/**
	 * Both task references are kept so onDestroy can cancel the most recently started instances.
	 */
	loadingimages loadingimagesbg;
	loadingagentimages loadingagentimagesbg;
	
	/**
	 * Built at the end of onCreate and registered in onResume, so a broadcast sent before the
	 * first resume is not received.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	/**
	 * Handler and 3000 ms period used by mHandlerTask to poll the unread message count.
	 */
	Handler mHandler=new Handler();
	private static int INTERVAL=3000;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);
		
		session=new SessionManager(getApplicationContext());
		
		// Pixel size of the whole display, not the content area, so the fractions below include
		// status and navigation bars.
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		screenwidth = displayMetrics.widthPixels;
		screenheight = displayMetrics.heightPixels;
		
		session=new SessionManager(getApplicationContext());
		helper=new AppDatabaseHelper(getApplicationContext());
		// Makes sure the tables exist before onResume, the receiver or the picture tasks query
		// them.
		helper.createtable();
		
		face_avenir=null;
		
		// On API 21 and later the status bar is coloured; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
		// be set and the translucent flag cleared for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{

			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_colornew));
			}
		}
		
		pageTitle = (TextView) findViewById(R.id.pagetitle);
		
		header=(LinearLayout)findViewById(R.id.header); 
				
		
		
		contacts = (ImageView) findViewById(R.id.contact);

		call = (ImageView) findViewById(R.id.call);

		messages = (ImageView) findViewById(R.id.messages);

		notes = (ImageView) findViewById(R.id.notes);

		vrimageview = (ImageView) findViewById(R.id.vrimageview);
		
		footer = (LinearLayout) findViewById(R.id.footer);
		contactslt = (LinearLayout) findViewById(R.id.contactslyt);
		calllt = (LinearLayout) findViewById(R.id.calllyt);
		noteslt = (LinearLayout) findViewById(R.id.noteslyt);
		messageslt = (LinearLayout) findViewById(R.id.messageslyt);
		vrlayout = (LinearLayout) findViewById(R.id.vrlayout);
		
		
		linkedphoneicon=(ImageView)findViewById(R.id.linkedphoneicon);
		profilepic=(ImageView)findViewById(R.id.profilepic);
		agenticonrl=(RelativeLayout)findViewById(R.id.agenticonrl);
		agentfirstnameview=(TextView)findViewById(R.id.agentfirstnameview);
		agentfirstnameview.setTypeface(face_avenir); 
		agentlastnameview=(TextView)findViewById(R.id.agentlastnameview);
		agentlastnameview.setTypeface(face_avenir);
		
		
		// Starts hidden; the storage check below shows it only when a saved agent picture exists,
		// otherwise the initials layout is shown.
		profilepic.setVisibility(View.INVISIBLE);
		
		agentstatusiv=(ImageView)findViewById(R.id.agentstatusiv);
		
		
		
		String manufacturer=Build.MANUFACTURER.toLowerCase();
		String model=Build.MODEL;
		
		
		// 33 dp is turned into pixels as dp * density + 0.5, and the int cast rounds it; at
		// density 2.0 this is 66.5, giving 66 px for each tab icon.
		float pixel_x=33;
		float pixel_y=33;
		
		pixel_x=(pixel_x * (getResources().getDisplayMetrics().density)) + 0.5f;
		pixel_y=(pixel_y * (getResources().getDisplayMetrics().density)) + 0.5f;
		
		contacts.getLayoutParams().height=(int) pixel_y;
		contacts.getLayoutParams().width=(int) pixel_x;
		
		call.getLayoutParams().height=(int) pixel_y;
		call.getLayoutParams().width=(int) pixel_x;
		
		messages.getLayoutParams().height=(int) pixel_y;
		messages.getLayoutParams().width=(int) pixel_x;
		
		notes.getLayoutParams().height=(int) pixel_y;
		notes.getLayoutParams().width=(int) pixel_x;
		
		vrimageview.getLayoutParams().height=(int) pixel_y;
		vrimageview.getLayoutParams().width=(int) pixel_x;
		
		
		// Bars scale with screen height: on a 1920 px display the footer is (int)(1920 / 12.5) =
		// 153 px and the header (int)(1920 / 12.8) = 150 px.
		footer.getLayoutParams().height = (int) (screenheight / 12.5);
		header.getLayoutParams().height = (int) (screenheight / 12.8);
		
		// "Disabled" shows the offline icon, "Busy" the busy icon, and any other value, including
		// an empty one, shows online; an exception from the lookup leaves the icon unchanged.
		try
		{
			if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled"))
			{
				agentstatusiv.setImageResource(R.drawable.offline);
			}
			else
			{
				if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy"))
				{
					agentstatusiv.setImageResource(R.drawable.busy);
				}
				else
				{
					agentstatusiv.setImageResource(R.drawable.online);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The flag is set to "false" before the dialog opens, so the welcome dialog appears on
		// only one create after an account is made.
		if(session.GetGreetingType("newaccountcreated").equalsIgnoreCase("true"))
		{
			session.setgreetingtype("newaccountcreated", "false");
			customdialog3();
		}

		
		// Either flag triggers a picture reload; both are cleared first so the reload happens once
		// per flag change.
		if(session.GetGreetingType("runloadingimage").equalsIgnoreCase("true") || session.GetGreetingType("companynameupdated").equalsIgnoreCase("true"))
		{
			session.setgreetingtype("runloadingimage", "false");
			session.setgreetingtype("companynameupdated", "false");
			
			try
			{
				// The remote path and the local file name share one pattern: company name with
				// spaces removed, then the agent id, then ".png"; company "Acme Ltd" with agent id
				// "7" gives "AcmeLtd7.png".
				String imagepath="https://backend.example/profilepic/"+session.GetGreetingType("profilekey")+"/agent/"+session.getcompanyname().replace(" ","") + session.GetGreetingType("agentid") +".png"; 
				// Blocking download on this thread; any failure returns null, and SaveImage then
				// writes nothing, so an older saved picture stays in place.
				Bitmap imagebmp=getBitmapFromURL(imagepath);
				
				SaveImage(imagebmp,"agent",session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png");
				
				// If the file is present, the circular version replaces the initials; a decode or
				// crop failure is caught and leaves the picture view showing nothing new.
				boolean grouppicexists=Utils.picexists("agent",session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png");

				if(grouppicexists)
				{
					profilepic.setVisibility(View.VISIBLE);
					agenticonrl.setVisibility(View.INVISIBLE);
					
					try
					{
						String picpath= Environment.getExternalStorageDirectory().getAbsolutePath() +"/LinkedPhone/.agent/"+session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png";
						Bitmap bmp1=BitmapFactory.decodeFile(picpath);
						bmap= Utils.getCircleBitmap(bmp1,MainScreen.this);
						profilepic.setImageBitmap(bmap);
		            }
					catch(Exception cce)
					{
						cce.printStackTrace();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				// Picture downloads for customers and agents run in the background; each task
				// reopens the contacts tab when it ends if that tab is showing.
				loadingimagesbg=new loadingimages();
				loadingimagesbg.execute();
			}
			catch(Exception jj)
			{
				jj.printStackTrace();
			}
			
			try
			{
				loadingagentimagesbg=new loadingagentimages();
				loadingagentimagesbg.execute();
			}
			catch(Exception pp)
			{
				pp.printStackTrace();
			}
		}
		
		try
		{
			// Shows the upper-cased first letter of the trimmed first name in a colour chosen by
			// Utils.getcolorfont for that letter; an empty name throws on charAt(0), which is
			// caught and leaves the view unchanged.
			agentfirstnameview.setTextColor(Color.parseColor(Utils.getcolorfont(""+Character.toUpperCase(session.GetGreetingType("adminfirstname").trim().charAt(0)))));
			agentfirstnameview.setText(""+Character.toUpperCase(session.GetGreetingType("adminfirstname").trim().charAt(0)));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}

		
		try
		{
			agentlastnameview.setTextColor(Color.parseColor(Utils.getcolorfont(""+Character.toUpperCase(session.GetGreetingType("adminlastname").trim().charAt(0)))));
			agentlastnameview.setText(""+Character.toUpperCase(session.GetGreetingType("adminlastname").trim().charAt(0)));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
				
		
		// The permission dialog answers asynchronously, so the check below uses only the
		// permissions already held at this moment.
		requeststoragepermission();
		
		try
		{
			// The saved picture is read only when WRITE_EXTERNAL_STORAGE is granted; a missing
			// grant, a missing file or any exception falls back to the initials layout.
			if(ContextCompat.checkSelfPermission(MainScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				try
				{
					boolean grouppicexists=Utils.picexists("agent",session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png");

					if(grouppicexists)
					{
						profilepic.setVisibility(View.VISIBLE);
						agenticonrl.setVisibility(View.INVISIBLE);
						
						String picpath= Environment.getExternalStorageDirectory().getAbsolutePath() +"/LinkedPhone/.agent/"+session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png";
						Bitmap bmp1=BitmapFactory.decodeFile(picpath);
						bmap= Utils.getCircleBitmap(bmp1,MainScreen.this);
						profilepic.setImageBitmap(bmap);
					}
					else
					{
						profilepic.setVisibility(View.INVISIBLE);
						agenticonrl.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e)
				{
					profilepic.setVisibility(View.INVISIBLE);
					agenticonrl.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
			else
			{
				profilepic.setVisibility(View.INVISIBLE);
				agenticonrl.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception eee)
		{
			profilepic.setVisibility(View.INVISIBLE);
			agenticonrl.setVisibility(View.VISIBLE);
			eee.printStackTrace();
		}
		
	    // Clears the settings pause flag before opening the settings screen with a left slide
	    // animation.
	    linkedphoneicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				session.setgreetingtype("inboundcalllpsettingspause", "false");
				
				Intent myintent = new Intent(MainScreen.this,linkedphonesettings.class);
				startActivity(myintent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	    
	    // The picture and the initials layout open the same quick settings screen, so whichever of
	    // the two is visible responds to taps.
	    profilepic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				session.setgreetingtype("inboundcallquciksettingspause", "false");
				
				Intent myintent = new Intent(MainScreen.this,QuickSettings.class);
				startActivity(myintent);
				
			}
		});
	    
	    agenticonrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				session.setgreetingtype("inboundcallquciksettingspause", "false");
				
				Intent myintent = new Intent(MainScreen.this,QuickSettings.class);
				startActivity(myintent);
				
			}
		});
	    
	
	// The footer holds four or five equally weighted tab items; any stored value other than "5",
	// including empty, gives a weight sum of 4.
	if(session.GetGreetingType("weightsum").equalsIgnoreCase("5"))
	{
		footer.setWeightSum(5);
	}
	else
	{
		footer.setWeightSum(4);
	}
	
	// Leaving this screen ends any contact edit mode that was stored.
	session.setgreetingtype("editcontact", "false");
	
	// Restores the saved tab. The stored values "chat" and "virtualreceptionist" map to the types
	// "messages" and "receptionist". Any other value, including empty, opens no fragment. The
	// dialpad resets its history position unless the keypad view was the one last shown.
	if(session.GetGreetingType("currenttab").equalsIgnoreCase("contacts"))
	{
		openfragment("contacts");
	}
	else
	{
		if(session.GetGreetingType("currenttab").equalsIgnoreCase("dialpad"))
		{
			if(!session.GetGreetingType("keypadorhistory").equalsIgnoreCase("keypad"))
			{
				session.setgreetingtype("callhistorycurrentposition","0");
			}
			openfragment("dialpad");
		}
		else
		{
			if(session.GetGreetingType("currenttab").equalsIgnoreCase("chat"))
			{
				openfragment("messages");
			}
			else
			{
				if(session.GetGreetingType("currenttab").equalsIgnoreCase("notes"))
				{
					openfragment("notes");
				}
				else
				{
					if(session.GetGreetingType("currenttab").equalsIgnoreCase("virtualreceptionist"))
					{
						openfragment("receptionist");
					}
				}
			}
		}
	}
	
	// A "contacts" push clears the refresh flag and runs a sync. Any other push type unregisters
	// this receiver and calls onResume, which registers it again and redraws the current tab.
	mRegistrationBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // checking for type intent filter
	        if (intent.getAction().equals("pushNotification2")) {
	        } else if (intent.getAction().equals("sentTokenToServer")){
	        	
	        	Toast.makeText(getApplicationContext(), "GCM registration token is stored in server!", Toast.LENGTH_LONG).show();
	        }
	        else if (intent.getAction().equals("pushNotification"))
	        {
	        	if(intent.getStringExtra("pushtype").equalsIgnoreCase("contacts"))
	        	{
	        		// Clearing the flag makes getcontactsfromserver skip its early return even
	        		// when local clients already exist.
	        		session.setgreetingtype("customercontactsrefreshing", "false");
	        		getcontactsfromserver();
	        	}
	        	else
	        	{
	        		// Calling onResume directly re-runs the tab redraw and registers the receiver
	        		// again, so it is unregistered first.
	        		LocalBroadcastManager.getInstance(MainScreen.this).unregisterReceiver(this);
	        		onResume();
	        	}
	        }
	        else if(intent.getAction().equals("pushNotification2"))
	    	{
	    		onResume();
	    	}
	      }
	    };
	    
	    // Reads the system memory state into a local flag.
	    ActivityManager.MemoryInfo memoryInfo = getAvailableMemory();
	    boolean lowmemory=memoryInfo.lowMemory;
	    
	}
	
	/**
	 * Writes the bitmap as a PNG into the hidden folder "/LinkedPhone/.<foldername>" on external
	 * storage, replacing any existing file. A null bitmap is ignored, so no file is written and
	 * any existing file is kept.
	 */
	private static void SaveImage(Bitmap finalBitmap,String foldername,String name) {
		if(finalBitmap==null) return;

        String root=Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/LinkedPhone/."+foldername);    
        myDir.mkdirs();
        String fname = name;
        File file = new File (myDir, fname);
        // The old file is deleted first so the new PNG fully replaces it.
        if (file.exists ()) file.delete (); 
        try {
               FileOutputStream out = new FileOutputStream(file);
               // PNG is lossless, so Android ignores the quality value of 90.
               finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
               out.flush();
               out.close();

        } catch (Exception e) {
               e.printStackTrace();
        }
   }
	
	/**
	 * Opens an HTTP connection, decodes the response stream and returns the bitmap. Any exception
	 * returns null, and decodeStream also returns null when the body is not an image. The call
	 * blocks until the download finishes.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
	 * Fills a MemoryInfo snapshot from the system activity service.
	 */
	private ActivityManager.MemoryInfo getAvailableMemory() {
	    ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);
	    return memoryInfo;
	}
	
	/**
	 * Matches the clicked view by identity against each footer layout. The stored list position
	 * for that tab is reset before it opens, so the list starts at the top; contacts resets to ""
	 * and the others to "0". The receptionist tab keeps no position. A view that matches none of
	 * the layouts does nothing.
	 */
	public void selectFrag(View v) {
		if (v == findViewById(R.id.contactslyt)) {
			session.setgreetingtype("contactslistcurrentposition","");
			openfragment("contacts");
		}
		else
		{
			if (v == findViewById(R.id.calllyt)) {
				session.setgreetingtype("callhistorycurrentposition","0");
				openfragment("dialpad");
			}
			else
			{
				if (v == findViewById(R.id.messageslyt)) {
					session.setgreetingtype("msgcurrentposition","0");
					openfragment("messages");
				}
				else
				{
					if (v == findViewById(R.id.noteslyt)) {
						session.setgreetingtype("notescurrentposition","0");
						openfragment("notes");
					}
					else
					{
						if (v == findViewById(R.id.vrlayout)) {
							openfragment("receptionist");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each branch stores the tab key that onCreate and onResume read back ("chat" for messages,
	 * "virtualreceptionist" for the receptionist), sets the title, shows the highlighted "2" icon
	 * for the selected tab and the plain icon for the others, and builds a new fragment. Every
	 * caller here passes one of the five handled types.
	 */
	public void openfragment(String type) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		
		if(type.equalsIgnoreCase("contacts"))
		{
			session.setgreetingtype("currenttab", "contacts");
			pageTitle.setText("Contacts");
			
			contacts.setBackgroundResource(R.drawable.contacts2);
			
			call.setBackgroundResource(R.drawable.call);
			
			messages.setBackgroundResource(R.drawable.messages);
			
			notes.setBackgroundResource(R.drawable.notes);
			
			vrimageview.setBackgroundResource(R.drawable.vricon);

			fragment = new Contacts();
		}
		else
		{
			if(type.equalsIgnoreCase("dialpad"))
			{
				session.setgreetingtype("currenttab", "dialpad");
				pageTitle.setText("Call");
				
				contacts.setBackgroundResource(R.drawable.contacts);
				
				call.setBackgroundResource(R.drawable.call2);
				
				messages.setBackgroundResource(R.drawable.messages);
				
				notes.setBackgroundResource(R.drawable.notes);
				
				vrimageview.setBackgroundResource(R.drawable.vricon);

				fragment = new KeyPadFragment();
			}
			else
			{
				if(type.equalsIgnoreCase("messages"))
				{
					session.setgreetingtype("currenttab", "chat");
					pageTitle.setText("Messages");
					
					contacts.setBackgroundResource(R.drawable.contacts);
					
					call.setBackgroundResource(R.drawable.call);
					
					messages.setBackgroundResource(R.drawable.messages2);
					
					notes.setBackgroundResource(R.drawable.notes);
					
					vrimageview.setBackgroundResource(R.drawable.vricon);

					fragment = new MessagesFragment();
				}
				else
				{
					if(type.equalsIgnoreCase("notes"))
					{
						session.setgreetingtype("currenttab", "notes");
						pageTitle.setText("LinkedNotes");
						
						contacts.setBackgroundResource(R.drawable.contacts);
						
						call.setBackgroundResource(R.drawable.call);
						
						messages.setBackgroundResource(R.drawable.messages);
						
						notes.setBackgroundResource(R.drawable.notes2);
						
						vrimageview.setBackgroundResource(R.drawable.vricon);

						fragment = new NotesFragment();
					}
					else
					{
						if(type.equalsIgnoreCase("receptionist"))
						{
							session.setgreetingtype("currenttab", "virtualreceptionist");
							pageTitle.setText("Virtual Receptionist");
							
							contacts.setBackgroundResource(R.drawable.contacts);
							
							call.setBackgroundResource(R.drawable.call);
							
							messages.setBackgroundResource(R.drawable.messages);
							
							notes.setBackgroundResource(R.drawable.notes);
							
							vrimageview.setBackgroundResource(R.drawable.vricon2);

							fragment = new VirtualFragment();
						}
					}
				}
			}
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction tx = fragmentManager.beginTransaction();
			// replace removes whatever fragment is in the container. commitAllowingStateLoss lets
			// this run from the receiver or a finishing task even after the state has been saved,
			// at the cost of losing the change if the activity is later restored.
			tx.replace(R.id.fragment_place, fragment);
			tx.commitAllowingStateLoss();
	}
	
	
	
	/**
	 * Full-screen welcome dialog with fixed text; the second line is hidden, and tapping the OK
	 * layout cancels the dialog.
	 */
	public void customdialog3()
    {
       
            final Dialog dialog4;
            dialog4=new Dialog(MainScreen.this,R.style.ransparent);
            dialog4.setContentView(R.layout.customalertwhitebg);
            // The dialog window takes the full display size measured in onCreate.
            dialog4.getWindow().setLayout(screenwidth, screenheight);
   
            RelativeLayout signup = (RelativeLayout)dialog4.findViewById(R.id.popoklayout);
            
            TextView textview1 = (TextView)dialog4.findViewById(R.id.popuptext1);
            TextView textview2 = (TextView)dialog4.findViewById(R.id.popuptext2);
            TextView textview3 = (TextView)dialog4.findViewById(R.id.popuptext3);
            
            textview1.setTypeface(face_avenir);
            textview2.setTypeface(face_avenir);
            textview3.setTypeface(face_avenir);
            
            textview1.setTextSize(17);
            textview2.setTextSize(17);
            
            textview1.setText("LinkedPhone is Now Active");
            // Replaces the null typeface set above with the default typeface in bold for the
            // heading only.
            textview1.setTypeface(null, Typeface.BOLD);
            
            textview2.setText("Now Active");
            textview2.setVisibility(View.GONE);
            
            textview3.setText("Nicely Done! You're set up to receive business calls. To test things out, call your business number from a different phone (or have a friend call). Customize the call experience in Virtual Receptionist.");
            
           
            dialog4.show();
            
            signup.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        dialog4.cancel();
                }
            });
        }  
	
	/**
	 * Only on API 23 and later, where permissions are granted at runtime. If CALL_PHONE is
	 * missing, the call, phone state and call log permissions are requested together under code
	 * 100; on older versions they are granted at install.
	 */
	public void requeststoragepermission()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
		{
			if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) 
			{
			    requestPermissions(new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_CALL);
			}
		}
	}
	
	
	/**
	 * Marks the screen and notes as not visible for other components and stops push handling while
	 * paused. If an inbound call is in progress, the pause is recorded so the next onResume opens
	 * that caller's contact page.
	 */
	@Override
	protected void onPause() {
		session.setgreetingtype("Isvisible", "false");
		session.setgreetingtype("notesvisible", "false");
		if(mRegistrationBroadcastReceiver!=null)
		{
			// LocalBroadcastManager ignores the removal of a receiver that is not registered, so
			// the repeated calls in onPause, onStop and onDestroy do not throw.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		}
		
		if(session.GetGreetingType("inboundcalling").equalsIgnoreCase("true"))
		{
			session.setgreetingtype("inboundcallpause","true");
		}
		
		super.onPause();
	}
	
	/**
	 * Registers the receiver for "pushNotification" on every resume, matching the unregister in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// register new push message receiver
	      // by doing this, the activity will be notified each time a new message arrives
	            LocalBroadcastManager.getInstance(this).registerReceiver(
	            mRegistrationBroadcastReceiver , new IntentFilter("pushNotification"));		
	            
	    session.setgreetingtype("optionswizard", "false");
	    
	    if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled"))
		{
			agentstatusiv.setImageResource(R.drawable.offline);
		}
		else
		{
			if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy"))
			{
				agentstatusiv.setImageResource(R.drawable.busy);
			}
			else
			{
				agentstatusiv.setImageResource(R.drawable.online);
			}
		}
		
	    // During an inbound call, a recorded pause is consumed here. The number from the push
	    // becomes the selected customer, the notes tab and customer flags are set, and Contactinfo
	    // opens with the customer id looked up by that number. Tabs are not redrawn on this path.
	    if(session.GetGreetingType("inboundcalling").equalsIgnoreCase("true"))
	    {
	    	if(session.GetGreetingType("inboundcallpause").equalsIgnoreCase("true"))
	    	{
	    		session.setgreetingtype("inboundcallpause", "false");
		    	session.setgreetingtype("selectedcustomernumber", session.GetGreetingType("selectedcustomernumberfrompush"));
		    	session.setgreetingtype("contactinfopagenotes", "false");
				session.setgreetingtype("noteslistcurrentposition", "0");
				session.setgreetingtype("contacttype", "customer");
				session.setgreetingtype("fromhome", "notes");
				session.setgreetingtype("currenttab", "notes");
				session.setgreetingtype("comingfromhomepage","false");
				
				
	    		Intent intent5=new Intent(MainScreen.this,Contactinfo.class);
	    		session.setgreetingtype("customerid", helper.getcontactid(session.GetGreetingType("selectedcustomernumberfrompush")));
				startActivity(intent5);
	    	}
	    	
	    }
	    else
	    {
	    	// Outside a call, the selected number, message number and open-bubble flags are
	    	// cleared, and the saved tab is redrawn so its data is fresh. The receptionist tab is
	    	// not redrawn here.
	    	session.setgreetingtype("selectedcustomernumber", "");
	    	session.setgreetingtype("messagenumber", "");

			session.setgreetingtype("chatbubbleisopen", "false");
			session.setgreetingtype("notesbubbleisopen", "false");
			session.setgreetingtype("editcontact", "false");
			
			
			if(session.GetGreetingType("currenttab").equalsIgnoreCase("chat"))
			{
				// Opening messages removes the notification posted with id 0.
				cancelNotification(MainScreen.this, 0);
				openfragment("messages");
			}
			else
			{
				if(session.GetGreetingType("currenttab").equalsIgnoreCase("notes"))
				{
					openfragment("notes");
				}
				else
				{
					if(session.GetGreetingType("currenttab").equalsIgnoreCase("dialpad"))
					{
						openfragment("dialpad");
					}
					else
					{
						if(session.GetGreetingType("currenttab").equalsIgnoreCase("contacts"))
						{
							openfragment("contacts");
						}
					}
				}
			}
			
			// A company name change recorded elsewhere reloads both picture sets once, because the
			// flag is cleared first.
			if(session.GetGreetingType("companynameupdated").equalsIgnoreCase("true"))
			{
				session.setgreetingtype("companynameupdated", "false");
				
				try
				{
					loadingimagesbg=new loadingimages();
					loadingimagesbg.execute();
				}
				catch(Exception jj)
				{
					jj.printStackTrace();
				}
				
				try
				{
					loadingagentimagesbg=new loadingagentimages();
					loadingagentimagesbg.execute();
				}
				catch(Exception pp)
				{
					pp.printStackTrace();
				}
			}
	    }
	   
	}
	
	/**
	 * Runs the task once on the calling thread, after which it reposts itself every INTERVAL;
	 * stopRepeatingTask removes the pending post and ends the cycle.
	 */
	void startRepeatingTask()
	{
	    mHandlerTask.run();
	}
	
	void stopRepeatingTask()
	{
	    mHandler.removeCallbacks(mHandlerTask);
	}
	
	/**
	 * Clears the new messages flag once the database reports at least one unread message, and
	 * always schedules the next run 3000 ms later.
	 */
	Runnable mHandlerTask = new Runnable()
	{
	    @Override 
	    public void run() 
	    {
	    	if(session.GetGreetingType("newmessages").equalsIgnoreCase("true"))
			{
				if(helper.totalunreadmessages2()>0)
				{
					session.setgreetingtype("newmessages", "false");
				}
			}
	    	
	    	mHandler.postDelayed(mHandlerTask, INTERVAL);
	    }
	};
	
	
	/**
	 * Unregisters again in case onPause was skipped or the receiver was registered since then.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mRegistrationBroadcastReceiver!=null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		session.setgreetingtype("Isvisible", "false");
		session.setgreetingtype("notesvisible", "false");
		if(mRegistrationBroadcastReceiver!=null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		}
		
		if(loadingagentimagesbg!=null)
		{
			// cancel(true) marks the tasks cancelled and interrupts their threads, so
			// onPostExecute does not run and an ongoing download may stop.
			loadingagentimagesbg.cancel(true);
		}
		
		if(loadingimagesbg!=null)
		{
			loadingimagesbg.cancel(true);
		}
		
		try
		{
			Runtime.getRuntime().gc();
		}
		catch(Exception rr)
		{
			rr.printStackTrace();
		}
		
		// Frees the pixel memory and drops the reference so nothing later uses a recycled bitmap.
		if(bmap!=null)
		{
			bmap.recycle();
			bmap=null;
		}
		
	}
	
	/**
	 * Removes the untagged notification posted with that id.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancel(notifyId);
	 }
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored on this screen.
	}
	
	/**
	 * Skips the sync while a refresh is marked running and local clients already exist, and also
	 * when offline. Otherwise a worker thread fetches the data and the parsing and database writes
	 * run on the UI thread.
	 */
	private void getcontactsfromserver()
	{
		if(session.GetGreetingType("customercontactsrefreshing").equalsIgnoreCase("true") && helper.getclientscount()!=0)
		{
			
		}
		else
		{
			ConnectivityManager cm =(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	 		
	 		if(Utility.isOnline(cm)!=true)
	 		{
	 			
	 		}
	 		else
	 		{
	 			Thread customerdetailsthread = new Thread(){
 			        public void run(){
 			                ServiceHandler sh=new ServiceHandler();
 			                // The stored customer_latesttime is sent, and a successful response
 			                // replaces it, so each request carries the time returned by the
 			                // previous successful one.
 			                final String json_userdetails=sh.makeServiceCall("https://backend.example/LinkedPhone_Mobile_Android_Version9/GetLatestData?phoneNumber="+session.getUserDetails().get("phone")+"&servicepwd="+session.GetGreetingType("profilekey")+"&contacttime="+session.GetGreetingType("customer_latesttime")); 
 			            runOnUiThread(new Runnable() {
 					      	     public void run() {
 					      	    	 
 					      	    	 
	 					      		 try {
			                           JSONObject jObj = new JSONObject(json_userdetails);
			                           String success=jObj.getString("success");
			                       
			                           // Any value other than "true" ends the refresh state;
			                           // "true" updates the agent status and latest time when
			                           // present.
			                           if(success.equalsIgnoreCase("true"))
			                           {
			                        	  if(jObj.has("agentstatus"))
			                        	  {
			                        		  session.setgreetingtype("agentsstatus",""+jObj.getString("agentstatus"));
			                        	  }
			                        	   
			                        	  if(jObj.has("customer_latesttime"))
			                        	  {
			                        		  session.setgreetingtype("customer_latesttime",""+jObj.getString("customer_latesttime"));
			                        	  }
			                        	  
			                        	  // This stays "true" while the server returned customers,
			                        	  // so the next push inside the skip window in
			                        	  // getcontactsfromserver is ignored. It is reset to
			                        	  // "false" when the customer list comes back empty, the
			                        	  // call fails or the picture task ends.
			                        	  session.setgreetingtype("customercontactsrefreshing", "true");
			                        	  
			                        	  try
			                        	  {
			                        		  boolean newcompanyname=false;
			                        		  
			                        		  JSONArray customerinfo= jObj.getJSONArray("customerinfo");
			                        		  
			                        		  try
			                        		  {
			                        			  // A company name different from the stored one is
			                        			  // saved, and newcompanyname later starts the agent
			                        			  // picture task; a missing "companyname" key only
			                        			  // skips this check.
			                        			  if(!session.getcompanyname().equalsIgnoreCase(""+jObj.getString("companyname")))
				                        		  {
				                        			  session.createcompany(""+jObj.getString("companyname"));
			                        				  newcompanyname=true;
				                        		  }	
			                        		  }
			                        		  catch(JSONException dd)
			                        		  {
			                        			  dd.printStackTrace();
			                        		  }
			                        		  
			                        		  if(customerinfo.length()>0)
			                        		  {
			                        			  // Each customer's row is deleted and inserted again,
			                        			  // so the server's values replace the local ones;
			                        			  // emails, addresses and phone numbers are then added
			                        			  // entry by entry. A missing key in one of those
			                        			  // entries skips only that entry, but a missing list
			                        			  // skips the remaining lists for that customer.
			                        			  for(int i=0;i< customerinfo.length();i++)
				                        		  {
					                        		  JSONObject userdetails = customerinfo.getJSONObject(i);
					                        		  try
					                        		  {
					                        		  
					                        		  try
					                        		  {
					                        			  helper.delete_selected_contact(userdetails.getString("customerID"));
					                        		  }
					                        		  catch(JSONException e)
					                        		  {
					                        			  e.printStackTrace();
					                        		  }
					                        		  
					                        		  helper.setcustomers(userdetails.getString("customerID"),
					                        				  userdetails.getString("firstName").trim(),
					                        				  userdetails.getString("lastName").trim(),
					                        				  userdetails.getString("profilestatus").trim(),
					                        				  userdetails.getString("designation").trim(),
					                        				  userdetails.getString("snippets").trim(),
					                        				  userdetails.getString("dateofbirth").trim(),
					                        				  userdetails.getString("photo"),
					                        				  userdetails.getString("notes").trim(),
					                        				  userdetails.getString("companyname").trim(),
					                        				  "contacts"
					                        				  );
					                        		  
					                        		  JSONArray email= userdetails.getJSONArray("email");
					                        		  
					                        		  if(email.length()>0)
					                        		  {
					                        			  for(int emailindex=0;emailindex< email.length();emailindex++)
						                        		  {
						                        			  JSONObject emaildetails = email.getJSONObject(emailindex);
						                        			  
						                        			  try
						                        			  {
						                        				  helper.setcustomeremail(
							                        					userdetails.getString("customerID"),
							                        					emaildetails.getString("email"),
							                        					emaildetails.getString("type"),
							                        					emaildetails.getString("id")
										                        		);
						                        			  }
						                        			  catch(JSONException e)
						                        			  {
						                        				  e.printStackTrace();
						                        			  }
						                        			  
						                        			  
						                        		  }
					                        		  }
					                        		  
					                        		  JSONArray address= userdetails.getJSONArray("address");
					                        		  
					                        		  if(address.length()>0)
					                        		  {
					                        			  for(int addressindex=0;addressindex< address.length();addressindex++)
						                        		  {
						                        			  JSONObject addressdetails = address.getJSONObject(addressindex);
						                        			  // A missing address key throws JSONException, which
						                        			  // skips only that address entry.
						                        			  try
						                        			  {
						                        			  helper.setcustomeraddress(
						                        					  userdetails.getString("customerID"),
						                        					  addressdetails.getString("appartementno"),
						                        					  addressdetails.getString("street"),
						                        					  addressdetails.getString("pincode"),
						                        					  addressdetails.getString("city"),
						                        					  addressdetails.getString("state"),
						                        					  addressdetails.getString("country"),
						                        					  addressdetails.getString("type"),
						                        					  addressdetails.getString("id")
							                        				  );
						                        			  }
						                        			  catch(JSONException e)
						                        			  {
						                        				  e.printStackTrace();
						                        			  }
						                        		  }
					                        		  }
					                        		  
					                        		  JSONArray phonenumbers= userdetails.getJSONArray("phoneNumber");
					                        		  
					                        		  if(phonenumbers.length()>0)
					                        		  {
					                        			  for(int phonenumberindex=0;phonenumberindex< phonenumbers.length();phonenumberindex++)
						                        		  {
						                        			  JSONObject phonedetails = phonenumbers.getJSONObject(phonenumberindex);
						                        			  
						                        			  try
						                        			  {
						                        				  helper.setcustomerphonenumbers(userdetails.getString("customerID"),
							                        					phonedetails.getString("phonenumber"),
							                        					phonedetails.getString("phoneid"),
							                        					phonedetails.getString("type"),
							                        					phonedetails.getString("sate"),
							                        					""
							                        					);
						                        			  }
						                        			  catch(JSONException e)
						                        			  {
						                        				  e.printStackTrace();
						                        			  }
						                        		  }
					                        		  }
					                        		  }
					                        		  catch(JSONException e)
					                        		  {
					                        			  e.printStackTrace();
					                        		  }
					                        		  
				                        		  }
			                        			  
			                        			  // Setting "fromserver" makes the picture task
			                        			  // download the first client's picture
			                        			  // unconditionally; with three clients, row 0 is
			                        			  // always fetched and rows 1 and 2 only when their
			                        			  // files are missing.
			                        			  try
			    						        {
			    						        	session.setgreetingtype("fromserver", "true");
			    						        	loadingimagesbg=new loadingimages();
			    						        	loadingimagesbg.execute();
			    						        }
			    						        catch(Exception jkj)
			    						        {
			    						        	jkj.printStackTrace();
			    						        }
			                        			  
			                        			  // Agent pictures are refreshed only when the company
			                        			  // name changed, because it is part of every saved
			                        			  // file name.
			                        			  if(newcompanyname)
			                        			  {
			                        				  try
				    						        {
				    						        	session.setgreetingtype("fromserver", "true");
				    						        	loadingagentimagesbg=new loadingagentimages();
				    						        	loadingagentimagesbg.execute();
				    						        }
				    						        catch(Exception jkj)
				    						        {
				    						        	jkj.printStackTrace();
				    						        }
			                        			  }
			                        			  
			                        		  }
			                        		  else
			                        		  {
			                        			  // An empty customer list ends the refresh, so the
			                        			  // next push starts a new sync.
			                        			  session.setgreetingtype("customercontactsrefreshing", "false");
			                        		  }
			                        		  
			                        		  try
					                          {
			                        			// Server-listed deletions run whether or not
			                        			// customers were returned; an entry without
			                        			// "customerID" skips only that entry.
			                        			if(jObj.has("deletecustomer"))
				                        		{
				                        		  JSONArray orders= jObj.getJSONArray("deletecustomer");
				                        		  
				                        		  for(int i=0;i< orders.length();i++)
				                        		  {
					                                  JSONObject orderjson = orders.getJSONObject(i);
					                                  
					                                  try
					                                  {
					                                	  helper.deletecontact(orderjson.getString("customerID"));
					                                  }
					                                  catch(JSONException e)
					                                  {
					                                	  e.printStackTrace();
					                                  }
				                                  }
				                        		}	
					                          }
					                          catch(Exception e)
					                          {
					                        	  e.printStackTrace();
					                          }
			                        		  
			                        	  }
			                        	  catch(JSONException e)
			                        	  {
			                        		  e.printStackTrace();
			                        	  }
			                           }
			                           else
			                           {
			                        	   session.setgreetingtype("customercontactsrefreshing", "false");
			                           }
	 					      		
	 					      		// Redraws the contacts tab if it is showing so the new rows
	 					      		// appear, also after a failed response.
	 					      		if(session.GetGreetingType("currenttab").equalsIgnoreCase("contacts"))
		 				        	{
		 			    				openfragment("contacts");
		 			    			}
	 					      		} 
						      		catch (JSONException e) 
						            {
						      			e.printStackTrace();
						      		}
 					     	     }
 	 					     	});
 			        }
 			    };
 			    customerdetailsthread.start();
	 		}
		}
	}
	
	/**
	 * Downloads customer profile pictures into the hidden "customer" folder. The first row is
	 * fetched unconditionally when "fromserver" is set, and the flag is cleared there; every other
	 * row is fetched only when no saved file exists. show[0] supplies the id in each file name.
	 */
	class loadingimages extends AsyncTask<String, String, String>
	{
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	    	  try
	          {
	        	  // With no clients, nothing is downloaded, but onPostExecute still runs and
	        	  // clears the refresh flag.
	        	  if(helper.getclientscount2()>0)
	        	  {
	        		  ArrayList<String>companyname=new ArrayList<String>();
		        	  
		        	  try
		        	  {
		        		  ArrayList<String[]>imagestatus=helper.getclientsstatus();
			        	  
			        	  for(int i = 0 ; i < imagestatus.size() ; i ++)
						  {
			        		  String[] show = imagestatus.get(i);
	    					  
	    					  if(session.GetGreetingType("fromserver").equalsIgnoreCase("true"))
					        	{
					        		session.setgreetingtype("fromserver","false");
					        		
					        		try
						        	{
							    		String imagepath="https://backend.example/profilepic/"+session.GetGreetingType("profilekey")+"/customer/"+session.getcompanyname().replace(" ","")+show[0]+".png"; 
							    		
							    		
							    		bmap=Utils.getBitmapFromURL(imagepath);
										
										Utils.SaveImage(bmap,"customer",session.getcompanyname().replace(" ","")+show[0]+".png");
						        	}
						        	catch(Exception eee)
						        	{
						        		eee.printStackTrace();
						        	}
					        	}
					        	else
					        	{
					        		boolean grouppicexists2=Utils.picexists("customer",session.getcompanyname().replace(" ","")+show[0]+".png");
					    			
					    					if(grouppicexists2)
					    					{
					    						
					    					}
					    					else
					    					{
					    						try
									        	{
										    		String imagepath="https://backend.example/profilepic/"+session.GetGreetingType("profilekey")+"/customer/"+session.getcompanyname().replace(" ","")+show[0]+".png"; 
										    		
										    		
										    		bmap=Utils.getBitmapFromURL(imagepath);
													
													Utils.SaveImage(bmap,"customer",session.getcompanyname().replace(" ","")+show[0]+".png");
									        	}
									        	catch(Exception eee)
									        	{
									        		eee.printStackTrace();
									        	}
					    					 }
					        	}
						  }
		        	  }
		        	  catch(Exception cc)
		        	  {
		        		  cc.printStackTrace();
		        	  }
	        	  }
	          }
	          catch(Exception qq)
	          {
	        	  qq.printStackTrace();
	          }
	  		
	    	return "";
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String b) {
	        
	    	// The contacts refresh ends here, so its flag is cleared.
	    	session.setgreetingtype("customercontactsrefreshing", "false");
	    	// Reopens the contacts tab only when it is showing the customer list, so the new
	    	// pictures appear.
	    	if(session.GetGreetingType("currenttab").equalsIgnoreCase("contacts") 
					&& session.GetGreetingType("contactstype").equalsIgnoreCase("contacts"))
			 {
				openfragment("contacts");
			 }
			
	    }
	}
	
	/**
	 * Same download rules as loadingimages, applied to agent rows and the hidden "agent" folder.
	 * Its onPostExecute leaves the refresh flag untouched.
	 */
	class loadingagentimages extends AsyncTask<String, String, String>
	{
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	    	  try
	          {
	        	  if(helper.getagentscount2()>0)
	        	  {
	        		  ArrayList<String>companyname=new ArrayList<String>();
		        	  
		        	  try
		        	  {
		        		  ArrayList<String[]>imagestatus=helper.getagentsstatus();
			        	  
			        	  for(int i = 0 ; i < imagestatus.size() ; i ++)
						  {
			        		  String[] show = imagestatus.get(i);
	    					  
	    					  if(session.GetGreetingType("fromserver").equalsIgnoreCase("true"))
					        	{
					        		session.setgreetingtype("fromserver","false");
					        		
					        		try
						        	{
							    		String imagepath="https://backend.example/profilepic/"+session.GetGreetingType("profilekey")+"/agent/"+session.getcompanyname().replace(" ","")+show[0]+".png"; 
							    		
							    		
							    		bmap=Utils.getBitmapFromURL(imagepath);
										
										Utils.SaveImage(bmap,"agent",session.getcompanyname().replace(" ","")+show[0]+".png");
						        	}
						        	catch(Exception eee)
						        	{
						        		eee.printStackTrace();
						        	}
					        	}
					        	else
					        	{
					        		boolean grouppicexists2=Utils.picexists("agent",session.getcompanyname().replace(" ","")+show[0]+".png");
					    			
					    					if(grouppicexists2)
					    					{
					    						
					    					}
					    					else
					    					{
					    						try
									        	{
										    		String imagepath="https://backend.example/profilepic/"+session.GetGreetingType("profilekey")+"/agent/"+session.getcompanyname().replace(" ","")+show[0]+".png"; 
										    		
										    		
										    		bmap=Utils.getBitmapFromURL(imagepath);
													
													Utils.SaveImage(bmap,"agent",session.getcompanyname().replace(" ","")+show[0]+".png");
									        	}
									        	catch(Exception eee)
									        	{
									        		eee.printStackTrace();
									        	}
					    					 }
					        	}
						  }
		        	  }
		        	  catch(Exception cc)
		        	  {
		        		  cc.printStackTrace();
		        	  }
	        	  }
	          }
	          catch(Exception qq)
	          {
	        	  qq.printStackTrace();
	          }
	  		
	    	return "";
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String b) {
	        
	    	// Agent lists are identified by the company name stored in "contactstype", so the tab
	    	// is reopened only while that list is showing.
	    	if(session.GetGreetingType("currenttab").equalsIgnoreCase("contacts") 
					&& session.GetGreetingType("contactstype").equalsIgnoreCase(session.getcompanyname()))
			 {
				openfragment("contacts");
			 }
			
	    }
	}
	
}
