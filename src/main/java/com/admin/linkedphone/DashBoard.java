/*
 * Shows an account dashboard of tiles (number status, active calls, active users, call queue,
 * remaining balance and the selected number) and opens list dialogs from them. A LoadAlbums task
 * requests the dashboard for the period that the day, week and month buttons store in flag, and
 * for the number stored as "selectedvirtualnumber". It saves the response in the session, copies
 * its values into String fields, and then writes those fields into the tiles and rebuilds the
 * two-page pager. While the activity is resumed, mHandlerTask re-reads the cached response every
 * INTERVAL ms and updates the stored "balance". The number-picker, active-calls and call-history
 * dialogs fill shared list fields that their adapters read by position, so each dialog resets its
 * lists before fetching and binds them on the UI thread.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AlertDialogManager;
import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.DayResult;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.pointrenderers.BarPointRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends FragmentActivity 
{
	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
	static final String SENDER_ID = "YOUR_SENDER_ID";
	private ViewPager myPager;
	private ViewPager viewPager;
	/**
	 * View references looked up in onCreate; the value views among them are rewritten with the
	 * latest figures each time a LoadAlbums task finishes.
	 */
	TextView title,daytext,weektext,monthtext,title2,footer,avgdurationtv,mntsusedtv,statustv,actcallstv
	,avgwaittimetv,calltransferstv,actuserstv,refreshtv,optionstv,editbutton,phonenumbertv,noofcallstv,
	numberstatustv,msgtv,activecallscounttv,callqtv,activeuserscounttv,callqueuetv,minutesusedtv,shifttext,todayrtext
	,thismonthtext,callvolumetv,thisweektext,messagescounttv;
	RelativeLayout headerrl,headerrl2,daybtn,weekbtn,monthbtn,statusrl,activallsrl,activeusersrl,callqrl,minutestl,callvolumerl,todayrl,
	thismonthrl,thisweekrl,messagesrl;
	LinearLayout header2,numberslt,dashboardlt,firstlt,secondlt,thirdlt;
	ImageView backbutton,button,settingsbtn,image1,image2,image3,image4,greetingsimage,deleteimage,agentsinfo,
	callsinfo;
	private List<DayResult> dayResults,dayResults2;
	RadCartesianChartView chartView,chartView2;
	private TextView[] dots;
	private ViewPagerAdapter ViewPagerAdapter;
	/**
	 * Parallel lists filled by callhistorydialog, one call per index across all of them.
	 * virtualnumber also gets one blank entry at the end, so it is one longer than the others and
	 * sets the row count of CustomAdapterCallhistory.
	 */
	List<String> virtualnumber= new ArrayList<String>();
	List<String> customernumber = new ArrayList<String>();
	List<String> calldate = new ArrayList<String>();
	List<String> calltype = new ArrayList<String>();
	List<String> callduration = new ArrayList<String>();
	List<String> agentnumber = new ArrayList<String>();
	/**
	 * Names of busy agents, and their state text, filled by activecallsdialog and read by
	 * CustomAdapterActivecalls.
	 */
	List<String> agentname=new ArrayList<String>();
	List<String> agentstatus=new ArrayList<String>();
	List<String> names;
	/**
	 * Raw body of the last dashboard request, written on the LoadAlbums background thread.
	 */
	String jsonStr="";
	/**
	 * Latest LoadAlbums started; each trigger replaces it with a new task, because an AsyncTask
	 * can be executed only once.
	 */
	LoadAlbums loadalbums;
	private LinearLayout dotsLayout;
	LinearLayout threebuttonsrl;
	SwipeRefreshLayout cSwipeRefreshLayout;
	/**
	 * True when a load comes from pull-to-refresh or a number pick, so onPreExecute skips the
	 * blocking dialog; onPostExecute sets it back to false.
	 */
	boolean refreshflag=false;
	int count=0;
	int screenwidth,screenheight;
	AppDatabaseHelper helper;
	ListView vnlv;
	String vns,regid;
	ProgressDialog pDialog;
	Dialog dialog3;
	String result;
	/**
	 * Delay in milliseconds between runs of mHandlerTask.
	 */
	private static int INTERVAL=2000;
	ViewGroup rootView,rootView2; 
	View vline1,vline2;
	/**
	 * Chooses the report type sent by LoadAlbums: "today" maps to hourly, "thisweek" to daily and
	 * "thismonth" to monthly.
	 */
	String flag="today";
	boolean flag2=true;
	boolean flag3=false;
	/**
	 * Tile values shown before the first response arrives. mainbalance and minutesused must parse
	 * as integers, because the remaining balance is their difference.
	 */
	String numberstatus="OPEN",activecallscount="0",callqueue="0",activeuserscount="0",minutesused="0",
			countofmessages="0",noofcalls,avgduration,
			avgwaittime,mainbalance="0",productname="0";
	/**
	 * Key-value store that holds the login key, the selected number, cached responses and flags,
	 * read with GetGreetingType and written with setgreetingtype.
	 */
	SessionManager session;
	int messagescount=0;
	/**
	 * Account numbers in the reverse of their stored order, rebuilt by the messages tile and by
	 * agentasvirtualnumber and listed by Statusadapter.
	 */
	List<String> phnumbers= new ArrayList<String>();
	RelativeLayout optionsrl,calltransfersrl;
	/**
	 * Layouts turned into albumlist entries in onCreate, each a map holding one layout id under
	 * "name".
	 */
	Integer[] intlist=new Integer[] {R.layout.dashboardone};
	ArrayList<HashMap<String, Integer>> albumlist;
	/**
	 * Created while the activity is constructed on the main thread, so tasks it posts run on that
	 * thread.
	 */
	Handler mHandler = new Handler();
	AsyncTask<Void, Void, Void> mRegisterTask;
	AlertDialogManager alert;
	RelativeLayout agentorcalls;

	@SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

		// Screen size in pixels, used below to size rows, buttons and full-screen dialogs in
		// proportion.
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;

		alert = new AlertDialogManager();
		helper = new AppDatabaseHelper(DashBoard.this);
		// The status-bar colour is set on every release from API 21 on. The inner SDK check
		// repeats the outer one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
		    Window window = DashBoard.this.getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		    window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));

		}

		session=new SessionManager(getApplicationContext());
		numberslt=(LinearLayout)findViewById(R.id.numberslt);
		numberslt.setVisibility(View.GONE);
		dashboardlt=(LinearLayout)findViewById(R.id.dashboardlt);
		// Marks the dashboard as not paused; onPause writes "true" under the same key.
		session.setgreetingtype("onpuase","false");
		// The messaging token can be null while none has been issued yet; doInBackground then
		// sends "nodeviceid" as the device id.
		regid=FirebaseInstanceId.getInstance().getToken();
		albumlist=new ArrayList<HashMap<String,Integer>>();
		header2=(LinearLayout)findViewById(R.id.header2);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		cSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		session.GetGreetingType("messagesstring");
		
		
		
		messagesrl=(RelativeLayout)findViewById(R.id.messagesrl);
		statusrl=(RelativeLayout)findViewById(R.id.statusrl);
		activallsrl=(RelativeLayout)findViewById(R.id.activecallsrl);
		activeusersrl=(RelativeLayout)findViewById(R.id.activeusersrl);
		callqrl=(RelativeLayout)findViewById(R.id.callqueuerl);
		minutestl=(RelativeLayout)findViewById(R.id.minuteusedrl);
		firstlt=(LinearLayout)findViewById(R.id.firstlt);
		secondlt=(LinearLayout)findViewById(R.id.secondlt);
		thirdlt=(LinearLayout)findViewById(R.id.thirdlt);
		// Each of the three tile rows gets 1/7.3 of the screen height, for example 1920 / 7.3 =
		// 263.01, truncated to 263 px.
		firstlt.getLayoutParams().height=(int) (screenheight/7.3);
		secondlt.getLayoutParams().height=(int) (screenheight/7.3);
		thirdlt.getLayoutParams().height=(int) (screenheight/7.3);
		messagescounttv=(TextView)findViewById(R.id.messages);
		
		numberstatustv=(TextView)findViewById(R.id.status);
		activecallscounttv=(TextView)findViewById(R.id.activecalls);
		activeuserscounttv=(TextView)findViewById(R.id.activeusers);
		callqueuetv=(TextView)findViewById(R.id.callqueue);
		minutesusedtv=(TextView)findViewById(R.id.minuteused);
		
		msgtv=(TextView)findViewById(R.id.msg);
		statustv=(TextView)findViewById(R.id.sts);
		actcallstv=(TextView)findViewById(R.id.actcalls);
		actuserstv=(TextView)findViewById(R.id.actuserstv);
		callqtv=(TextView)findViewById(R.id.callQueue);
		mntsusedtv=(TextView)findViewById(R.id.minutesusetv);
		
		// The messages tile shows the selected number formatted, for example "5551234567" becomes
		// "+1 (555)-123-4567".
		messagescounttv.setText(numberformat(session.GetGreetingType("selectedvirtualnumber")));
		numberstatustv.setText(numberstatus);
		activecallscounttv.setText(activecallscount);
		activeuserscounttv.setText(activeuserscount);
		callqueuetv.setText(callqueue);
		// Before any response this is "0" minus "0", so the balance tile starts at 0.
		minutesusedtv.setText(""+(Integer.parseInt(mainbalance)-Integer.parseInt(minutesused)));

		statusrl.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		callqrl.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		activallsrl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog fetches over the network, so it opens only when online; otherwise a
				// short toast is shown (duration 0 is LENGTH_SHORT).
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
					activecallsdialog();

				}else
				{
					Toast.makeText(DashBoard.this,
							"Please connect to working Internet connection", 0)
							.show();
				}
			}
		});
		
		activeusersrl.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		minutestl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
					// Call history is fetched for the selected number, so the same online check
					// guards it.
					callhistorydialog();	
				}else
				{
					Toast.makeText(DashBoard.this,
							"Please connect to working Internet connection", 0)
							.show();
				}
			}
		});
		
		title=(TextView)findViewById(R.id.headertext);
		title.setTextSize(22);
		title.setText("Dashboard");
		headerrl=(RelativeLayout)findViewById(R.id.vmoptionheaderrl);
		daytext=(TextView)findViewById(R.id.daytext);
		weektext=(TextView)findViewById(R.id.weektext);
		monthtext=(TextView)findViewById(R.id.monthtext);
		daybtn=(RelativeLayout)findViewById(R.id.day);
		weekbtn=(RelativeLayout)findViewById(R.id.week);
		monthbtn=(RelativeLayout)findViewById(R.id.month);
		// The header takes 1/12 of the height, and each period button is 1/3.4 of the width, so
		// the three fit in one row: on a 1080 px screen each is 317 px, 951 px in all.
		headerrl.getLayoutParams().height=screenheight/12;
		daybtn.getLayoutParams().width=(int) (screenwidth/3.4);
		weekbtn.getLayoutParams().width=(int) (screenwidth/3.4);
		monthbtn.getLayoutParams().width=(int) (screenwidth/3.4);
		daybtn.getLayoutParams().height=screenheight/21;
		weekbtn.getLayoutParams().height=screenheight/21;
		monthbtn.getLayoutParams().height=screenheight/21;

		backbutton=(ImageView)findViewById(R.id.backbutton);
		button=(ImageView)findViewById(R.id.buttonn);
		settingsbtn=(ImageView)findViewById(R.id.settings);

		backbutton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// With the single layout in intlist, albumlist ends up with one map.
		for(int i=0;i<intlist.length;i++)
  		{
  			try 
  			{
  				HashMap<String,Integer>map = new HashMap<String, Integer>();
  				map.put("name", intlist[i] );
  				albumlist.add(map);
  			} catch (Exception e)
  			{
  				e.printStackTrace();
  			}
  		}

		// Rebuilds the number list from the stored "accountvirtualnumbers" JSON, then opens the
		// picker. If the stored text is not valid JSON, the outer catch skips the dialog. If it
		// lacks "virtualnumbers", the inner catch leaves the list empty and the picker opens with
		// no rows.
		messagesrl.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				try {
					JSONObject jsonobj2 = new JSONObject(
							session.GetGreetingType("accountvirtualnumbers"));
					phnumbers=new ArrayList<String>();
					try {
						JSONArray arrayTypes = jsonobj2.getJSONArray("virtualnumbers");					
						
						if (arrayTypes.length() > 0) {

							// Walks the array backwards, so ["A","B","C"] is listed as C, B, A.
							for (int i = arrayTypes.length()-1; i >=0 ; i--) {

								phnumbers.add(arrayTypes.getString(i));


							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					directlinesdialog();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		// Pull-to-refresh sets refreshflag, so the swipe spinner stands in for the blocking
		// dialog. When offline the spinner is stopped right away, since no task would finish to
		// stop it.
		cSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() 
		{
			
			@Override
			public void onRefresh() 
			{
				
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
					refreshflag=true;
					loadalbums = new LoadAlbums();
					loadalbums.execute();


				} else
				{
					cSwipeRefreshLayout.setRefreshing(false);
					Toast.makeText(DashBoard.this,
							"Unable To Establish Connection with the Server. Make Sure you are Connected to Internet",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		settingsbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
					// Stores "inboundcallpause" as "false" before opening the main screen.
					session.setgreetingtype("inboundcallpause","false");
					Intent i=new Intent(DashBoard.this,MainScreen.class);
					startActivity(i);
				}else
				{
					alert.showAlertDialog(DashBoard.this, "Internet Connection Error",
							"Unable To Establish Connection with the Server. Make Sure you are Connected to Internet", false);
				}
			}
		});
		 
		// Selects the hourly report: this button gets the filled oval and white text, the other
		// two get the outline and black text, and a new load starts.
		daybtn.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
				flag="today";
				
				daybtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval));
				weekbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));
				monthbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));

				daytext.setTextColor(DashBoard.this.getResources().getColor(R.color.white));
				weektext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
				monthtext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
					
					loadalbums = new LoadAlbums();
					loadalbums.execute();
				}else
				{
					Toast.makeText(DashBoard.this,
							"Please connect to working Internet connection", 0)
							.show();
				}
				
			}
		});
		
		// Same pattern as the day button; "thisweek" is sent as reporttype=daily.
		weekbtn.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
				flag="thisweek";
				
				daybtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));
				weekbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval));
				monthbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));

				daytext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
				weektext.setTextColor(DashBoard.this.getResources().getColor(R.color.white));
				monthtext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
					
					loadalbums = new LoadAlbums();
					loadalbums.execute();
				}else
				{
					Toast.makeText(DashBoard.this,
							"Please connect to working Internet connection", 0)
							.show();
				}
				
			}
		});
		
		// Same pattern again; "thismonth" is sent as reporttype=monthly.
		monthbtn.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
				{
				flag="thismonth";
				
				daybtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));
				weekbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));
				monthbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval));

				daytext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
				weektext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
				monthtext.setTextColor(DashBoard.this.getResources().getColor(R.color.white));
					
					loadalbums = new LoadAlbums();
					loadalbums.execute();
				}else
				{
					Toast.makeText(DashBoard.this,
							"Please connect to working Internet connection", 0)
							.show();
				}
				
			}
		});
		
		// When offline at start nothing is loaded here, and the tiles keep their defaults; the
		// repeating task still starts from onResume, which the lifecycle runs after onCreate.
		if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) 
		{
			
			daybtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval));
			weekbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));
			monthbtn.setBackground(DashBoard.this.getResources().getDrawable(R.drawable.bordercodeblack_oval2));

			daytext.setTextColor(DashBoard.this.getResources().getColor(R.color.white));
			weektext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));
			monthtext.setTextColor(DashBoard.this.getResources().getColor(R.color.black));

		loadalbums = new LoadAlbums();
		loadalbums.execute();
		startRepeatingTask();

		}
		

    }
	
	/*
	 * Periodically re-reads the cached dashboard response and refreshes the stored balance.
	 */
	Runnable mHandlerTask = new Runnable() {
		@Override
		public void run() 
		{
			try 
			{
				// get name value pairs from preferences & update

				JSONObject jsonobj=new JSONObject(session.GetGreetingType("dashboardvalue"));
				JSONObject jsonobj2=new JSONObject(jsonobj.getString("data"));

				minutesused = jsonobj2.getString("balance") + "";
				numberstatus = jsonobj2.getString("status");
				activeuserscount = jsonobj2.getString("activeusers") + "";
				activecallscount = jsonobj2 .getString("activecalls") + "";
				callqueue = jsonobj2.getString("callqueue") + "";
				if (jsonobj.has("mainbalance")) {
				mainbalance = jsonobj.getString("mainbalance");
				}
				if (jsonobj.has("productname")) {
				productname = jsonobj.getString("productname");
				}	
				// For example mainbalance "1000" and balance "250" store "0:750" when no
				// productname has been received.
				int minutesbalance = Integer.parseInt(mainbalance)
				- Integer.parseInt(minutesused);
				
				session.setgreetingtype("balance", productname+":"+minutesbalance);
			}
			catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}


			// Rescheduling sits after the try, so the chain keeps running even when parsing fails.
			mHandler.postDelayed(mHandlerTask, INTERVAL);
		}
	};

	/**
	 * The first run happens immediately on the calling thread, and later runs go through mHandler
	 * every INTERVAL ms. Each call first removes any pending run, so only one chain is active;
	 * onCreate and onResume both call it.
	 */
	void startRepeatingTask() {

		mHandler.removeCallbacks(mHandlerTask);
		mHandlerTask.run();
	}

	/**
	 * Removes the pending run; onPause calls it so the cache is not re-read while the dashboard is
	 * hidden.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mHandlerTask);
	}

	/**
	 * Builds a plain dialog with only an OK button; the null listener means OK just dismisses it.
	 */
	void alert()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				DashBoard.this);
		// set dialog message
		alertDialogBuilder
				.setMessage(
						"Unable To Establish Connection with the Server, Make Sure you are Connected to Internet")
				.setNeutralButton("OK", null);

		Log.d("callxl", "Showing alert dialog: ");
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Restarts the periodic cache reader that onPause stopped.
		startRepeatingTask();
	}
	
	
    
    //Counts the non-overlapping occurrences of word in text
    public int countWords(String word, String text){
        int count = 0;
        int index = 0;
        while (index != -1) {
            index = text.indexOf(word, index);
            if(index != -1){
                count++;
                // Skipping past the match means overlaps are not counted, for example "aa" in
                // "aaaa" counts 2, not 3.
                index += word.length();
            }
        }
        System.out.println(count);
        return count;
    }
    
    
    /**
     * Holder type for row view references.
     */
    public class ViewHolder 
	{
		TextView customername;
		TextView message;
		TextView notedate;
		TextView settingtext;
		ImageView noteicon;
		ImageView settingicon;
		LinearLayout noteslayout;
		TextView dtmfview;
		RelativeLayout main_rl,contacticonrl;
		RelativeLayout virtualnumber_tv_rl;
		TextView virtualnumber_tv;
		TextView optiontypeview;
		TextView optiontype2;
		ProgressBar noteprogressbar;
		RelativeLayout notesiconview;
		ImageView settingicon2;

	}
    
    
    
    @Override
	public void onPause() {
		super.onPause();
		// Stops the periodic reader first, then records the paused state under "onpuase".
		stopRepeatingTask();
		session.setgreetingtype("onpuase","true");
	}

	/**
	 * Loads the dashboard for the current flag and selected number. doInBackground makes the
	 * request and stores values in fields and the session. onPostExecute then writes them into the
	 * tiles and rebuilds the pager.
	 */
	class LoadAlbums extends AsyncTask<String, String, String> 
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// A dialog is built on every run but shown only for loads that do not come from
			// refresh; onPostExecute dismisses it in both cases.
			pDialog = new ProgressDialog(DashBoard.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the screen stays blocked until the request ends.
			pDialog.setCancelable(false);
			if(!refreshflag){
			pDialog.show();
			}
			
		}

		@Override
		protected String doInBackground(String... args) 
		{
			// Replaces the shared session field from the background thread before reading from it.
			session = new SessionManager(getApplicationContext());
			ServiceHandler sh = new ServiceHandler();
			TimeZone tz = Calendar.getInstance().getTimeZone();
			// Turns the short zone name into a query-safe token. For example "GMT-03:00" becomes
			// "-03:00" and then "minus03:00", so a '+' is never sent raw, where a query string
			// would read it as a space. Named zones such as "EST" pass through unchanged.
			String zoneNam=tz
	                .getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT).toString().toUpperCase().replaceAll("GMT", "").replaceAll("\\+", "plus").replaceAll("\\-", "minus");

			
			
			if(regid==null||regid=="")
			{
				regid="nodeviceid";
			}
			// Only these three flag values send a request; any other value leaves jsonStr as the
			// previous response.
			if (flag.equalsIgnoreCase("today")) 
			{
				
				// The login key, device id, time zone and number are appended as they are; only
				// the company name is URL-encoded.
				jsonStr = sh.makeServiceCall("https://portal.example/Mobile_Android_Version9/DashboardAndroid?servicepwd="
						+session.GetGreetingType("profilekey")+"&deviceid="+regid+"&companyname="
								+ Uri.encode(session.getcompanyname())+"&timezone="+zoneNam+"&reporttype=hourly&phonenumber="
										+ session.GetGreetingType("selectedvirtualnumber"));

			} 
			else if(flag.equalsIgnoreCase("thisweek")) 
			{
				jsonStr = sh.makeServiceCall("https://portal.example/Mobile_Android_Version9/DashboardAndroid?servicepwd="
						+session.GetGreetingType("profilekey")+"&deviceid="+regid+"&companyname="
								+ Uri.encode(session.getcompanyname())+"&timezone="+zoneNam+"&reporttype=daily&phonenumber="
										+ session.GetGreetingType("selectedvirtualnumber"));
			}
			else if(flag.equalsIgnoreCase("thismonth")) 
			{
				jsonStr = sh.makeServiceCall("https://portal.example/Mobile_Android_Version9/DashboardAndroid?servicepwd="
						+session.GetGreetingType("profilekey")+"&deviceid="+regid+"&companyname="
								+ Uri.encode(session.getcompanyname())+"&timezone="+zoneNam+"&reporttype=monthly&phonenumber="
										+ session.GetGreetingType("selectedvirtualnumber"));
			}
			
			// The raw body is stored under "dashboardresult" before parsing, so even a failed
			// response is kept there.
			session.setgreetingtype("dashboardresult", jsonStr);
			try
			{
				final JSONObject jsonobj = new JSONObject(jsonStr);
				// Unless "success" is "true" in any case, the fields keep their previous values
				// and "dashboardvalue" is not overwritten, so mHandlerTask keeps re-reading the
				// last good response.
				if ((jsonobj.getString("success").toString()).equalsIgnoreCase("true"))
				{
					session.setgreetingtype("dashboardvalue", jsonobj.toString());
					// getString followed by a new JSONObject accepts "data" either as a nested
					// object or as a string that holds JSON.
					final JSONObject jsonobj2 = new JSONObject(jsonobj.getString("data"));


					countofmessages = jsonobj.getString("unreadmessages")+ "";
					minutesused = jsonobj2.getString("balance") + "";
					
					
					
					numberstatus = jsonobj2.getString("status");
					activeuserscount = jsonobj2.getString("activeusers") + "";
					activecallscount = jsonobj2
							.getString("activecalls") + "";
					callqueue = jsonobj2.getString("callqueue") + "";
					// mainbalance and productname are optional; when absent they keep their
					// previous values, initially "0".
					if (jsonobj.has("mainbalance")) {
					mainbalance = jsonobj.getString("mainbalance");
					}
					if (jsonobj.has("productname")) {
					productname = jsonobj.getString("productname");
					}	
					// The displayed balance is mainbalance minus the used balance, for example 500
					// - 120 = 380. A non-numeric value throws NumberFormatException here, which
					// is caught below.
					int minutesbalance = Integer.parseInt(mainbalance)
					- Integer.parseInt(minutesused);
					
					session.setgreetingtype("balance", productname+":"+minutesbalance);

				}

			}catch (JSONException e)
			{
				e.printStackTrace();
			} 
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			
			// The result is not used; onPostExecute reads the fields set above.
			return null;
		}

		/********************************************************************************************
		 * After completing background task Dismiss the progress dialog
		 **********************************************************************************************/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting all Value
			try {
				// Dismissal is wrapped so that an exception from the dialog window does not stop
				// the tile update below.
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{

					refreshflag=false;
					// Stops the pull-to-refresh spinner, if one is showing.
					cSwipeRefreshLayout.setRefreshing(false);
					
					numberstatustv.setText(numberstatus);
					activecallscounttv.setText(activecallscount);
					activeuserscounttv.setText(activeuserscount);
					callqueuetv.setText(callqueue);
					// This recomputes the same difference on the UI thread from whatever the
					// fields last held. If either does not parse as an integer, the text is left as it is.
					try {
					minutesusedtv.setText(""+(Integer.parseInt(mainbalance)-Integer.parseInt(minutesused)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// A new adapter is set on every load, so the two pages are rebuilt against the
					// new figures.
					ViewPagerAdapter =new  ViewPagerAdapter(getSupportFragmentManager());
					viewPager.setAdapter(ViewPagerAdapter);
					viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
				
				}
			});
		}
	}
	
	/**
	 * Shows one call per row from the parallel call-history lists. The blank footer entry becomes
	 * a row with every view hidden.
	 */
	class CustomAdapterCallhistory extends BaseAdapter
	{

		@Override
		public int getItemViewType(int position) 
		{
		//Return the position to identify the convertView type
		return position;
		}
		 
		public int getViewTypeCount() 
		{
		//Defining no of view type you require
		return virtualnumber.size();
		}
		
		public int getCount() 
		{
			return virtualnumber.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			
			// The inflater comes from the application context, and rows are inflated without a
			// parent.
			final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) 
			{
				vi = inflater.inflate(R.layout.companycallhistorylayout, null, false);
			
				TextView customername =  (TextView) vi.findViewById(R.id.callername);
				TextView agentname_tv =  (TextView) vi.findViewById(R.id.agentname_tv);
				TextView dtmftview =  (TextView) vi.findViewById(R.id.calldurationview);
				ImageView blackdot2 =  (ImageView) vi.findViewById(R.id.blackdotview);
				ImageView blackdot3 =  (ImageView) vi.findViewById(R.id.blackdotview2);
				
				RelativeLayout agentname_rl = (RelativeLayout) vi.findViewById(R.id.agentname_rl);
				ImageView statusicon = (ImageView) vi.findViewById(R.id.callstatusicon);
				View listdivider = vi.findViewById(R.id.listdivider);
				TextView calldatetv = (TextView) vi.findViewById(R.id.calldatetime);
				TextView calltime = (TextView) vi.findViewById(R.id.calldatetime2);
				
				customername.setVisibility(View.GONE);
				agentname_tv.setVisibility(View.GONE);
				dtmftview.setVisibility(View.GONE);
				statusicon.setVisibility(View.GONE);
				customername.setVisibility(View.GONE);
				blackdot3.setVisibility(View.GONE);
				blackdot2.setVisibility(View.GONE);
				listdivider.setVisibility(View.GONE);

				
				// A blank entry marks the footer row. Its index has no entry in the other lists,
				// and this check keeps them from being read.
				if (virtualnumber.get(position).trim().length() > 0)
				{
					customername.setVisibility(View.VISIBLE);
					agentname_tv.setVisibility(View.VISIBLE);
					dtmftview.setVisibility(View.VISIBLE);
					statusicon.setVisibility(View.VISIBLE);
					customername.setVisibility(View.VISIBLE);
					blackdot3.setVisibility(View.VISIBLE);
					blackdot2.setVisibility(View.VISIBLE);
					listdivider.setVisibility(View.VISIBLE);
					
					
					try 
					{
						
					
						// Looks up a saved contact by digits only, for example "+1 (555) 123-4567"
						// is looked up as "15551234567". A name of two or more characters is
						// shown, otherwise the formatted number; if the lookup text is not valid
						// JSON, the raw number is shown.
						JSONObject jsonobj = new JSONObject(helper.getcontactname(customernumber.get(position).replaceAll("[^0-9]+", "")));
						 String cntname = jsonobj.getString("name").trim();
						 
						 if (cntname.length() > 1) 
						 {
							 customername.setText(caseFirst(cntname));
							
						 }else
						{
							 customername.setText(numberformat2(customernumber.get(position).replaceAll("[^0-9]+", "")));
						}
					} catch (JSONException e)
					{
						customername.setText(customernumber.get(position));
						e.printStackTrace();
					}
						
						try 
						{
							

							// The formatted date is "MM/dd/yy.HH:mm", so the split on '.' gives
							// the date at index 0 and the time at index 1. If the date does not
							// parse, the text has no '.', index 1 throws, and the catch below
							// leaves the time, duration and agent text unset for that row.
							calldatetv.setText(getTimeStringfornotes(calldate.get(position)).split("\\.")[0]);
							if (android.text.format.DateFormat
									.is24HourFormat(DashBoard.this))
							{
								calltime.setText(getTimeStringfornotes(calldate.get(position)).split("\\.")[1]);
							}else
							{
								
								// On a 12-hour device "14:05" is shown as "02:05 PM".
								calltime.setText(convertto12format(getTimeStringfornotes(calldate.get(position)).split("\\.")[1]));
							}
							
							// billSec is in seconds and defaults to "0" when the entry lacks it.
							dtmftview.setText(getDurationString(callduration.get(position)));

							String agentNam = "";
							// "No Answer" is kept when the agent number is one of the account's
							// own numbers.
							agentNam = "No Answer";
							
							// This call also rebuilds phnumbers as a side effect.
							if (!agentasvirtualnumber(agentnumber.get(position)))
							{
								// The signed-in user's own number shows the stored agent name;
								// other numbers are looked up in the local database.
								if (agentnumber.get(position).equalsIgnoreCase(session.getUserDetails().get("phone")))
								{
									agentNam = session.GetGreetingType("agentname");
									
								}else
								{
									agentNam = helper.getagentnamebyphonenumber(agentnumber.get(position));
								}
								
								
								
								 // An empty name falls back to the formatted agent number.
								 if(agentNam.length()<1)
								 {
									 agentNam=numberformat(numberformat2(agentnumber.get(position)));
								 }
							}
							 
								
								// Long names are cut to 25 characters plus "..", so a 30-character
								// name shows its first 25.
								if(agentNam.length()>25)
								{
									agentNam=agentNam.substring(0, 25)+"..";
								}
							
							
							// Only "outbound" and "inbound" (any case) set the icon and agent
							// text; other types leave both empty.
							if (calltype.get(position).toLowerCase().equalsIgnoreCase("outbound")) {
								statusicon.setBackgroundResource(R.drawable.outgoingcall);
								agentname_tv.setText("Dialed By: " + agentNam);
							} else if (calltype.get(position).toLowerCase()
									.equalsIgnoreCase("inbound")) {
								statusicon.setBackgroundResource(R.drawable.incomingcall);
								agentname_tv.setText("Answered By: " + agentNam);
							}
							

						} catch (Exception e)
						{
							e.printStackTrace();
						}
					
				}		
				
			}
			return vi;
		}
	}
	
	/**
	 * Removes the notification posted under notifyId through the system notification service.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancel(notifyId);
	}
	
	/**
	 * Lists the busy agents by name. The status text is always "Busy" because activecallsdialog
	 * adds only agents in that state.
	 */
	class CustomAdapterActivecalls extends BaseAdapter
	{

		@Override
		public int getItemViewType(int position) 
		{
		//Return the position to identify the convertView type
		return position;
		}
		 
		/**
		 * One view type per position, as in the call-history adapter, so rows are bound only when
		 * first inflated.
		 */
		public int getViewTypeCount() 
		{
		//Defining no of view type you require
		return agentname.size();
		}
		
		public int getCount() 
		{
			return agentname.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			
			final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) 
			{
				vi = inflater.inflate(R.layout.activecalllistitem, null, false);
			
				TextView agentnameview =  (TextView) vi.findViewById(R.id.agentnameview);
				
				
				TextView statusview =  (TextView) vi.findViewById(R.id.statusview);

						agentnameview.setText(agentname.get(position));
						statusview.setText("Busy");
						
				
			}
			return vi;
		}
	}
	
	/**
	 * Opens a full-screen transparent picker of phnumbers with a panel that slides up from the
	 * bottom. Touching outside the panel or on the cancel row slides it down and closes the
	 * picker. Picking a row stores its digits as the selected number and starts a reload that does
	 * not block the screen.
	 */
	public void directlinesdialog()
	{
		Typeface.createFromAsset(DashBoard.this.getAssets(),
				"helveticaneue-regular-webfont.ttf");
		Typeface medium = Typeface.createFromAsset(DashBoard.this.getAssets(),
				"HelveticaNeue Medium.ttf");
		dialog3 = new Dialog(DashBoard.this, R.style.ransparent);
		dialog3.setContentView(R.layout.numberslist);
		// Sized to the whole screen so the surrounding area can catch outside touches.
		dialog3.getWindow().setLayout(screenwidth, screenheight);
		final TextView canceltv = (TextView)dialog3.findViewById(R.id.canceltv);
		
		canceltv.setTextColor(getResources().getColor(R.color.blue3));
		final RelativeLayout cancelrl=(RelativeLayout)dialog3.findViewById(R.id.cancelrl);
		final RelativeLayout dummyrl = (RelativeLayout)dialog3.findViewById(R.id.dummyrl);
		final LinearLayout bottomrl = (LinearLayout)dialog3.findViewById(R.id.bottomrl);
		ListView ListViewId=(ListView)dialog3.findViewById(R.id.ListViewId123);
		ListViewId.setAdapter(new Statusadapter());
		// The panel is hidden until after show(), then revealed with the slide-up animation.
		bottomrl.setVisibility(View.GONE);
		canceltv.setTypeface(medium);
		canceltv.setTextSize(17);
		dialog3.show();
		Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.up_from_bottom);
		bottomrl.startAnimation(animation);
		bottomrl.setVisibility(View.VISIBLE);
		
		
		
		dummyrl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.down_from_top);
				bottomrl.startAnimation(animation);
				dialog3.cancel();
				// Returns false, so the touch is not consumed.
				return false;
			}
		});
		
		cancelrl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.down_from_top);
				bottomrl.startAnimation(animation);
				dialog3.cancel();
				return false;
			}
		});
		
		
		
		ListViewId.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// selected item
				TextView statustv=(TextView)view.findViewById(R.id.statustv);
				
				// The digits come from the displayed text, not from phnumbers. A 10-digit
				// "5551234567" is shown as "+1 (555)-123-4567", so "15551234567" is stored and the
				// tile reads "+1 (555) 123-4567".
				messagescounttv.setText(numberformat(statustv.getText().toString().replaceAll("[^0-9]+", "")));
				session.setgreetingtype("selectedvirtualnumber",statustv.getText().toString().replaceAll("[^0-9]+", ""));
				refreshflag=true;
				loadalbums = new LoadAlbums();
				loadalbums.execute();
				dialog3.cancel();
				
			}
		});
	}
	
	/**
	 * Lists phnumbers with the second formatter; position is used as the id.
	 */
	public class Statusadapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return phnumbers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) 
			{

				convertView = inflater.inflate(R.layout.list, null);
				
				
				TextView statustv = (TextView) convertView.findViewById(R.id.statustv);
				// Size and colour are set once, when the row is inflated.
				statustv.setTextSize(16);
				statustv.setTextColor(DashBoard.this.getResources().getColor(R.color.blue3));
			}
			View listdivider=convertView.findViewById(R.id.listdivider);
			TextView statustv = (TextView) convertView.findViewById(R.id.statustv);
			// With a single number the divider is hidden. Rows are bound on every call, since
			// recycled rows may come from another position.
			if(phnumbers.size()==1)
			{
				listdivider.setVisibility(View.INVISIBLE);
			}
			else
			{
				listdivider.setVisibility(View.VISIBLE);
			}
			
			statustv.setText(numberformat2(phnumbers.get(position)));
			return convertView;
		}
		
	}
	
	/**
	 * Bar renderer that fills and outlines each bar in a colour taken by index from colors,
	 * cycling round. colors must hold at least one entry, because the index is taken modulo its
	 * length.
	 */
	public class CustomBarRenderer extends BarPointRenderer 
	{

        int[] colors;

        public CustomBarRenderer(BarSeries series, int[] colors) 
        {
                super(series);
                this.colors = colors;
        }

        @Override
        protected void renderPointCore(Canvas canvas, DataPoint point) 
        {
                RadRect layoutSlot = point.getLayoutSlot();
                // Bars with no height or width are skipped.
                if (layoutSlot.getHeight() == 0 || layoutSlot.getWidth() == 0) 
                {
                        return;
                }

                BarSeries series = (BarSeries) getSeries();

                // With three colours, the point at index 4 uses colors[1].
                int colorIndex = point.collectionIndex() % colors.length;

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colors[colorIndex]);

                Paint bkPaint = new Paint();
                bkPaint.setColor(colors[colorIndex]);

                float strokeWidth = ((BarSeries) getSeries()).getStrokeWidth();
                paint.setStrokeWidth(strokeWidth);

                RectF layoutSlotRect   = Util.convertToRectF(layoutSlot);
                // Insetting by half the stroke keeps the outline inside the slot, for example a 4
                // px stroke moves each edge in by 2 px.
                float half_stroke = strokeWidth / 2.0f;
                layoutSlotRect.left += half_stroke;
                layoutSlotRect.right -= half_stroke;
                layoutSlotRect.top += half_stroke;
                layoutSlotRect.bottom -= half_stroke;

                float radius = series.getRoundBarsRadius();
                if (series.getAreBarsRounded()) 
                {
                        // The fill is drawn first and the outline on top, both in the same colour.
                        canvas.drawRoundRect(
                                layoutSlotRect,
                                radius,
                                radius,
                                bkPaint);
                        canvas.drawRoundRect(
                                layoutSlotRect,
                                radius,
                                radius,
                                paint);
                } else {
                        canvas.drawRect(
                                layoutSlotRect,
                                bkPaint
                        );
                        canvas.drawRect(
                                layoutSlotRect,
                                paint
                        );

                }
                
        }
        
	}

	/**
	 * Full-screen dialog that shows message, closed by tapping the OK area.
	 */
	public void customdialog(String message) {
		final Dialog dialog = new Dialog(DashBoard.this, R.style.ransparent);
		dialog.setContentView(R.layout.customwhiteralert);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		final RelativeLayout oklayout = (RelativeLayout) dialog
				.findViewById(R.id.popoklayout);
		final TextView tv = (TextView) dialog.findViewById(R.id.popuptext);
		tv.setText(message);
		dialog.show();
		oklayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}

    /**
     * Two pages: position 0 is swipeleft and any other position is swiperight.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter
    {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag;
			if(position==0)
			{
				frag = new swipeleft();
			}
			else
			{
				frag = new swiperight();
			}
			return frag;
		}

		@Override
		public int getCount() {
			return 2;
		}
    }
    
	OnPageChangeListener viewPagerPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};
    
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" GMT time and returns it in the device zone as
	 * "MM/dd/yy.HH:mm". For example a time of 18:30:00 reads 20:30 on a device at GMT+2. Input
	 * that does not parse is returned unchanged.
	 */
	public String getTimeStringfornotes(String gmtTime)
	{
		
		String displaydate="";
		
		

		SimpleDateFormat dateFormatIn = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		// Input is read as GMT, while the output formats use the device's default zone and locale.
		dateFormatIn.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat dateFormatIn2 = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.US);
		dateFormatIn2.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String notesStr=gmtTime;
		
		try 
		{
			SimpleDateFormat dateFormatOut   = new   SimpleDateFormat("MM/dd/yy.HH:mm"); 
			SimpleDateFormat dateFormatOut2 = new SimpleDateFormat("hh:mm a");
			SimpleDateFormat dateFormatOut3 = new SimpleDateFormat("dd MMM");
			SimpleDateFormat dateFormatOut4 = new SimpleDateFormat("E");
			
			final String todayDate=dateFormatIn2.format(new Date());
			
			try
			{
			displaydate = dateFormatOut.format(dateFormatIn .parse(gmtTime));
			
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			// An empty displaydate means parsing failed, so notesStr keeps the input.
			if(displaydate.length()!=0)
			{

				notesStr=displaydate;
			}
			
			
		
		} 
		catch (Exception e) 
		{

			e.printStackTrace();
			notesStr=displaydate;
		}
		
		return notesStr;
	}
    
    /**
     * Converts "HH:mm" to upper-case "hh:mm a", for example "00:30" becomes "12:30 AM". On a parse
     * failure the input is returned upper-cased.
     */
    public String convertto12format(String time)
	{
        SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");

        SimpleDateFormat date = new SimpleDateFormat("hh:mm a");
        /**
         * 1)Create a date object
         * 2)convert string to date
         * 3)Format the date
         * 
         * */
        
        Date dt;
		try 
		{
			dt = sdfs.parse(time);
			System.out.println(dt);
	        System.out.println(date.format(dt));
	        time=date.format(dt);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
        return time.toUpperCase();
	}
    
    
    /**
     * Rebuilds phnumbers from the stored account numbers and reports whether agentnumber matches
     * one of them exactly, ignoring case. It returns on the first match, so phnumbers then holds
     * only the entries walked so far, for example [C, B] when "B" matches in [A, B, C]. Invalid
     * stored JSON returns false.
     */
    public boolean agentasvirtualnumber(String agentnumber)
	{
	
		try {
			JSONObject jsonobj2 = new JSONObject(
					session.GetGreetingType("accountvirtualnumbers"));
			phnumbers=new ArrayList<String>();
			try {
				JSONArray arrayTypes = jsonobj2.getJSONArray("virtualnumbers");					
				
				if (arrayTypes.length() > 0) {

					for (int i = arrayTypes.length()-1; i >=0 ; i--) {

						phnumbers.add(arrayTypes.getString(i));

						if(arrayTypes.getString(i).equalsIgnoreCase(agentnumber))
						{
							return true;
						}		

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

	}


	@Override
	protected void onDestroy() 
	{

		super.onDestroy();
		// Only the latest task is cancelled, and it is asked to interrupt its thread.
		if (loadalbums != null)
			loadalbums.cancel(true);
	}
	
	/**
	 * Formats digit-only numbers. 11 digits drop the first one, so "15551234567" gives "+1 (555)
	 * 123-4567"; 10 digits give "+1 (555)-123-4567". 12 digits keep the last ten, so
	 * "915551234567" gives "(555) 123-4567". Any other input, including text with non-digits, is
	 * returned unchanged.
	 */
	public String numberformat(String numbrstr)
	{
		String notesStrnumber=numbrstr;
		
		if (numbrstr.matches("^[0-9]*$")) {
			if (numbrstr.length() > 2) {
				if (numbrstr.length() == 11) {
					notesStrnumber = "+1 ("+ numbrstr.substring(1, 4) + ") " + numbrstr.substring(4, 7)+ "-" + numbrstr.substring(7);
				}
				if (numbrstr.length() == 10) {
					notesStrnumber = "+1 ("+ numbrstr.substring(0, 3) + ")-" + numbrstr.substring(3, 6)+ "-" + numbrstr.substring(6);
				}
				if (numbrstr.length() == 12) {
					notesStrnumber = "("+ numbrstr.substring(2, 5) + ") " + numbrstr.substring(5, 8)+ "-" + numbrstr.substring(8);
				}
				
				}
			
		}
		
		
		return notesStrnumber;
	}
	
	/**
	 * Returns s unchanged, so names keep the case they came with.
	 */
	public static String caseFirst(String s) {
        return s;
	}
	
	/**
	 * Same as numberformat except for 12 digits, which become "+" plus the first two digits and
	 * the rest, for example "915551234567" gives "+91 5551234567".
	 */
	public String numberformat2(String numbrstr)
	{
		String notesStrnumber=numbrstr;
		
		if (numbrstr.matches("^[0-9]*$")) {
			if (numbrstr.length() > 2) {
				if (numbrstr.length() == 11) {
					notesStrnumber = "+1 ("+ numbrstr.substring(1, 4) + ") " + numbrstr.substring(4, 7)+ "-" + numbrstr.substring(7);
				}
				if (numbrstr.length() == 10) {
					notesStrnumber = "+1 ("+ numbrstr.substring(0, 3) + ")-" + numbrstr.substring(3, 6)+ "-" + numbrstr.substring(6);
				}
				if (numbrstr.length() == 12) {
					notesStrnumber = "+"+ numbrstr.substring(0, 2) + " " + numbrstr.substring(2);
				}
				
				}
			
		}
		
		return notesStrnumber;
	}
	
	/**
	 * Full-screen dialog listing busy agents. The agent list is fetched on a new thread, then
	 * parsed and bound on the UI thread. A response of two characters or fewer leaves the spinner
	 * showing; every other outcome hides it, and the list appears only when at least one agent is
	 * busy.
	 */
	public void activecallsdialog()
	{
		final Dialog dialog = new Dialog(DashBoard.this, R.style.alertwhite);
		dialog.setContentView(R.layout.activecallsdialog);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		
		final TextView headertext=(TextView)dialog.findViewById(R.id.headertext);
		final RelativeLayout progressbarview=(RelativeLayout)dialog.findViewById(R.id.progressbarview);
		final ListView activecallslistview=(ListView)dialog.findViewById(R.id.activecallslistview);
		final ImageView backbutton=(ImageView)dialog.findViewById(R.id.backbutton);
		final RelativeLayout mainlayoutview=(RelativeLayout)dialog.findViewById(R.id.mainlayoutview);
		
		
		progressbarview.setVisibility(View.VISIBLE);
		headertext.setText("Active Calls");
		
		activecallslistview.setVisibility(View.GONE);

		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.up_from_bottom);
		mainlayoutview.setVisibility(View.VISIBLE);
		
		backbutton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{
				Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.down_from_top);
				dialog.cancel();
			}
		});
		
		// Fresh lists, so the adapter shows only this request's agents.
		agentname=new ArrayList<String>();
		agentstatus=new ArrayList<String>();
		
		new Thread() {
			public void run() {

				final String jsonstrings = new ServiceHandler()
						.makeServiceCall("https://portal.example/Mobile_Android_Version9/AllAgentsInfo2?servicepwd="
								+ session
										.GetGreetingType("profilekey")
								+ "&company="
								+ Uri.encode(session.getcompanyname()));
				// Parsing and view changes are posted to the UI thread, where the dialog's views
				// can be touched.
				runOnUiThread(new Runnable() 
				{

					@Override
					public void run() 
					{

						try{
							if (jsonstrings.length() > 2) 
							{

								final JSONObject jsonobject = new JSONObject(
										jsonstrings);
								final String responseSuccess = jsonobject
										.getString("success");

								if (responseSuccess.equalsIgnoreCase("true")) 
								{
									JSONArray arrayTypes=jsonobject.getJSONArray("agentlist");
									if(arrayTypes.length()>0)
									{
										for(int i=0;i<arrayTypes.length();i++)
										{
											JSONObject singleobj=arrayTypes.getJSONObject(i);
											String agenstatus=singleobj.getString("statename");
												// Keeps agents whose "statename" is "busy" in any
												// case.
												if(agenstatus.equalsIgnoreCase("busy"))
												{
													agentname.add(caseFirst(singleobj.getString("agentname")));
													agentstatus.add(singleobj.getString("statename"));
												}
												
										}
										if(agentname.size()>0)
										{
											progressbarview.setVisibility(View.GONE);
											activecallslistview.setVisibility(View.VISIBLE);
											activecallslistview.setAdapter( new CustomAdapterActivecalls());
											new CustomAdapterActivecalls()
													.notifyDataSetChanged();
											
										}
									}
									progressbarview.setVisibility(View.GONE);
								} else 
								{
									activecallslistview.setVisibility(View.GONE);
									progressbarview.setVisibility(View.GONE);
								}
							}
						}catch (Exception e) 
						{
							progressbarview.setVisibility(View.GONE);
							e.printStackTrace();
						}
						
					}
				});
			}
		}.start();
		
		
	}
	
	/**
	 * Full-screen dialog listing recent calls for the selected number, fetched on a new thread and
	 * bound on the UI thread. Only calls whose customer number has two or more characters after
	 * trimming are kept. Failures and responses without success hide the spinner and the list.
	 */
	public void callhistorydialog()
	{
    	final Dialog dialog = new Dialog(DashBoard.this, R.style.alertwhite);
		dialog.setContentView(R.layout.callhistorydialog);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		
		final TextView headertext=(TextView)dialog.findViewById(R.id.headertext);
		final RelativeLayout progressbarview=(RelativeLayout)dialog.findViewById(R.id.progressbarview);
		final ListView vmlistview=(ListView)dialog.findViewById(R.id.logslistview);
		final ImageView backbutton=(ImageView)dialog.findViewById(R.id.backbutton);
		final RelativeLayout mainlayoutview=(RelativeLayout)dialog.findViewById(R.id.mainlayoutview);
		
		
		progressbarview.setVisibility(View.VISIBLE);
		headertext.setText("Call History");
		
		vmlistview.setVisibility(View.GONE);

		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.up_from_bottom);
		mainlayoutview.startAnimation(animation);
		mainlayoutview.setVisibility(View.VISIBLE);
		
		backbutton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{
				Animation animation = AnimationUtils.loadAnimation(DashBoard.this, R.anim.down_from_top);
				mainlayoutview.startAnimation(animation);
				dialog.cancel();
			}
		});
		// The shared lists are replaced before the fetch, so each dialog starts empty.
		virtualnumber= new ArrayList<String>();
		customernumber = new ArrayList<String>();
		agentnumber = new ArrayList<String>();
		calldate = new ArrayList<String>();
		calltype = new ArrayList<String>();
		callduration = new ArrayList<String>();
		
		new Thread() {
			public void run() {

				final String jsonstr = new ServiceHandler()
						.makeServiceCall("https://portal.example/Mobile_Android_Version9/GetCallhistory3?virtualnumber="
								+ session
										.GetGreetingType("selectedvirtualnumber")
								+ "&servicepwd="
								+ session.GetGreetingType("profilekey")
								+ "&companyname="
								+ Uri.encode(session.getcompanyname()));
				runOnUiThread(new Runnable() 
				{

					@Override
					public void run() 
					{

						try{
							if (jsonstr.length() > 2) 
							{

								final JSONObject jsonobj = new JSONObject(
										jsonstr);
								final String responseSuccess = jsonobj
										.getString("success");

								if (responseSuccess.equalsIgnoreCase("true")) 
								{
									JSONArray arrayTypes=jsonobj.getJSONArray("callhistory");
									if(arrayTypes.length()>0)
									{
										for(int i=0;i<arrayTypes.length();i++)
										{
											JSONObject singleobj=arrayTypes.getJSONObject(i);
											
											// Skips entries whose customer number is blank or a
											// single character, keeping the lists aligned by
											// index.
											if(singleobj.getString("customernumber").trim().length()>1)
											{
												customernumber.add(singleobj.getString("customernumber"));
												virtualnumber.add(singleobj.getString("virtualnumber"));
												agentnumber.add(singleobj.getString("agentnumber"));
												calldate.add(singleobj.getString("callDate"));
												calltype.add(singleobj.getString("calltype"));
												if(singleobj.has("billSec"))
												{
													callduration.add(singleobj.getString("billSec"));
												}else
												{
													callduration.add("0");
												}	
												
											}	
												
										}
										// empty trailing entry for the list footer row
										virtualnumber.add("");
										
										// The list is shown even when every call was filtered out;
										// it then holds only the blank footer row.
										progressbarview.setVisibility(View.GONE);
										vmlistview.setVisibility(View.VISIBLE);
										vmlistview.setAdapter( new CustomAdapterCallhistory());
										new CustomAdapterCallhistory()
												.notifyDataSetChanged();
									}
									
								 progressbarview.setVisibility(View.GONE);
								} else 
								{
									vmlistview.setVisibility(View.GONE);
									progressbarview.setVisibility(View.GONE);
								}
							}
						}catch (Exception e) 
						{
							progressbarview.setVisibility(View.GONE);
							e.printStackTrace();
						}
						
					}
				});
			}
		}.start();
		
		
    }
	
	/*
	 * Formats a duration in seconds as seconds, minutes, or hours and minutes.
	 */
	String getDurationString(String movieLength) 
	{
		// Non-numeric text throws NumberFormatException here, which the row binding in getView
		// catches. For example 45 gives "45 Secs", 125 gives "02 Mins" (seconds dropped) and 3725
		// gives "01 hr 02 Mins".
		int totalSeconds=Integer.parseInt(movieLength);
	    int hours = totalSeconds / 3600;
	    int minutes = (totalSeconds % 3600) / 60;
	    int seconds = totalSeconds % 60;

	    if (totalSeconds < 60) 
		{
			return seconds+" Secs";
		} else if (totalSeconds>= 60 && totalSeconds<3600) 
		{
			return twoDigitString(minutes) +" Mins";
		}

	    else
	    {
	    	return twoDigitString(hours)+" hr "+twoDigitString(minutes) +" Mins";
	    }
	}

	/**
	 * Pads to two digits: 0 gives "00", 7 gives "07" and 12 gives "12".
	 */
	private String twoDigitString(int number) 
	{
	    if (number == 0) {
	        return "00";
	    }
	    if (number / 10 == 0) {
	        return "0" + number;
	    }
	    return String.valueOf(number);
	}

}
