/*
 * Shows a phone dialer with a second tab for call history, switching between them through the
 * session key "keypadorhistory". Keypad presses build a number in the form "(555) 123-4567"; at 14
 * characters the digits, with a leading 1, are looked up in the local contact table to show a name
 * or offer to add a contact. Pressing call sends the agent phone, the destination in oncallnum and
 * the chosen business line to a remote service in loadingdata, and a successful reply with
 * positive balance dials the business line. The history tab shows either locally stored logs
 * ("mycalls"), kept up to date by getlogsfromserver, or the server's full list ("allcalls"), which
 * is fetched on every load. Methods share state through the seven parallel history lists,
 * oncallnum, businessnumberselected and many SessionManager keys that persist across screens.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are all bound in onCreateView, and loadingdialpad, loadingcallhistory and every
 * listener assume that binding has already happened.
 */
public class KeyPadFragment extends Fragment {
	View rootView;
	CutCopyPasteEditText showphonenumber;
	TextView one,two,three,four,five,six,seven,eight,nine,star,zero,hash,abc,def,ghi,jkl,mno,pqrs,tuv,wxyz;
	RelativeLayout subheaderlt;
	Context thiscontext;
	TextView showText;
	LinearLayout keypadlt,callhistorylt,backspacelt,oneLayout,twoLayout,threeLayout,fourLayout,fiveLayout,sixLayout,sevenLayout,eightLayout,nineLayout;
	RelativeLayout callButton;
	ImageView keypadicon,callhistoryicon,backspace;
	LinearLayout makecall,addnumbertodial;
	int screenwidth,screenheight;
	ListView callhistoryListView;
	RelativeLayout callhistoryListLayout;
	Typeface face_avenir;
	/**
	 * Holds the line that goes into the tel: URI and the virtualnumber query parameter. It starts
	 * as the session's selectedvirtualnumber and changes when a line is picked in
	 * directlinesdialog.
	 */
	String businessnumberselected = "";
	/**
	 * Destination digits read by loadingdata.doInBackground. The call button sets it with a
	 * leading 1 added to 10-digit numbers; a history-row tap sets it to the digits of that row's
	 * number as they are.
	 */
	String oncallnum = "";
	/**
	 * Written on the background thread by doInBackground and read back in onPostExecute, so the
	 * field carries the server response between the two.
	 */
	String resultss="";
	/**
	 * Full-screen wait dialog created by buffering and cancelled only from
	 * loadingdata.onPostExecute, because its key listener swallows every key.
	 */
	private Dialog dialogcall;
	/**
	 * Chooser dialog for direct lines; directlinesdialog replaces it on each opening, and its
	 * touch and item listeners cancel it.
	 */
	Dialog dialog3;
	TextView searchtextview,texts_cancel_tv,searchmsgtextview,searchmsgcancel,
	agentfirstnameview,agentlastnameview,dialcustomername,dialdetailstext1,dialdetailstext2,directlinetv,swipeinfo_tv,menuhours_tv;
	RelativeLayout notesListLayout,messagesListLayout,phonenumberlayout,virtualreceptionistinfolayoudt;
	LinearLayout newaddresslayout,newphonelayout,newemaillayout;
	SessionManager session;
	AppDatabaseHelper helper;
	RelativeLayout dialdetailslayout,agenticonrl,middle;
	/**
	 * Kept so onDestroy can cancel a call request that is still running.
	 */
	loadingdata loadingdatabg;
	SwipeRefreshLayout callhistoryrefresh;
	RelativeLayout mycalls_rl,allcalls_rl;
	TextView mycalls_tv,allcalls_tv;
	/**
	 * Built by the direct-line header click from the session's account JSON in reverse array
	 * order. Statusadapter reads it, so it must be filled before directlinesdialog runs.
	 */
	ArrayList<String> phnumbers;
	TextView notestextview,notesbottomtextview;
	/**
	 * Parallel lists with one entry per history row at the same index. loadingcallhistory replaces
	 * them together and CustomAdapterCallhistory reads them by position. callhist_agentnum is
	 * filled only for server rows, and the adapter reads it only for rows typed "allcalls".
	 */
	List<String>
	callernameonlogs = new ArrayList<String>(),
	calldate = new ArrayList<String>(),
	calltype = new ArrayList<String>(),
	callduration = new ArrayList<String>(),
	callhist_vn = new ArrayList<String>(),
	callhist_agentnum = new ArrayList<String>(),
	callhist_type = new ArrayList<String>();
	/**
	 * Inflates the layout, binds and sizes every view, attaches all listeners, then opens
	 * whichever tab the session last recorded. The tab is chosen after the views it touches are
	 * bound.
	 */
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.keypadfragment, container, false);
		// Screen pixel size is kept in fields because the call button height and all the
		// full-screen dialogs depend on it.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		
		session = new SessionManager(getActivity().getApplicationContext());
		helper = new AppDatabaseHelper(getActivity().getApplicationContext());
		showText = (TextView) rootView.findViewById(R.id.showtext);
		keypadicon = (ImageView) rootView.findViewById(R.id.keypad);
		callhistoryicon = (ImageView) rootView.findViewById(R.id.callhistory);
		
		makecall = (LinearLayout) rootView.findViewById(R.id.makecall);
		keypadlt = (LinearLayout) rootView.findViewById(R.id.keypadlt);
		callhistorylt = (LinearLayout) rootView.findViewById(R.id.callhistorylt);
		callhistoryListView = (ListView) rootView.findViewById(R.id.callhistorylistview);

		mycalls_rl = (RelativeLayout) rootView.findViewById(R.id.mycalls_rl);
		allcalls_rl = (RelativeLayout) rootView.findViewById(R.id.allcalls_rl);

		mycalls_tv = (TextView) rootView.findViewById(R.id.mycalls_tv);
		allcalls_tv = (TextView) rootView.findViewById(R.id.allcalls_tv);
		
		
		callButton = (RelativeLayout) rootView.findViewById(R.id.callbutton);
		// The call button height is one eighth of the screen width in pixels; for example, 1080 px
		// wide gives 135 px.
		callButton.getLayoutParams().height = screenwidth/8;
		
		subheaderlt= (RelativeLayout) rootView.findViewById(R.id.subheaderlt);
		// Converts 36 dp to pixels with rounding: at density 3.0, 36 × 3 + 0.5 = 108.5, which
		// truncates to 108 px.
		subheaderlt.getLayoutParams().height = (int) (36 * getResources().getDisplayMetrics().density + 0.5f);
		
		callhistoryListLayout = (RelativeLayout) rootView.findViewById(R.id.callhistoryListLayout);
		face_avenir = null; 

		one = (TextView) rootView.findViewById(R.id.one);
		one.setTypeface(face_avenir);

		two = (TextView) rootView.findViewById(R.id.two);
		two.setTypeface(face_avenir);

		three = (TextView) rootView.findViewById(R.id.three);
		three.setTypeface(face_avenir);

		four = (TextView) rootView.findViewById(R.id.four);
		four.setTypeface(face_avenir);

		five = (TextView) rootView.findViewById(R.id.five);
		five.setTypeface(face_avenir);

		six = (TextView) rootView.findViewById(R.id.six);
		six.setTypeface(face_avenir);

		seven = (TextView) rootView.findViewById(R.id.seven);
		seven.setTypeface(face_avenir);

		eight = (TextView) rootView.findViewById(R.id.eight);
		eight.setTypeface(face_avenir);

		nine = (TextView) rootView.findViewById(R.id.nine);
		nine.setTypeface(face_avenir);

		star = (TextView) rootView.findViewById(R.id.starkey);
		star.setTypeface(face_avenir);

		zero = (TextView) rootView.findViewById(R.id.zerokey);
		zero.setTypeface(face_avenir);

		hash = (TextView) rootView.findViewById(R.id.hashkey);
		hash.setTypeface(face_avenir);

		backspacelt = (LinearLayout) rootView.findViewById(R.id.backspacelt);
		backspace = (ImageView) rootView.findViewById(R.id.backspace);

		oneLayout = (LinearLayout) rootView.findViewById(R.id.onelayout);
		twoLayout = (LinearLayout) rootView.findViewById(R.id.twolayout);
		threeLayout = (LinearLayout) rootView.findViewById(R.id.threelayout);
		fourLayout = (LinearLayout) rootView.findViewById(R.id.fourlayout);
		fiveLayout = (LinearLayout) rootView.findViewById(R.id.fivelayout);
		sixLayout = (LinearLayout) rootView.findViewById(R.id.sixlayout);
		sevenLayout = (LinearLayout) rootView.findViewById(R.id.sevenlayout);
		eightLayout = (LinearLayout) rootView.findViewById(R.id.eightlayout);
		nineLayout = (LinearLayout) rootView.findViewById(R.id.ninelayout);
		// Key size in dp is 71 only when the screen is exactly 1080 px wide, otherwise 75. Each
		// key below becomes a square of layoutsize × density + 0.5 truncated; for example, 71 at
		// density 3.0 gives 213 px.
		int layoutsize = screenwidth == 1080?71:75;
		
		oneLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		oneLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		twoLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		twoLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		threeLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		threeLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		fourLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		fourLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		fiveLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		fiveLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		sixLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		sixLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		sevenLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		sevenLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		eightLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		eightLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		nineLayout.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		nineLayout.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		star.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		star.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		zero.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		zero.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		
		hash.getLayoutParams().height = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		hash.getLayoutParams().width = (int) (layoutsize * getResources().getDisplayMetrics().density + 0.5f);
		

		abc = (TextView) rootView.findViewById(R.id.abc);
		abc.setTypeface(face_avenir);
		
		def = (TextView) rootView.findViewById(R.id.def);
		def.setTypeface(face_avenir);
		
		ghi = (TextView) rootView.findViewById(R.id.ghi);
		ghi.setTypeface(face_avenir);
		
		jkl = (TextView) rootView.findViewById(R.id.jkl);
		jkl.setTypeface(face_avenir);
		
		mno = (TextView) rootView.findViewById(R.id.mno);
		mno.setTypeface(face_avenir);
		
		pqrs  = (TextView) rootView.findViewById(R.id.pqrs);
		pqrs.setTypeface(face_avenir);
		
		tuv  = (TextView) rootView.findViewById(R.id.tuv);
		tuv.setTypeface(face_avenir);
		
		wxyz  = (TextView) rootView.findViewById(R.id.wxyz);
		wxyz.setTypeface(face_avenir);
		addnumbertodial = (LinearLayout) rootView.findViewById(R.id.addnumbertodial);
		// The add-contact button is a 35 dp square and starts hidden; it appears only for a
		// complete number with no stored contact name.
		addnumbertodial.getLayoutParams().height = (int) (35 * getResources().getDisplayMetrics().density + 0.5f);
		addnumbertodial.getLayoutParams().width = (int) (35 * getResources().getDisplayMetrics().density + 0.5f);
		addnumbertodial.setVisibility(View.GONE);
		
		dialdetailstext1 = (TextView) rootView.findViewById(R.id.dialdetailstext1);
		dialdetailstext1.setTypeface(face_avenir);
		
		directlinetv = (TextView) rootView.findViewById(R.id.directlinetv);
		directlinetv.setTypeface(face_avenir);
		
		dialcustomername = (TextView) rootView.findViewById(R.id.dialcustomername);
		dialcustomername.setTypeface(face_avenir);
		
		dialdetailslayout = (RelativeLayout) rootView.findViewById(R.id.dialdetailslayout);
		// The header showing the selected direct line is fixed at 24 dp tall and is tappable to
		// open the line chooser.
		dialdetailslayout.getLayoutParams().height = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
		dialdetailslayout.setVisibility(View.VISIBLE);
		
		showphonenumber = (CutCopyPasteEditText) rootView.findViewById(R.id.displaynumber);
		showphonenumber.setTypeface(face_avenir);
		// The cut and paste callbacks reformat the field from its raw digits, because the edit
		// leaves the parentheses, space and dash in arbitrary places.
		showphonenumber.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
			@Override
			public void onCut() {
				try{
					// Stripping every non-digit first lets the rebuild below ignore where the cut
					// happened.
					String value = showphonenumber.getText().toString().replaceAll("[^\\d]", "");
					if(value.length()>0){
						backspacelt.setVisibility(View.VISIBLE);
					}else
					{
						
						backspacelt.setVisibility(View.INVISIBLE);
					}
					if(value.length()==10){

						addnumbertodial.setVisibility(View.VISIBLE);
					}
					else{
						addnumbertodial.setVisibility(View.INVISIBLE);

					}
					// Rebuilds the display from digits: "5551234567" becomes "(555) 123-4567" and
					// "5551" becomes "(555) 1". With fewer than three digits the text is left as
					// the cut left it.
					if (value.length() >= 6) {
						String phone = "(" + value.substring(0, 3)
								+ ") " + value.substring(3, 6) + "-" + value.substring(6);
						showphonenumber.setText(phone);

					} else if (value.length() >= 3) {
						String phone = "(" + value.substring(0, 3) + ") " + value.substring(3);
						showphonenumber.setText(phone);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onCopy() {

			}

			@Override
			public void onPaste() {
				try{
					String value1 = showphonenumber.getText().toString().replaceAll("[^\\d]", "");
					if(value1.length()>0){
						backspacelt.setVisibility(View.VISIBLE);
					}else
					{
						backspacelt.setVisibility(View.INVISIBLE);
					}
					// These visibility checks use the digit count before the country-code trim
					// below. A contact lookup further down can still show the button for an
					// 11-digit paste.
					if(value1.length()==10){
						addnumbertodial.setVisibility(View.VISIBLE);
					}
					else{
						addnumbertodial.setVisibility(View.INVISIBLE);
					}
					String value = value1;
					// Drops a leading country code. For example, "+1 555 123 4567" gives 11
					// digits, "15551234567", which trims to "5551234567"; a 12-digit paste loses
					// its first two digits.
					if(value.length()==11)
					{	
						value = value.substring(1,value.length());
					}
					if(value.length()==12)
					{
						value = value.substring(2,value.length());
					}
					// Any length of 6 or more puts everything after the sixth digit behind the
					// dash, so a pasted 13-digit string yields more than 14 characters.
					if (value.length() >= 6) {

						String phone = "(" + value.substring(0, 3)
								+ ") " + value.substring(3, 6) + "-" + value.substring(6);
						showphonenumber.setText(phone);

					} else if (value.length() >= 3) {
						String phone = "(" + value.substring(0, 3) + ") " + value.substring(3);
						showphonenumber.setText(phone);
					}
					// Re-reads the reformatted text and normalises it to the 11-digit form with a
					// leading 1, which is the key used by helper.getcontactname.
					value1 = showphonenumber.getText().toString();
					String contactnumber = value1.replaceAll("[^0-9]", "");
					if (contactnumber.length() == 10) {
						contactnumber = "1" + contactnumber;
					}
					if( contactnumber.length() == 11){
						// The helper returns a JSON string with a "name" field. An empty name
						// offers the add-contact button. If parsing fails, the name view keeps its
						// old text but is still made visible.
						String name_phone = helper.getcontactname(contactnumber);
						try {
							JSONObject json = new JSONObject(name_phone);
							String value_ = json.getString("name").trim();
							if(value_.length() < 1){
								addnumbertodial.setVisibility(View.VISIBLE);
							}
							else{
								addnumbertodial.setVisibility(View.INVISIBLE);
							}
							dialcustomername.setText(Utils.caseFirst(value_));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialcustomername.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// Keeps the system keyboard closed when the field gains focus, since digits come only from
		// the on-screen keys or paste.
		showphonenumber.setShowSoftInputOnFocus(false);
		directlinetv.setText(Utils.numberformat( session.GetGreetingType("selectedvirtualnumber")));
		businessnumberselected  = session.GetGreetingType("selectedvirtualnumber");
		// Opens the direct-line chooser. If the session JSON is missing the "virtualnumbers"
		// array, the dialog still opens with an empty list. If the outer JSON cannot be parsed,
		// the dialog does not open.
		dialdetailslayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					JSONObject json = new JSONObject(session.GetGreetingType("accountvirtualnumbers"));
					phnumbers = new ArrayList<String>();
					try {
						JSONArray jarr= json.getJSONArray("virtualnumbers");
						if(jarr.length()>0)
						{
							// Iterates from the end, so the last line in the account JSON is
							// listed first.
							for(int i=jarr.length()-1;i>=0;i--)
							{
								phnumbers.add(jarr.getString(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					directlinesdialog();
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
		// Restores the last tab. Opening history resets the saved scroll position so the list
		// starts at the top.
		if(  session.GetGreetingType("keypadorhistory").equalsIgnoreCase("keypad")){
			loadingdialpad();
		}
		else{
			session.setgreetingtype("callhistorycurrentposition", "0");
			loadingcallhistory();
		}
		callhistoryrefresh  = (SwipeRefreshLayout) rootView.findViewById(R.id.callhistoryrefresh);
		
		// Pull-to-refresh syncs logs through getlogsfromserver, which reloads the list when new
		// records arrive.
		callhistoryrefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getlogsfromserver();
			}
		});
		

		// Prepares the session keys that Contactinfo reads for creating a customer contact,
		// passing only the digits of the current number.
		addnumbertodial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				session.setgreetingtype("contactinfopagenotes", "false");
				session.setgreetingtype("editcontact", "true");
				session.setgreetingtype("fromhome", "contacts");
				session.setgreetingtype("contacttype", "customer");
				session.setgreetingtype("comingfromhomepage", "true"); 
				
				Intent intent = new Intent(getActivity(), Contactinfo.class);
				session.setgreetingtype("customerid", "");
				session.setgreetingtype("newcontact", "dialpad");
				session.setgreetingtype("selectedcustomernumber",showphonenumber.getText().toString().replaceAll("[^0-9]", ""));
				startActivity(intent);

			}
		});

		
		// Deletes in step with the format built by loadingnumber so the next key press lands in
		// the right place. "(5" clears to empty; "(555) 123-4" loses "-4"; "(555) " becomes "(55";
		// any other length loses one character.
		backspacelt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String getphonenumber = showphonenumber.getText().toString();
				if(getphonenumber.length()>0)
				{
					if(getphonenumber.length() == 2)
					{
						showphonenumber.setText(getphonenumber.substring(0, getphonenumber.length()-2));
						backspacelt.setVisibility(View.INVISIBLE);
						addnumbertodial.setVisibility(View.INVISIBLE);
					}
					else if(getphonenumber.length() == 11)
					{
						showphonenumber.setText(getphonenumber.substring(0, getphonenumber.length()-2));
					}
					else if(getphonenumber.length() == 6)
					{
						showphonenumber.setText(getphonenumber.substring(0, getphonenumber.length()-3));
					}
					else{
						showphonenumber.setText(getphonenumber.substring(0, getphonenumber.length()-1));
					}
					dialcustomername.setVisibility(View.INVISIBLE);
				}
				else
				{
					backspacelt.setVisibility(View.INVISIBLE);
					addnumbertodial.setVisibility(View.INVISIBLE);
				}
				// Lengths up to 14 cover every string the keypad can build, so after any deletion
				// of such a number the add-contact button is hidden.
				if(getphonenumber.length()<14)
				{
					addnumbertodial.setVisibility(View.GONE);
				}
				else if(getphonenumber.length()==14)
				{
					addnumbertodial.setVisibility(View.GONE);
				}
			}
		});

		// A long press clears the whole number and hides its helpers; returning true stops a
		// normal click from also firing.
		backspacelt.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showphonenumber.setText("");
				backspacelt.setVisibility(View.INVISIBLE);
				addnumbertodial.setVisibility(View.INVISIBLE);
				dialcustomername.setVisibility(View.INVISIBLE);
				return true;
			}
		});

		// Tapping a history row calls that row's number straight away. "from_dialpad" is set to
		// false so later code can tell this path from the keypad call button.
		callhistoryListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				callernameonlogs.get(position);
				oncallnum =   callernameonlogs.get(position).replaceAll("[^0-9]", "");
				try{
					session.setgreetingtype("from_dialpad", "false");
					loadingdatabg  = new loadingdata();
					loadingdatabg.execute();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		});

		callButton.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow));
		// Swaps to the pressed drawable while the finger is down. Returning false leaves the event
		// unconsumed, so the click listener below still fires.
		callButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					callButton.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow2));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					callButton.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow));
				}
				return false;
			}
		});
		// Handles three cases. An empty field with a saved dialpad_number refills that number for
		// redial without calling. Fewer than 14 characters shows a toast. A complete number starts
		// the call request.
		callButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showphonenumber.getText().length()==0 && session.GetGreetingType("dialpad_number").length() > 0 )
				{
					showphonenumber.setText(session.GetGreetingType("dialpad_number"));
					String value1 = showphonenumber.getText().toString();
					String contactnumber = value1.replaceAll("[^0-9]", "");
					if (contactnumber.length() == 10) {
						contactnumber = "1" + contactnumber;
					}
					backspacelt.setVisibility(View.VISIBLE);
					if( contactnumber.length() == 11){
						String name_phone = helper.getcontactname(contactnumber);
						try {
							JSONObject json = new JSONObject(name_phone);
							String value_ = json.getString("name").trim();
							if(value_.length() < 1){
								addnumbertodial.setVisibility(View.VISIBLE);
							}
							else{
								addnumbertodial.setVisibility(View.INVISIBLE);
							}
							dialcustomername.setText(Utils.caseFirst(value_));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialcustomername.setVisibility(View.VISIBLE);
					}

				}
				else if (showphonenumber.getText().length() < 14) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Please enter a valid USA or Canada number.", Toast.LENGTH_LONG)
							.show();
				} else {
					// For example, "(555) 123-4567" gives "5551234567". The formatted form is
					// saved as dialpad_number for the next redial, and oncallnum becomes
					// "15551234567".
					oncallnum =  showphonenumber.getText().toString().replaceAll("[^0-9]", "");
					if(oncallnum.length()>=6){
						String str = "("+oncallnum.substring(0,3)+") "+oncallnum.substring(3,6)+"-"+oncallnum.substring(6);
						session.setgreetingtype("dialpad_number",str );
					}else if(oncallnum.length()>=3){
						String str = "("+oncallnum.substring(0,3)+") "+oncallnum.substring(3);
						session.setgreetingtype("dialpad_number",str );
					}
					if(oncallnum.length()==10)
					{
						oncallnum = "1"+oncallnum;
					}
					try {
						session.setgreetingtype("from_dialpad", "true");
						loadingdatabg  = new loadingdata();
						loadingdatabg.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// The history tab defaults to "mycalls" and sets pulllogsfromserver to true, so
		// loadingcallhistory runs one server sync.
		callhistorylt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				session.setgreetingtype("callhistorycurrentposition", "0");
				session.setgreetingtype("pulllogsfromserver", "true");
				session.setgreetingtype("callhistorytype", "mycalls");
				loadingcallhistory();


			}
		});

		mycalls_rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				session.setgreetingtype("callhistorycurrentposition", "0");
				// Any value other than "true" here means switching filters does not trigger a
				// server sync.
				session.setgreetingtype("pulllogsfromserver", "fals");
				session.setgreetingtype("callhistorytype", "mycalls");
				loadingcallhistory();


			}
		});

		// "allcalls" makes loadingcallhistory fetch the complete list from the server instead of
		// the local table.
		allcalls_rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				session.setgreetingtype("callhistorycurrentposition", "0");
				session.setgreetingtype("pulllogsfromserver", "false");
				session.setgreetingtype("callhistorytype", "allcalls");
				loadingcallhistory();
			}
		});

		keypadlt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				makecall.setVisibility(View.VISIBLE);
				callhistoryListLayout.setVisibility(View.INVISIBLE);
				keypadicon.setBackgroundResource(R.drawable.keypad2);
				callhistoryicon.setBackgroundResource(R.drawable.callhistory);
				showText.setText("Keypad");
				loadingdialpad();
			}
		});

		// While the session flag inboundcalling is true, a pull only stops the spinner. Otherwise
		// it syncs new logs from the server.
		callhistoryrefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(session.GetGreetingType("inboundcalling").equalsIgnoreCase("true")){
					try{
						callhistoryrefresh.setRefreshing(false);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					getlogsfromserver();
				}

			}
		});
		// Each digit key highlights on ACTION_DOWN and appends its digit there, so the digit is
		// entered on press, not release. Returning true consumes the gesture, which makes
		// ACTION_UP arrive here to clear the highlight.
		oneLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					oneLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					one.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("1");
					break;
				case MotionEvent.ACTION_UP :
					oneLayout.setBackgroundResource(0);
					one.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}});

		twoLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					twoLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					two.setTextColor(getResources().getColor(R.color.white));
					abc.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("2");
					break;
				case MotionEvent.ACTION_UP:
					twoLayout.setBackgroundResource(0);
					two.setTextColor(getResources().getColor(R.color.block));
					abc.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		threeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					threeLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					three.setTextColor(getResources().getColor(R.color.white));
					def.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("3");
					break;
				case MotionEvent.ACTION_UP:
					threeLayout.setBackgroundResource(0);
					three.setTextColor(getResources().getColor(R.color.block));
					def.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		fourLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fourLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					four.setTextColor(getResources().getColor(R.color.white));
					ghi.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("4");
					break;
				case MotionEvent.ACTION_UP:
					fourLayout.setBackgroundResource(0);
					four.setTextColor(getResources().getColor(R.color.block));
					ghi.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		fiveLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fiveLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					five.setTextColor(getResources().getColor(R.color.white));
					jkl.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("5");
					break;
				case MotionEvent.ACTION_UP:
					fiveLayout.setBackgroundResource(0);
					five.setTextColor(getResources().getColor(R.color.block));
					jkl.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		sixLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sixLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					six.setTextColor(getResources().getColor(R.color.white));
					mno.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("6");
					break;
				case MotionEvent.ACTION_UP:
					sixLayout.setBackgroundResource(0);
					six.setTextColor(getResources().getColor(R.color.block));
					mno.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		sevenLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sevenLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					seven.setTextColor(getResources().getColor(R.color.white));
					pqrs.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("7");
					break;
				case MotionEvent.ACTION_UP:
					sevenLayout.setBackgroundResource(0);
					seven.setTextColor(getResources().getColor(R.color.block));
					pqrs.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		eightLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					eightLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					eight.setTextColor(getResources().getColor(R.color.white));
					tuv.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("8");
					break;
				case MotionEvent.ACTION_UP:
					eightLayout.setBackgroundResource(0);
					eight.setTextColor(getResources().getColor(R.color.block));
					tuv.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		nineLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					nineLayout.setBackgroundResource(R.drawable.roundedcirclesolid);
					nine.setTextColor(getResources().getColor(R.color.white));
					wxyz.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("9");
					break;
				case MotionEvent.ACTION_UP:
					nineLayout.setBackgroundResource(0);
					nine.setTextColor(getResources().getColor(R.color.block));
					wxyz.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		// Star only highlights; it never reaches loadingnumber, so it adds no character to the
		// number.
		star.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					star.setBackgroundResource(R.drawable.roundedcirclesolid);
					star.setTextColor(getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					star.setBackgroundResource(0);
					star.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		// Zero is a plain digit key like one to nine, with no letter label to recolour.
		zero.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					zero.setBackgroundResource(R.drawable.roundedcirclesolid);
					zero.setTextColor(getResources().getColor(R.color.white));
					loadingnumber("0");
					break;
				case MotionEvent.ACTION_UP:
					zero.setBackgroundResource(0);
					zero.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		// Hash, like star, changes only its look and adds nothing to the number.
		hash.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hash.setBackgroundResource(R.drawable.roundedcirclesolid);
					hash.setTextColor(getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					hash.setBackgroundResource(0);
					hash.setTextColor(getResources().getColor(R.color.block));
					break;
				}
				return true;
			}
		});

		return rootView;
	}
	/**
	 * Shows the keypad and disables its own tab so it cannot be re-entered while active. Storing
	 * "keypad" lets onCreateView reopen this tab next time.
	 */
	public void loadingdialpad(){

		showText.setText("Keypad");
		keypadlt.setEnabled(false);
		callhistorylt.setEnabled(true);
		makecall.setVisibility(View.VISIBLE);
		callhistoryListLayout.setVisibility(View.INVISIBLE);
		session.setgreetingtype("keypadorhistory", "keypad");
		session.setgreetingtype("Isvisible", "false");
		session.setgreetingtype("notesvisible", "false");
		keypadicon.setBackgroundResource(R.drawable.keypad2);
		callhistoryicon.setBackgroundResource(R.drawable.callhistory);

	}
	/**
	 * Rebuilds the history tab from the session's callhistorytype. "mycalls" reads the local log
	 * table and may trigger one server sync; any other value fetches every call from the server on
	 * a worker thread.
	 */
	private void loadingcallhistory(){
		keypadlt.setEnabled(true);
		callhistorylt.setEnabled(false);
		session.setgreetingtype("keypadorhistory", "history");
		showText.setText("History");
		session.setgreetingtype("Isvisible", "false");
		session.setgreetingtype("notesvisible", "false");
		keypadicon.setBackgroundResource(R.drawable.keypad2);
		callhistoryicon.setBackgroundResource(R.drawable.callhistory);

		keypadicon.setBackgroundResource(R.drawable.keypad);
		callhistoryicon.setBackgroundResource(R.drawable.callhistory2);
		makecall.setVisibility(View.INVISIBLE);
		callhistoryListLayout.setVisibility(View.VISIBLE);

		// The local rows are read even when "allcalls" is chosen. Each String[] is used as number,
		// date, type, billed duration and virtual number at indices 0 to 4.
		ArrayList<String[]> list = helper.getcallhistory();
		if( session.GetGreetingType("callhistorytype").equalsIgnoreCase("mycalls")){

			callernameonlogs = new ArrayList<String>();
			calldate = new ArrayList<String>();
			callhist_agentnum =  new ArrayList<String>();
			callhist_type =  new ArrayList<String>();

			calltype =  new ArrayList<String>();
			callduration =  new ArrayList<String>();
			callhist_vn =  new ArrayList<String>();

			mycalls_rl.setBackground(getResources().getDrawable(R.drawable.bordercoder_red));
			allcalls_rl.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2));
			mycalls_tv.setTextColor(getResources().getColor(R.color.white));
			allcalls_tv.setTextColor(getResources().getColor(R.color.black));
			try {
				// Only a non-empty table attaches an adapter. This keeps the adapter's view type
				// count at least one, which ListView requires.
				if(helper.getlogscount()>0){
					callhistoryListView.setVisibility(View.VISIBLE);
					try{
						for(int i=0;i<list.size();i++){
							String[]  callinfo = list.get(i);
							callhist_type.add("mycalls");
							callernameonlogs.add(callinfo[0]);
							calldate.add(callinfo[1]);
							calltype.add(callinfo[2]);
							callduration.add(callinfo[3]);
							callhist_vn.add(callinfo[4]);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						String scrollposition =   session.GetGreetingType("callhistorycurrentposition");
						CustomAdapterCallhistory ca1 = new CustomAdapterCallhistory();
						callhistoryListView.setAdapter(ca1);
						// Restores the scroll position that the row info icon saved before
						// leaving. A stored value that is not a number throws and is caught,
						// leaving the list at the top.
						callhistoryListView.setSelectionFromTop(Integer.parseInt(scrollposition), 0);
						callhistoryListView.smoothScrollToPosition(Integer.parseInt(scrollposition), 0);
						ca1.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					callhistoryListView.setVisibility(View.GONE);
					if (callhistoryListView.getAdapter() != null) {
						((BaseAdapter) callhistoryListView.getAdapter()).notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				Log.e("Eception : ", e.toString());
			}
			// Clears the flag before syncing. getlogsfromserver calls back into this method on
			// success, so clearing first stops that reload from starting another sync.
			if (!session.GetGreetingType("inboundcalling").equalsIgnoreCase("true") && session.GetGreetingType("pulllogsfromserver").equalsIgnoreCase("true")) {
				session.setgreetingtype("pulllogsfromserver", "false");
				getlogsfromserver();
			}

		} else {
			mycalls_rl.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2));
			allcalls_rl.setBackground(getResources().getDrawable(R.drawable.bordercoder_red));
			mycalls_tv.setTextColor(getResources().getColor(R.color.black));
			allcalls_tv.setTextColor(getResources().getColor(R.color.white));

			// The network request runs on a plain thread, and all list and view changes are posted
			// back to the UI thread.
			final  Thread t = new Thread() {
				public void run() {
					try{
						ServiceHandler sh = new ServiceHandler();
						// Only the company name is URL-encoded; the virtual number and profile key
						// go into the query as stored.
						final String result = sh.makeServiceCall("https://api.callcenter.example/Mobile_Android_Version9/GetCallhistory3?virtualnumber="+session.GetGreetingType("selectedvirtualnumber")+"" +
								"&servicepwd="+session.GetGreetingType("profilekey")+"&companyname="+Uri.encode(session.getcompanyname()));
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try{
									// A body of two characters or fewer, such as "{}", is treated
									// as no data and hides the list.
									if (result.length() > 2) {
										JSONObject jsonobject = new JSONObject(result);
										String messagesuccess = jsonobject.getString("success");
										// This service uses a lowercase "success" key, unlike the
										// "Success" key read in getlogsfromserver.
										if (messagesuccess.equalsIgnoreCase("true")) {
											callernameonlogs = new ArrayList<String>();
											calldate = new ArrayList<String>();
											callhist_agentnum =  new ArrayList<String>();
											callhist_type =  new ArrayList<String>();

											calltype =  new ArrayList<String>();
											callduration =  new ArrayList<String>();
											callhist_vn =  new ArrayList<String>();

											JSONArray jsonarray = jsonobject.getJSONArray("callhistory");
											if (jsonarray.length() == 0) {
												callhistoryListView.setVisibility(View.GONE);
												if (callhistoryListView.getAdapter() != null) {
													((BaseAdapter) callhistoryListView.getAdapter()).notifyDataSetChanged();
												}
											}
											if (jsonarray.length() > 0) {
												callhistoryListView.setVisibility(View.VISIBLE);
												for (int i = 0; i < jsonarray.length(); i++) {
													JSONObject jsonobjectagenst = (JSONObject) jsonarray.getJSONObject(i);
													callhist_type.add("allcalls");
													callernameonlogs.add(jsonobjectagenst.getString("customernumber"));
													callhist_vn.add(jsonobjectagenst.getString("virtualnumber"));
													callhist_agentnum.add(jsonobjectagenst.getString("agentnumber"));

													calldate.add(jsonobjectagenst.getString("callDate"));
													calltype.add(jsonobjectagenst.getString("calltype"));
													// Rows without billSec get a duration of "0", which
													// getDurationString renders as "0 Secs".
													if(jsonobjectagenst.has("billSec")){
														callduration.add(jsonobjectagenst.getString("billSec"));
													}
													else{
														callduration.add("0");
													}
												}
												try{
													String scrollposition =   session.GetGreetingType("callhistorycurrentposition");
													CustomAdapterCallhistory ca2 = new CustomAdapterCallhistory();
													callhistoryListView.setAdapter(ca2);
													callhistoryListView.setSelectionFromTop(Integer.parseInt(scrollposition), 0);
													callhistoryListView.smoothScrollToPosition(Integer.parseInt(scrollposition), 0);
													ca2.notifyDataSetChanged();
												}catch(Exception e){
													e.printStackTrace();
												}
											}
										}else{
											callhistoryListView.setVisibility(View.GONE);	
										}
									}else{
										callhistoryListView.setVisibility(View.GONE);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}

				};
			};
			t.start();
		}
	}
	/**
	 * Lists the account's direct lines for the chooser. Row ids are positions and getItem is never
	 * used, since the click handler reads the row's text instead.
	 */
	public class Statusadapter extends BaseAdapter {
		public int getCount() {
			int size;
			size=phnumbers.size();
			return size;
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertview, ViewGroup parent) {
			View v = convertview;
			final LayoutInflater vi = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates only when no recycled row is given; the text and divider are reset on every
			// call so reused rows show the right line.
			if (convertview == null){
				v = vi.inflate(R.layout.list, null);
			}
			View view  = v.findViewById(R.id.listdivider);
			TextView status = (TextView) v.findViewById(R.id.statustv);
			status.setTypeface(face_avenir);
			status.setTextSize(16);
			status.setTextColor(getResources().getColor(R.color.blue1));
			// Hides the divider on the last row only.
			if( phnumbers.size()-1 == position ){
				view.setVisibility(View.INVISIBLE);
			}
			else{
				view.setVisibility(View.VISIBLE);
			}
			status.setText( Utils.numberformat( phnumbers.get(position)));
		return v;
	}
	}
	/**
	 * Shows a full-screen transparent dialog whose bottom panel slides up with the line list.
	 * Touching the outside area or the cancel row plays the slide-down animation and cancels the
	 * dialog.
	 */
	public void directlinesdialog(){
		Typeface.createFromAsset(getActivity().getAssets(), "helveticaneue-regular-webfont.ttf");
		Typeface face_medium = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue Medium.ttf");
		dialog3 = new Dialog(getActivity(), R.style.ransparent);
		dialog3.setContentView(R.layout.numberslist);
		// Sizing the window to the whole screen lets dummyrl cover everything above the panel and
		// catch outside touches.
		dialog3.getWindow().setLayout(screenwidth, screenheight);

		TextView cancel = (TextView) dialog3.findViewById(R.id.canceltv);
		
		RelativeLayout canceltvp = (RelativeLayout) dialog3.findViewById(R.id.cancelrl);
		RelativeLayout dummyrl = (RelativeLayout) dialog3.findViewById(R.id.dummyrl);
		final LinearLayout bottomrl = (LinearLayout) dialog3.findViewById(R.id.bottomrl);
		ListView listview = (ListView) dialog3.findViewById(R.id.ListViewId123);
		listview.setAdapter(new Statusadapter());
		bottomrl.setVisibility(View.GONE);
		
		cancel.setTypeface(face_medium);
		
		cancel.setTextColor(getResources().getColor(R.color.blue1));
		cancel.setTextSize(17);
		
		dialog3.show();
		bottomrl.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom));
		bottomrl.setVisibility(View.VISIBLE);
		
		// Acts on the first touch event of any kind, so a touch outside the panel closes the
		// dialog immediately. Returning false leaves the event unconsumed.
		dummyrl.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try{
						if(getActivity()!=null)
						{
							Animation animation =    AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
							bottomrl.startAnimation(animation);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					dialog3.cancel();
					return false;
				}
			});
		canceltvp.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									try{
										if(getActivity()!=null)
										{
											Animation animation =    AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
											bottomrl.startAnimation(animation);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
									dialog3.cancel();
									return false;
								}
							});

		// Takes the tapped row's formatted text back to digits. It saves them as
		// selecteddirectline, updates the header and sets businessnumberselected for the next
		// call.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                TextView  statustvclick = (TextView) view.findViewById(R.id.statustv);
                                                statustvclick.getText().toString();
                                                session.setgreetingtype("selecteddirectline", statustvclick.getText().toString().replaceAll("[^0-9]+", ""));
                                                directlinetv.setText(Utils.numberformat(statustvclick.getText().toString().replaceAll("[^0-9]+", "")));
                                                businessnumberselected = statustvclick.getText().toString().replaceAll("[^0-9]+", "");
                                                dialog3.cancel();
                                            }
                                        });
	}
	/**
	 * Shows a full-screen wait dialog. The key listener returns true for every key, including
	 * back, so the user cannot dismiss it; only loadingdata closes it.
	 */
	public void buffering(){
		dialogcall = new Dialog(getActivity(), R.style.ransparent);
		dialogcall.setContentView(R.layout.buffering);
		dialogcall.getWindow().setLayout(screenwidth, screenheight);
		dialogcall.show();	
		dialogcall.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {    
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return true; // Do nothing
				}
			}
		});
	}

	/**
	 * Shows a one-message alert whose OK area closes it. Its local dialog3 hides the chooser field
	 * of the same name, so this alert never touches the chooser.
	 */
	public void customdialog(String text){
		Dialog	dialog3 = new Dialog(getActivity(), R.style.ransparent);
		dialog3.setContentView(R.layout.customwhiteralert);
		dialog3.getWindow().setLayout(screenwidth, screenheight);
		RelativeLayout popoklayout = (RelativeLayout) dialog3.findViewById(R.id.popoklayout);
		TextView popuptext= (TextView) dialog3.findViewById(R.id.popuptext);
		popuptext.setText(text);
		popuptext.setTypeface(face_avenir);
		dialog3.show();

		popoklayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				dialog3.cancel();
			}
		});

	}
	/**
	 * Appends one digit while building "(XXX) XXX-XXXX". From empty, "5" gives "(5"; at 3
	 * characters the third digit adds ") " to reach 6; at 9 a dash is inserted before the digit;
	 * the number is complete at 14.
	 */
	public void loadingnumber(String number) {
		backspacelt.setVisibility(View.VISIBLE);
		if(showphonenumber.getText().length() < 14){
			if(showphonenumber.getText().length() == 0)
			{
				showphonenumber.setText(showphonenumber.getText() +"("+ number);	
			}
			else if(showphonenumber.getText().length() == 3)
			{
				showphonenumber.setText(showphonenumber.getText() + number+") ");
			}
			else if(showphonenumber.getText().length() == 9)
			{
				showphonenumber.setText(showphonenumber.getText() +"-"+ number);	
			}
			else{
				showphonenumber.setText(showphonenumber.getText() + number);
			}
			// A completed number is normalised to 11 digits with a leading 1 and looked up. An
			// empty name shows the add-contact button; a found name leaves it as it was.
			if(showphonenumber.getText().length()==14){
				String getphonenumber = (showphonenumber.getText().toString());
				String	contactnumber = getphonenumber.replaceAll("[^0-9]","");
				if(contactnumber.length()==10)
				{
					contactnumber="1"+contactnumber;
				}
				String id_name = helper.getcontactname(contactnumber);
				try {
					JSONObject json = new JSONObject(id_name);
					String value = json.getString("name").trim();
					if(value.length()<1){
						addnumbertodial.setVisibility(View.VISIBLE);
					}
					dialcustomername.setText(Utils.caseFirst(value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialcustomername.setVisibility(View.VISIBLE);
			}
		}
		else if(showphonenumber.getText().length()==14){
			String getphonenumber = (showphonenumber.getText().toString());
			String	contactnumber = getphonenumber.replaceAll("[^0-9]","");
			if(contactnumber.length()==10)
			{
				contactnumber="1"+contactnumber;
			}
			String id_name = helper.getcontactname(contactnumber);
			try {
				JSONObject json = new JSONObject(id_name);
				String value__ = json.getString("name").trim();
				if(value__.length()<1){
					addnumbertodial.setVisibility(View.VISIBLE);
				}
				else{
					addnumbertodial.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else
		{

			// Text longer than 14 characters can only come from paste; keypad presses then do
			// nothing except hide the add-contact button.
			addnumbertodial.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs one call request: onPreExecute shows the wait dialog, doInBackground performs the HTTP
	 * call off the main thread, and onPostExecute handles the reply on the main thread.
	 */
	class loadingdata extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			buffering();
		}
		@Override
		protected String doInBackground(String... data) {
			ServiceHandler sh = new ServiceHandler();
			// The agent phone comes from the session user details; dstnumber is oncallnum and
			// virtualnumber is businessnumberselected at the moment the task runs.
			String url = "https://api.callcenter.example/Mobile_Android_Version9/VirtualDestination?servicepwd="+session.GetGreetingType("profilekey") +
					"&agentnumber="+ session.getUserDetails().get("phone")+"&dstnumber="+oncallnum+"&virtualnumber="+businessnumberselected+"&companyname="+Uri.encode(session.getcompanyname());
			resultss = sh.makeServiceCall(url);
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// A failed request gives "": its parse fails below, which closes the wait dialog.
					if(resultss!=null){
						try {
							JSONObject j1 = new JSONObject(resultss);
							String Success = ""+j1.getString("success");
							try{
								// The wait dialog closes as soon as a reply parses, before the
								// success and balance checks run.
								dialogcall.cancel();
							}catch(Exception e){
								e.printStackTrace();
							}
							// On success the balance must be a plain integer string. A positive
							// value with CALL_PHONE granted clears the keypad, sets historyupdate
							// and dials the business line, not the destination, which went to the
							// server. Without the permission no call is placed and the entered
							// number stays.
							if(Success.equalsIgnoreCase("true")){
								String newbalance = "" + j1.getString("balance");
								int newbalance1 = Integer.parseInt(newbalance);
								if((newbalance1)>0) {
									if (ContextCompat.checkSelfPermission(getActivity(),
											Manifest.permission.CALL_PHONE)
											== PackageManager.PERMISSION_GRANTED) {

										showphonenumber.setText("");
										backspacelt.setVisibility(View.INVISIBLE);
										dialcustomername.setVisibility(View.INVISIBLE);
										addnumbertodial.setVisibility(View.INVISIBLE);
										session.setgreetingtype("historyupdate", "true");
										Intent callIntent = new Intent(Intent.ACTION_CALL);
										callIntent.setData(Uri.parse("tel:" + businessnumberselected));
										startActivity(callIntent);
									}
								}else{
									try {
										customdialog("You have Insufficient balance to make out going call.");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else{
								dialogcall.cancel();
								Toast.makeText(getActivity(), "Something went wrong,Try again", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							dialogcall.cancel();
							e.printStackTrace();
						}
					}
				}});
		}
	}
	/**
	 * Turns a second count into a label: 45 gives "45 Secs", 125 gives "02 Mins" with seconds
	 * dropped, and 3725 gives "01 hr 02 Mins". Input must parse as an int.
	 */
	String getDurationString(String durationString) {
		int dur =  Integer.parseInt( durationString);
		int hours = dur / 3600;
		int minutes = (dur % 3600) / 60;
		int seconds = dur % 60;
		// Because seconds is always below 60, this first test depends only on minutes being zero.
		if(seconds<60 && minutes == 0){
			return seconds + " Secs";
		}else if(seconds<3600 && hours==0){
			return twoDigitString(minutes) + " Mins";
		}else{
			return twoDigitString(hours) + " hr " + twoDigitString(minutes) + " Mins";
		}
	}




	/**
	 * Pads to two characters, so 7 becomes "07" and 12 stays "12".
	 */
	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}
		return String.valueOf(number);
	}
	/**
	 * Gives every row its own view type, so ListView only hands back a recycled view built for the
	 * same position. That is why getView binds data only when it inflates a new row.
	 */
	class CustomAdapterCallhistory  extends BaseAdapter{
		@Override
		public int getViewTypeCount() {
			return callernameonlogs.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return callernameonlogs.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final LayoutInflater vi = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 if (view == null){
				ViewHolder holder  = new KeyPadFragment.ViewHolder();
				view = vi.inflate(R.layout.callhistoryrow, null, false);

				holder.callername = (TextView) view.findViewById(R.id.callername);
				holder.virtualnumber_tv_rl2 = (RelativeLayout) view.findViewById(R.id.virtualnumber_tv_rl);
				holder.virtualnumber_tv2 = (TextView) view.findViewById(R.id.virtualnumber_tv);

				holder.agentname = (TextView) view.findViewById(R.id.agentname_tv);
				holder.calldatetime1 = (TextView) view.findViewById(R.id.calldatetime);
				holder.calldatetime2 = (TextView) view.findViewById(R.id.calldatetime2);
				holder.calldurationview = (TextView) view.findViewById(R.id.calldurationview);

				holder.callstatusicon = (ImageView) view.findViewById(R.id.callstatusicon);
				holder.callinfoicon = (ImageView) view.findViewById(R.id.callinformation);
				
				// All row content is bound here, once per position; the recycled branch below
				// returns the view unchanged.
				holder.calldurationview.setText(getDurationString(callduration.get(position)));

				// For server rows the agent label is resolved first. A match on an account virtual
				// number keeps "No Answer", shown as a missed call. The agent's own phone uses the
				// session's agentname; another number uses the local agent table, falling back to
				// the formatted number.
				if(  callhist_type.get(position).equalsIgnoreCase("allcalls")){

					holder.agentname.setVisibility(View.VISIBLE);
					String agentnumberorname = "No Answer";
					if(!agentasvirtualnumber(callhist_agentnum.get(position))){
						if(callhist_agentnum.get(position).equalsIgnoreCase((String) session.getUserDetails().get("phone"))){
							agentnumberorname = session.GetGreetingType("agentname");
						}else{
							agentnumberorname = helper.getagentnamebyphonenumber(callhist_agentnum.get(position));
						}
						if(agentnumberorname.length()<1){
							agentnumberorname = Utils.numberformat(Utils.numberformat2(callhist_agentnum.get(position)));
						}
					}
					// Long labels are cut to 25 characters plus "..", so a 30-character name shows
					// its first 25 characters.
					if(agentnumberorname.length()>25){
						agentnumberorname = agentnumberorname.substring(0,25)+"..";
					}
					if(agentnumberorname.toLowerCase().equalsIgnoreCase("No Answer")){
						holder.calldurationview.setText("O secs");
						holder.agentname.setText("Missed Call");
						holder.callstatusicon.setBackgroundResource(R.drawable.missedcallicon);
					}
					else if(calltype.get(position).toLowerCase().equalsIgnoreCase("outbound")){
						holder.callstatusicon.setBackgroundResource(R.drawable.outgoingcall);
						holder.agentname.setText("Dialed By: "+agentnumberorname);
					}
					else if(calltype.get(position).toLowerCase().equalsIgnoreCase("inbound")){
						holder.agentname.setText("Answered By: "+agentnumberorname);
						holder.callstatusicon.setBackgroundResource(R.drawable.incomingcall);
					}

				}else{
					if(calltype.get(position).toLowerCase().equalsIgnoreCase("outgoing")){
						holder.callstatusicon.setBackgroundResource(R.drawable.outgoingcall);
					}
					else if(calltype.get(position).toLowerCase().equalsIgnoreCase("incoming")){
						if(callduration.get(position).equalsIgnoreCase("0")){
							holder.calldurationview.setText("O secs");
							holder.callstatusicon.setBackgroundResource(R.drawable.missedcallicon);
						}
						else{
							holder.callstatusicon.setBackgroundResource(R.drawable.incomingcall);
						}
					}
				}
				// The line each call came through is shown only when the session marks the account
				// as having multiple numbers.
				if(session.GetGreetingType("multiplenumbers").equalsIgnoreCase("true"))
				{
					holder.virtualnumber_tv_rl2.setVisibility(View.VISIBLE);
				}
				else{
					holder.virtualnumber_tv_rl2.setVisibility(View.GONE);
				}
				holder.virtualnumber_tv2.setText("LinkedPhone: "+Utils.numberformat2(callhist_vn.get(position)));

				// Looks up the caller by digits only. A stored name longer than one character is
				// shown; otherwise the formatted number is shown. A reply that is not JSON shows
				// the raw stored number.
				String id_name = helper.getcontactname(callernameonlogs.get(position).replaceAll("[^0-9]+", ""));

				try {
					JSONObject json = new JSONObject(id_name);
					String value= json.getString("name").trim();
					if(value.length()>1){
						holder.callername.setText(Utils.caseFirst(value));
					}else{
						holder.callername.setText(Utils.numberformat(callernameonlogs.get(position).replaceAll("[^0-9]+", "")));
					}
				} catch (JSONException e) {
					holder.callername.setText(callernameonlogs.get(position));
					e.printStackTrace();
				}

				try {
					// getTimeStringfornotes returns "MM/dd/yy.HH:mm", so splitting on the dot
					// gives the date for the first line and the time for the second. Unparsed
					// input without a dot throws here and is caught, leaving the time line empty.
					holder.calldatetime1.setText(getTimeStringfornotes(calldate.get(position)).split("\\.")[0]);
					if(DateFormat.is24HourFormat(getActivity())){
						holder.calldatetime2.setText(getTimeStringfornotes(calldate.get(position)).split("\\.")[1]);
					}else{
						holder.calldatetime2.setText(convertto12format(getTimeStringfornotes(calldate.get(position)).split("\\.")[1]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Saves the first visible position before opening Contactinfo, so returning to
				// history scrolls back to it. The contact id is looked up with the number as
				// stored, not stripped to digits.
				holder.callinfoicon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						session.setgreetingtype("callhistorycurrentposition", ""+callhistoryListView.getFirstVisiblePosition()+"");
						session.setgreetingtype("contactinfopagenotes", "false");
						session.setgreetingtype("contacttype", "customer");
						session.setgreetingtype("fromhome", "contacts");
						session.setgreetingtype("comingfromhomepage", "true");
						Intent intent = new Intent(getActivity(), Contactinfo.class);
						session.setgreetingtype("selectedcustomernumber", callernameonlogs.get(position).replaceAll("[^0-9]+", ""));
						session.setgreetingtype("customerid", helper.getcontactid(callernameonlogs.get(position)));
						startActivity(intent);


					}
				});
				view.setTag(holder);
			} else {
				final ViewHolder holder = (ViewHolder) view.getTag();
			}
			return view;
		}
	}

	/**
	 * Returns true when the number equals, ignoring case, any entry of the session's
	 * "virtualnumbers" array. A missing or unparsable session value gives false.
	 */
	public boolean agentasvirtualnumber(String number){
		boolean isvirtualnumber =  false;
		try {
			JSONObject jsonobject = new JSONObject(session.GetGreetingType("accountvirtualnumbers"));
			ArrayList<String> phnumbers = new ArrayList<String>();
			try {
				JSONArray jarr= jsonobject.getJSONArray("virtualnumbers");
				if(jarr.length()>0)
				{
					for(int i=jarr.length()-1;i>=0;i--)
					{
						phnumbers.add(jarr.getString(i));
						if(jarr.getString(i).equalsIgnoreCase(number)){
							isvirtualnumber = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return isvirtualnumber;
	}

	/**
	 * Converts "HH:mm" to "hh:mm a" and uppercases it, so "14:05" becomes "02:05 PM" under an
	 * English locale. Input that fails to parse is returned uppercased.
	 */
	public String convertto12format(String time){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");

			Date dt = sdf.parse(time);

			System.out.println(dt);
			System.out.println(sdfs.format(dt));
			time = sdfs.format(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time.toUpperCase();
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" as GMT and reformats it as "MM/dd/yy.HH:mm" in the device's
	 * default zone. For example, a time of 18:30:00 GMT shows as 13:30 in a zone five hours
	 * behind. Input that fails to parse is returned unchanged.
	 */
	public String getTimeStringfornotes( String datetimestring){
		SimpleDateFormat utcformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utcformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		month_date.setTimeZone(TimeZone.getTimeZone("GMT"));
		String convertedtime = "";
		try{
			SimpleDateFormat utcformat1 = new SimpleDateFormat("MM/dd/yy.HH:mm");
			SimpleDateFormat zimbra_messageformat = new SimpleDateFormat("hh:mm a");
			SimpleDateFormat justdate = new SimpleDateFormat("dd MMM");
			SimpleDateFormat justDay = new SimpleDateFormat("E");
			String sendingdate = month_date.format(new Date());

			try {
				convertedtime = utcformat1.format(utcformat.parse(datetimestring));
			} catch (ParseException e) {
				e.printStackTrace();
				convertedtime = "";
			}
			if( convertedtime.length()!=0){
				datetimestring = convertedtime;
			}
		}catch(Exception e){
			e.printStackTrace();
			datetimestring = convertedtime;
		}
		return datetimestring;
	}
	/**
	 * Syncs logs newer than the last stored timestamp for the agent phone when a network is
	 * available. It stores each complete record locally, stops the refresh spinner and reloads the
	 * list. With no connection it only stops the spinner.
	 */
	public void getlogsfromserver(){


		if(Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))){
			Thread t = new Thread(){
				@Override
				public void run() {
					final ServiceHandler serviceHandler = new ServiceHandler();

					String api = "https://api.callcenter.example/Mobile_Android_Version9/CallHistory2?phoneNumber="+((String)session.getUserDetails().get("phone"))+
							"&date="+helper.getlasttimstampforlogs()+"&role=above&noofrecords=&servicepwd="+session.GetGreetingType("profilekey");
					final String result = serviceHandler.makeServiceCall(api); 
					// A result that arrives after the fragment has left its activity is dropped,
					// since there is no UI thread to post to.
					if(getActivity()!=null){

						getActivity().runOnUiThread(new Runnable() {
							public void run() {				    
								try{
									if(result.length()>2){
										JSONObject	jsonobject = new JSONObject(result);
										String messagesuccess  =  jsonobject.getString("Success");
										if(messagesuccess.equalsIgnoreCase("true")){
											try{
												JSONArray jsonarray = jsonobject.getJSONArray("callhistory");
												if(jsonarray.length()>0){
													// Walks the array from its last element to its
													// first, storing each record that has both billSec
													// and duration. Each record is tagged with the
													// current selected virtual number and the agent
													// phone.
													for(int i = (jsonarray.length()-1); i>=0; i--){		
														JSONObject jsonobjectagenst = (JSONObject) jsonarray.getJSONObject(i);
														if(jsonobjectagenst.getString("callstatus").equalsIgnoreCase("incoming")){
															if(jsonobjectagenst.has("billSec")& jsonobjectagenst.has("duration")  )
															{
																helper.setcallhistory(jsonobjectagenst.getString("lastData"), session.GetGreetingType("selectedvirtualnumber"), 
																		jsonobjectagenst.getString("duration"), jsonobjectagenst.getString("billSec"), jsonobjectagenst.getString("callDate"), jsonobjectagenst.getString("callstatus"), 
																		(String) session.getUserDetails().get("phone"));
															}
														}else{
															if(jsonobjectagenst.has("billSec")& jsonobjectagenst.has("duration") )
															{
																helper.setcallhistory(jsonobjectagenst.getString("lastData"), session.GetGreetingType("selectedvirtualnumber"), 
																		jsonobjectagenst.getString("duration"), jsonobjectagenst.getString("billSec"), jsonobjectagenst.getString("callDate"), jsonobjectagenst.getString("callstatus"), 
																		(String) session.getUserDetails().get("phone"));
															}
														}
													}
													try{
														callhistoryrefresh.setRefreshing(false);
													}catch(Exception e){
														e.printStackTrace();
													}
													// The reload runs only when at least one record came
													// back, so an empty reply leaves the list as it was.
													loadingcallhistory();
												}else{
													try{
														callhistoryrefresh.setRefreshing(false);
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											}catch(JSONException e){
												try{
													callhistoryrefresh.setRefreshing(false);
												}catch(Exception e1){
													e1.printStackTrace();
												}
												e.printStackTrace();
											}
										}
									}
								}catch(Exception e){
									try{
										callhistoryrefresh.setRefreshing(false);
									}catch(Exception e1){
										e1.printStackTrace();
									}
									e.printStackTrace();
								}
							}
						});
					}
				}
			};
			t.start();
		}else{
			try{
				callhistoryrefresh.setRefreshing(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	 /**
	  * Cancelling the task stops its onPostExecute, which uses getActivity(), from running after
	  * the fragment is destroyed. Dropping rootView releases the view tree, and the gc call is
	  * only a hint to the runtime.
	  */
	 @Override
     public void onDestroy() {
         super.onDestroy();
         if(loadingdatabg!=null)
         loadingdatabg.cancel(true);
         try{
             rootView = null;
             Runtime.getRuntime().gc();
         }catch(Exception e){
             e.printStackTrace();
         }
     }
	/**
	 * Holds the views of one history row; it is stored as that row's tag when the row is first
	 * inflated.
	 */
	public class ViewHolder
	{
		TextView callername,message,agentname,calldatetime1,calldatetime2,calldurationview;
		TextView virtualnumber_tv,virtualnumber_tv2;
		ImageView messageread,callstatusicon;
		ImageView callinfoicon;
		RelativeLayout contacticonrl,virtualnumber_tv_rl2,virtualnumber_tv_rl;
	
	}

}
