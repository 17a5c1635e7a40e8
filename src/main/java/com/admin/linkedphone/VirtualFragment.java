/*
 * Shows and edits the call menu of the selected virtual number: a list of options keyed by keypad
 * digits, plus greeting and settings rows. Shared state lives in SessionManager string keys,
 * chiefly a cached JSON document with a "menus" array, the current menu name, and a per-menu
 * open/close flag that switches to the menu named with "closed" appended. Rendering reads the
 * cache through loadingoptions and setoptions, while loadingalbums and Loadingoptions fetch from
 * the server first. All of them fill five parallel lists that the adapter and the swipe menu read
 * by position. Taps write session keys and then start the matching editor activity.
 */
package com.admin.linkedphone;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualFragment extends Fragment{

	/**
	 * The inflated layout that every view field below is looked up from; onDestroy drops it along
	 * with most other fields.
	 */
	View rootView;
	RelativeLayout contactsListLayout,moreinfolayout,doneinfolayout,callButton;
	Typeface face_avenir = null;
	private ProgressDialog pDialog;
	SwipeMenuListView optionslistview;
	private Dialog dialogcall;
	int optionslength3=0;
	private Deleteoption deleteoption;
	TextView more_tv,newcallmenuoption,done_tv,set_business_tv,tap_to_see_your_call_tv,addcall_tv,done;
	SessionManager session;
	LinearLayout setupcallmenuview,hourslayout,menuandhours;
	RelativeLayout optionsexistslt,optionsnotexistslt,newcallmenuoptionlayout,virtualrecplt,virtualreceptionistinfolayoudt,virtualreceptionistinfolayout;
	TextView closedsetttings_tv,virtualrecpinfoview;
	ImageView virtualrecparrow,menubackbutton,virtualreceptionisticon,callmenus_iv,maingreeting_iv,vmgreeting_iv,hours_iv,openhours_iv,closedhours_iv,businesshours_iv;
	AppDatabaseHelper helper;
	int screenheight;
	int screenwidth;
	RelativeLayout subheaderlt;
	/**
	 * "$"-joined agent names sent by createnoinput. Deleteoption and Loadingoptions build it as
	 * the session's "agentname" followed by data[1]+data[2] of each helper.getagents() row, for
	 * example "owner$firstlast$otherlast".
	 */
	String selectedAgents ="";
	boolean optionsmenuflag=false;
	/**
	 * Set to "open" or "closed" by the hours buttons. The value other methods read is the session
	 * key "<menu>openorclose", which holds "open" or "close", so this field and that key spell the
	 * closed state differently.
	 */
	String selectedhours="open";
	/**
	 * Option counts for the current menu: optionslength comes from the cache in setoptions,
	 * optionslength2 from the server reply in loadingalbums. A value of zero makes the screen show
	 * the empty "no options" layout instead of the list.
	 */
	int optionslength=0,optionslength2=0;
	ArrayList optionslist = new ArrayList();
	/**
	 * optionname, optiondtmf, optiontype, activeagents and callqueue are parallel lists indexed by
	 * list row. optionname also gets one extra trailing "" entry, a spacer row, so it is one
	 * longer than the other four, and the adapter sizes itself by optionname.
	 */
	ArrayList optionname = new ArrayList();
	ArrayList optiondtmf = new ArrayList();
	ArrayList optiontype = new ArrayList();
	ArrayList activeagents = new ArrayList();
	ArrayList callqueue = new ArrayList();
	/**
	 * Raw server reply shared by loadingalbums and Deleteoption; each task overwrites it in
	 * doInBackground before reading it.
	 */
	String optionsresult="",messagesresult="";
	LinearLayout businesshoursview,welcomegreetingview,vmgreetingview;
	TextView menunameview,showText;
	/**
	 * Virtual numbers for the picker dialog, filled in reverse of their order in the cached
	 * "virtualnumbers" array.
	 */
	ArrayList<String> phnumbers;
	Context thiscontext;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {

		this.rootView = inflater.inflate(R.layout.virtualfragment, container, false);


		// Screen size in pixels; row heights, icon sizes and the full-screen dialogs are all
		// derived from these two values.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;
		session = new SessionManager(getActivity().getApplicationContext());
		helper = new AppDatabaseHelper(getActivity().getApplicationContext());

		// With a null typeface every setTypeface call below leaves the views on the default
		// typeface.
		face_avenir = null;

		showText = (TextView)rootView.findViewById(R.id.showtext);

		more_tv = (TextView)rootView.findViewById(R.id.more_tv);
		more_tv.setTypeface(face_avenir);
		newcallmenuoption = (TextView)rootView.findViewById(R.id.newcallmenuoption);
		newcallmenuoption.setTypeface(face_avenir);
		done = (TextView)rootView.findViewById(R.id.done);
		hourslayout = (LinearLayout)rootView.findViewById(R.id.hourslayout);
		optionsexistslt = (RelativeLayout)rootView.findViewById(R.id.optionsexistslt);
		optionsnotexistslt = (RelativeLayout)rootView.findViewById(R.id.optionsnotexistslt);

		subheaderlt = (RelativeLayout)rootView.findViewById(R.id.subheaderlt);
		// Converts 36dp to pixels, rounding by adding 0.5 before truncation; at density 3.0 that
		// is 108 + 0.5 = 108.5, which truncates to 108.
		subheaderlt.getLayoutParams().height = (int) (36 * getResources().getDisplayMetrics().density + 0.5f);
		setupcallmenuview = (LinearLayout)rootView.findViewById(R.id.callmenu_ll);
		businesshours_iv = (ImageView)rootView.findViewById(R.id.businesshours_iv);
		vmgreeting_iv = (ImageView)rootView.findViewById(R.id.vmgreeting_iv);
		maingreeting_iv = (ImageView)rootView.findViewById(R.id.maingreeting_iv);
		callmenus_iv = (ImageView)rootView.findViewById(R.id.callmenus_iv);
		tap_to_see_your_call_tv = (TextView)rootView.findViewById(R.id.tap_to_see_your_call_tv);
		tap_to_see_your_call_tv.setTypeface(face_avenir);
		set_business_tv = (TextView)rootView.findViewById(R.id.set_business_tv);
		set_business_tv.setTypeface(face_avenir);
		addcall_tv = (TextView)rootView.findViewById(R.id.addcall_tv);
		addcall_tv.setTypeface(face_avenir);
		done_tv = (TextView)rootView.findViewById(R.id.done_tv);
		done_tv.setTypeface(face_avenir);
		more_tv = (TextView)rootView.findViewById(R.id.more_tv);
		more_tv.setTypeface(face_avenir);

		newcallmenuoptionlayout =(RelativeLayout)rootView.findViewById(R.id.newcallmenuoptionlayout);
		// Height is a tenth of the screen width, e.g. 108 px on a 1080 px wide screen.
		newcallmenuoptionlayout.getLayoutParams().height = screenwidth / 10;

		closedsetttings_tv = (TextView)rootView.findViewById(R.id.closedsetttings_tv);
		closedsetttings_tv.setVisibility(View.GONE);
		optionslistview = (SwipeMenuListView)rootView.findViewById(R.id.optionslistview);
		virtualrecplt=(RelativeLayout)rootView.findViewById(R.id.virtualrecplt);

		menuandhours=(LinearLayout)rootView.findViewById(R.id.menuandhours);

		virtualrecparrow=(ImageView)rootView.findViewById(R.id.virtualrecparrow);


		menubackbutton=(ImageView)rootView.findViewById(R.id.menubackbtn);
		menubackbutton.setVisibility(View.INVISIBLE);
		menunameview=(TextView)rootView.findViewById(R.id.menunameview);
		menunameview.setTypeface(face_avenir);
		closedhours_iv = (ImageView) rootView.findViewById(R.id.closedhours_iv);
		openhours_iv=(ImageView)rootView.findViewById(R.id.openhours_iv);
		hours_iv = (ImageView) rootView.findViewById(R.id.menuhoursicon);

		// The menu/hours strip takes a sixth of the screen height and each hours icon a square
		// ninth; on a 1920 px tall screen that is 320 px and 213 px.
		menuandhours.getLayoutParams().height = screenheight / 6;
		openhours_iv.getLayoutParams().width = (int)(screenheight / 9);
		openhours_iv.getLayoutParams().height = (int)(screenheight / 9);
		closedhours_iv.getLayoutParams().width = (int)(screenheight / 9);
		closedhours_iv.getLayoutParams().height = (int)(screenheight / 9);
		hours_iv.getLayoutParams().width = (int)(screenheight / 9);
		hours_iv.getLayoutParams().height = (int)(screenheight / 9);

		moreinfolayout=(RelativeLayout)rootView.findViewById(R.id.moreinfolayout);
		doneinfolayout=(RelativeLayout)rootView.findViewById(R.id.doneinfolayout);
		virtualreceptionistinfolayoudt=(RelativeLayout)rootView.findViewById(R.id.virtualreceptionistinfolayoudt);
		virtualreceptionistinfolayout=(RelativeLayout)rootView.findViewById(R.id.virtualreceptionistinfolayout);
		// The info panel and its icon start hidden; setoptions, loadingoptions and loadingalbums
		// make the icon visible once a menu with options is rendered.
		virtualreceptionistinfolayout.setVisibility(View.GONE);
		virtualreceptionisticon=(ImageView)rootView.findViewById(R.id.virtualreceptionisticon);
		virtualreceptionisticon.setVisibility(View.GONE);
		virtualreceptionisticon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				virtualreceptionistinfolayout.setVisibility(View.VISIBLE);
			}
		});

		businesshoursview=(LinearLayout)rootView.findViewById(R.id.businesshoursview);
		welcomegreetingview=(LinearLayout)rootView.findViewById(R.id.welcomegreetingview);
		vmgreetingview=(LinearLayout)rootView.findViewById(R.id.vmgreetingview);

		// Must run after every view above is looked up, because it redraws the hours icons and may
		// render the cached menu straight away.
		loadingvirtualreceptionist();

		setupcallmenuview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The intro screen is only opened with a working connection; otherwise a dialog
				// explains why nothing happened.
				if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
				{
					session.setgreetingtype("greetingpagevoicemail", "false");
					Intent intent = new Intent(getActivity(),WhatIsVirtualReceptionist.class);

					startActivity(intent);
				} else {
					Utils.customdialog("Please connect to working Internet connection.",getActivity(),screenwidth,screenheight,face_avenir);
				}
			}
		});

		// Swipe delete. menu.getViewType() equals the row position, because the adapter's
		// getItemViewType returns position, so it indexes the parallel lists directly. The
		// option's name and digit are stored in the session for Deleteoption, which sends
		// "deletedoptiondtmf" to the server.
		optionslistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				String optiontypevalue = optionname.get(menu.getViewType()) +"";
				session.setgreetingtype("deletedoptionname",optionname.get(menu.getViewType()).toString());
				session.setgreetingtype("deletedoptiondtmf",optiondtmf.get(menu.getViewType()).toString());
				deleteoption = new Deleteoption();
				deleteoption.execute();
				return false;
			}
		});

		hours_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),ShiftTimings.class);
				startActivity(intent);
			}
		});

		businesshoursview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),ShiftTimings.class);
				startActivity(intent);
			}
		});

		// Acts only when the current menu is not already open: it stores "open" under this menu's
		// own key, redraws right away from the cache, and then refreshes the menu from the server
		// if online.
		openhours_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String currentHoursSelection = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
				if (!currentHoursSelection.equalsIgnoreCase("open")) {
					selectedhours = "open";
					session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose", "open");
					setimages_bg("open");
					loadingoptions(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"));
					if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
					{
						loadingalbums = new loadingalbums();
						loadingalbums.execute();
					}
				}
			}
		});

		welcomegreetingview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				session.setgreetingtype("menuoroption", "menu");
				// The welcome greeting row edits the menu-level greeting: "selectedmenutts" gets
				// the menu's cached transcription text and the temp option keys describe digit "G"
				// with no name or type.
				session.setgreetingtype("selectedmenutts", loadingvoicemailtts(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), "G", "menu"));
				session.setgreetingtype("optionswizard", "false");
				session.setgreetingtype("greetingpage", "home");
				session.setgreetingtype("defaultgreeting", "true");
				session.setgreetingtype("tempoptionname", "");
				session.setgreetingtype("tempoptiontype", "");
				session.setgreetingtype("tempoptiondtmf", "G");

				session.setgreetingtype("greetingpagevoicemail", "false");
				session.setgreetingtype("inboundcallcompnygreetingpause", "false");
				Intent intent = new Intent(getActivity(), CompanyGreeting.class);
				startActivity(intent);
			}
		});

		// Done only hides the info panel; more info also opens the help screen, tagged "home" so
		// that screen knows where it came from.
		doneinfolayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				virtualreceptionistinfolayout.setVisibility(View.INVISIBLE);
			}
		});

		moreinfolayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				session.setgreetingtype("callmenuhelp", "home");
				Intent intent = new Intent(getActivity(),CallMenuOptions.class);

				startActivity(intent);
				virtualreceptionistinfolayout.setVisibility(View.INVISIBLE);
			}
		});

		newcallmenuoptionlayout.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow));
		// Swaps in the pressed background on touch down and restores it on touch up; returning
		// false leaves the event unconsumed, so the click listener below still fires.
		newcallmenuoptionlayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					newcallmenuoptionlayout.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow2));
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					newcallmenuoptionlayout.setBackground(getResources().getDrawable(R.drawable.callbuttonwithshadow));
				}
				return false;
			}});

		newcallmenuoptionlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				virtualreceptionistinfolayout.setVisibility(View.INVISIBLE);
				// Adding an option needs a connection; the options wizard flag is cleared so
				// OptionNumber starts as a single add rather than a wizard.
				if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
				{
					session.setgreetingtype("optionswizard", "false");
					session.setgreetingtype("greetingpagevoicemail", "false");
					Intent intent = new Intent(getActivity(),OptionNumber.class);
					startActivity(intent);
				} else {
					Utils.customdialog("Please connect to working Internet connection.",getActivity(),screenwidth,screenheight,face_avenir);
				}
			}
		});

		// Goes up one submenu level. Submenus are named parent + "_" + option, so cutting at the
		// last "_" gives the parent. Example: a closed menu's submenu "15551234567closed_Sales",
		// marked open, becomes "15551234567closed"; that menu exists and ends in "closed", so the
		// suffix is cut to "15551234567", whose own flag still says "close", and the closed menu
		// is shown again.
		menubackbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				virtualreceptionistinfolayout.setVisibility(View.INVISIBLE);
				String selectedMenuName = session.GetGreetingType("selectedmenuname");
				String currentOpenCloseSetting = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
				if (currentOpenCloseSetting.equalsIgnoreCase("close")) {
					selectedMenuName = session.GetGreetingType("selectedmenuname") + "closed";
				}
				selectedMenuName = selectedMenuName.substring(0, selectedMenuName.lastIndexOf("_"));
				if (menuexists(selectedMenuName) && selectedMenuName.endsWith("closed")) {
					selectedMenuName = selectedMenuName.substring(0, selectedMenuName.lastIndexOf("closed"));
				}
				session.setgreetingtype("selectedmenuname", selectedMenuName);
				loadingoptions(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"));

				// The cache has already been rendered above; the server refresh only runs online,
				// so offline the user sees cached data.
				if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
				{
					loadingalbums = new loadingalbums();
					loadingalbums.execute();
				}
			}
		});

		virtualrecparrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker only opens while the virtual receptionist tab is current.
				if(session.GetGreetingType("currenttab").equalsIgnoreCase("virtualreceptionist"))
				{
					try {
						// A missing or malformed "accountvirtualnumbers" value is caught here and
						// leaves phnumbers as it was, possibly null or empty.
						JSONObject accountnumbers = new JSONObject(session.GetGreetingType("accountvirtualnumbers"));
						phnumbers = new ArrayList<String>();
						try{
							JSONArray tempJA = accountnumbers.getJSONArray("virtualnumbers");
							if (tempJA.length() > 0) {
								for (int i = tempJA.length()-1; i >=0; i--) {
									phnumbers.add(tempJA.getString(i));
								}
							}
						}catch (Exception ed){
							ed.printStackTrace();
						}

					}catch (JSONException e){
						e.printStackTrace();
					}

					// The dialog fills the whole screen; the bottom panel is hidden, the dialog
					// shown, and then the panel slides up so the animation plays on a visible
					// view.
					dialog3 = new Dialog(getActivity(), R.style.ransparent);
					dialog3.setContentView(R.layout.numberslist);
					Window window3 = dialog3.getWindow();
					window3.setLayout(screenwidth,screenheight);
					TextView canceltv = (TextView)dialog3.findViewById(R.id.canceltv);
					RelativeLayout cancelrl = (RelativeLayout)dialog3.findViewById(R.id.cancelrl);
					RelativeLayout dummyrl = (RelativeLayout)dialog3.findViewById(R.id.dummyrl);
					final LinearLayout bottomrl = (LinearLayout)dialog3.findViewById(R.id.bottomrl);

					ListView listViewId123 = (ListView) dialog3.findViewById(R.id.ListViewId123);
					Statusadapter statusadapter = new Statusadapter();
					listViewId123.setAdapter(statusadapter);

					bottomrl.setVisibility(View.GONE);


					canceltv.setTypeface(face_avenir, Typeface.BOLD);
					int mycolor = getResources().getColor(R.color.blue1);
					canceltv.setTextColor(mycolor);
					canceltv.setTextSize(17);


					dialog3.show();
					bottomrl.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.up_from_bottom));
					bottomrl.setVisibility(View.VISIBLE);
					// Touching the dimmed area or the cancel row slides the panel down and cancels
					// the dialog; returning false leaves the touch unconsumed.
					dummyrl.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							Animation animation1 = AnimationUtils.loadAnimation(getActivity(),
									R.anim.down_from_top);
							bottomrl.startAnimation(animation1);
							dialog3.cancel();
							return false;
						}});

					cancelrl.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							Animation animation1 = AnimationUtils.loadAnimation(getActivity(),
									R.anim.down_from_top);
							bottomrl.startAnimation(animation1);
							dialog3.cancel();
							return false;
						}});

					listViewId123.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, final View v, int position, long arg3) {

							TextView statustv = (TextView)v.findViewById(R.id.statustv);
							statustv.getText().toString();
							// Formatting is stripped down to digits, e.g. "+1 (555) 123-4567" becomes
							// "15551234567".
							String selectednumber = statustv.getText().toString().replaceAll("[^0-9]+", "");
							showText.setText(Utils.numberformat(selectednumber));
							// A 10-digit number gets a leading "1", so "(555) 123-4567" is stored
							// as "15551234567" and matches the 11-digit form used for menu names.
							if(selectednumber.length()==10)
								selectednumber ="1"+selectednumber;
							session.setgreetingtype("selectedvirtualnumber",selectednumber);


							// Menus of a number are named with that number as prefix, e.g.
							// "15551234567" or "15551234567_Sales". If the current menu already
							// belongs to the chosen number nothing is reset; otherwise its top
							// menu becomes current in open mode and is drawn from the cache
							// without a server refresh.
							if(!session.GetGreetingType("selectedmenuname").startsWith(selectednumber))
							{
								session.setgreetingtype("selectedmenuname",selectednumber);
								session.setgreetingtype(session.GetGreetingType("selectedmenuname")+"openorclose","open");
								setimages_bg("open");
								loadingoptions(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"));
							}
							dialog3.cancel();

						}
					});
				}
			}
		});

		vmgreetingview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The voicemail greeting row is treated as an option with digit "N", type
				// "voicemail" and name "none", with "greetingpagevoicemail" set so CompanyGreeting
				// opens its voicemail variant.
				session.setgreetingtype("selectedmenutts", loadingvoicemailtts(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), "G", "menu"));
				session.setgreetingtype("optionswizard", "false");
				session.setgreetingtype("greetingpage", "home");
				session.setgreetingtype("greetingpagevoicemail", "true");
				session.setgreetingtype("menuoroption", "option");
				session.setgreetingtype("tempoptionname", "none");
				session.setgreetingtype("tempoptiontype", "voicemail");
				session.setgreetingtype("tempoptiondtmf", "N");
				session.setgreetingtype("openclosedflag", "open");
				session.setgreetingtype("defaultgreeting", "true");
				session.setgreetingtype("inboundcallcompnygreetingpause", "false");
				Intent intent = new Intent(getActivity(),CompanyGreeting.class);
				startActivity(intent);
			}
		});

		closedhours_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirrors the open button: acts only when not already closed, stores "close" for
				// this menu, redraws from the cache and refreshes from the server when online.
				String currentHoursSelection = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
				if (!currentHoursSelection.equalsIgnoreCase("close")) {
					{
						selectedhours = "closed";
						session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose", "close");
						setimages_bg("closed");
						loadingoptions(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"));
						if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
						{
							loadingalbums = new loadingalbums();
							loadingalbums.execute();
						}
					}
				}
			}
		});


		// Routing uses the texts the adapter put into the tapped row (type, digit, name) rather
		// than the lists. The trailing spacer row has an empty name and is ignored. Spaces in the
		// name become hyphens, so "Sales Team" is stored as "Sales-Team".
		optionslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View v, int position, long arg3) {
				TextView optiontypev = (TextView) v.findViewById(R.id.optiontype);
				TextView dtmfv = (TextView) v.findViewById(R.id.dtmf);
				TextView optionnamev = (TextView) v.findViewById(R.id.optionname);
				if (optionnamev.getText().toString().trim().length() != 0) {
					virtualreceptionistinfolayout.setVisibility(View.INVISIBLE);
					String optname = optionnamev.getText().toString().trim().replaceAll(" ", "-");
					session.setgreetingtype("selectedagents", "");
					session.setgreetingtype("optionswizard", "false");
					// A digit of "N" is the settings / no-input row and opens AdvancedMenu. The
					// type is taken from the shown label: "Type: Voicemail" gives "voicemail",
					// "Type: Route Call" gives "agent", "Type : Play Message" gives "prompt", and
					// any other label is passed as shown.
					if (dtmfv.getText().toString().equalsIgnoreCase("N")) {
						session.setgreetingtype("menuoroption", "option");
						session.setgreetingtype("tempoptionname", optname);
						if (optiontypev.getText().toString().toLowerCase().contains("voicemail")) {
							session.setgreetingtype("tempoptiontype", "voicemail");
						} else if (optiontypev.getText().toString().toLowerCase().contains("route call")) {
							session.setgreetingtype("tempoptiontype", "agent");
						} else if (optiontypev.getText().toString().toLowerCase().contains("play message")) {
							session.setgreetingtype("tempoptiontype", "prompt");
						} else {
							session.setgreetingtype("tempoptiontype", optiontypev.getText().toString());
						}
						session.setgreetingtype("tempoptiondtmf", dtmfv.getText().toString().trim());
						Intent intent = new Intent(getActivity(), AdvancedMenu.class);
						startActivity(intent);
					} else {
						// The checks run against the shown type label, in order, so an agent row,
						// whose label reads "Call Queue: n", matches none of them and falls to the
						// final branch that opens OptionAgents2.
						if (optiontypev.getText().toString().toLowerCase().contains("voicemail")) {
							session.setgreetingtype("menuoroption", "option");
							session.setgreetingtype("defaultgreeting", "false");
							session.setgreetingtype("selectedoptiontts", loadingvoicemailtts(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), dtmfv.getText().toString(), "option"));
							session.setgreetingtype("tempoptionname", optname);
							String selectedMenuName = session.GetGreetingType("selectedmenuname");

							String currentOpenCloseSetting = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
							if (currentOpenCloseSetting.equalsIgnoreCase("close")) {
								selectedMenuName = session.GetGreetingType("selectedmenuname") + "closed";
							}
							// In the number's top closed menu, an option named "send-to-voicemail"
							// is passed as "none", the same name the voicemail greeting row uses
							// and the one the adapter shows as "Send To Voicemail".
							if (selectedMenuName.equalsIgnoreCase(session.GetGreetingType("selectedvirtualnumber") + "closed")) {
								if (optname.equalsIgnoreCase("send-to-voicemail")) {
									session.setgreetingtype("tempoptionname", "none");
								}
							}
							session.setgreetingtype("comingfrom_voicemail", "home");
							session.setgreetingtype("tempoptiontype", "voicemail");
							session.setgreetingtype("tempoptiondtmf", dtmfv.getText().toString().trim());
							session.setgreetingtype("comingfrom", "home");
							Intent intent = new Intent(getActivity(), OptionVoicemail.class);
							startActivity(intent);
						} else if (optiontypev.getText().toString().toLowerCase().contains("directory")) {
							session.setgreetingtype("companydirectory", "true");
							Intent intent = new Intent(getActivity(), CompanyDirectory.class);
							startActivity(intent);
						} else if (optiontypev.getText().toString().toLowerCase().contains("sub menu")) {
							String selectedMenuName = session.GetGreetingType("selectedmenuname");
							String currentOpenCloseSetting = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
							if (currentOpenCloseSetting.equalsIgnoreCase("close")) {
								selectedMenuName = session.GetGreetingType("selectedmenuname") + "closed";
							}
							selectedMenuName += "_" + optname;
							session.setgreetingtype("selectedmenuname", selectedMenuName);
							session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose", "open");
							loadingoptions(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"));
							if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
							{
								loadingalbums = new loadingalbums();
								loadingalbums.execute();
							}
						} else if (optiontypev.getText().toString().toLowerCase().contains("play message")) {
							session.setgreetingtype("greetingpage", "home");
							session.setgreetingtype("greetingpagevoicemail", "false");
							session.setgreetingtype("menuoroption", "option");
							session.setgreetingtype("selectedoptiontts", loadingvoicemailtts(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), dtmfv.getText().toString(), "option"));
							session.setgreetingtype("tempoptionname", optname);
							session.setgreetingtype("tempoptiontype", "prompt");
							session.setgreetingtype("tempoptiondtmf", dtmfv.getText().toString().trim());
							session.setgreetingtype("inboundcallcompnygreetingpause", "false");
							Intent intent = new Intent(getActivity(), CompanyGreeting.class);
							startActivity(intent);
						} else if (optiontypev.getText().toString().toLowerCase().contains("greeting") || optiontypev.getText().toString().toLowerCase().contains("not configured")) {
							// Only the greeting row with digit "G" opens Greetings; another row
							// with a greeting label does nothing.
							if (dtmfv.getText().toString().toLowerCase().equalsIgnoreCase("G")) {
								session.setgreetingtype("menuoroption", "menu");
								session.setgreetingtype("defaultgreeting", "false");
								session.setgreetingtype("selectedmenutts", loadingvoicemailtts(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), dtmfv.getText().toString(), "menu"));
								session.setgreetingtype("tempoptionname", "");
								session.setgreetingtype("tempoptiontype", "");
								session.setgreetingtype("tempoptiondtmf", dtmfv.getText().toString().trim());
								session.setgreetingtype("greetingpage", "home");
								session.setgreetingtype("greetingpagevoicemail", "false");
								session.setgreetingtype("inboundcallcompnygreetingpause", "false");
								Intent intent = new Intent(getActivity(), Greetings.class);
								startActivity(intent);
							}
						} else {
							session.setgreetingtype("defaultgreeting", "false");
							session.setgreetingtype("comingfrom_agent", "home");
							session.setgreetingtype("selectedoptiontts", loadingvoicemailtts(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), dtmfv.getText().toString(), "option"));
							session.setgreetingtype("menuoroption", "option");
							session.setgreetingtype("tempoptionname", optname);
							session.setgreetingtype("tempoptiontype", "agent");
							session.setgreetingtype("tempoptiondtmf", dtmfv.getText().toString().trim());
							// A fixed marker value is written as "selectedagentss" before
							// OptionAgents2 opens; its meaning is settled by the code that reads
							// that key.
							session.setgreetingtype("selectedagentss", "$nnothingg$");
							Intent intent = new Intent(getActivity(), OptionAgents2.class);
							startActivity(intent);
						}
					}
				}

			}
		});

		return rootView;
	}

	/**
	 * Both info flags are reset on every load. The "pulloptionsfromserver" flag works once: it is
	 * cleared before the full fetch, so the next load uses the cache and refreshes only the
	 * current menu.
	 */
	private void loadingvirtualreceptionist() {
		session.setgreetingtype("Isvisible", "false");
		session.setgreetingtype("notesvisible", "false");
		showText.setText(Utils.numberformat(session.GetGreetingType("selectedvirtualnumber")));
		String pullfromserver = session.GetGreetingType("pulloptionsfromserver");
		if(pullfromserver.equalsIgnoreCase("true")){
			session.setgreetingtype("pulloptionsfromserver", "false");
			session.setgreetingtype(session.GetGreetingType("selectedmenuname") +"openorclose", "open");
			setimages_bg("open");
			loadingoptions = new Loadingoptions();
			loadingoptions.execute();
		} else {
			// An empty cache skips the local render, leaving the list as it was until
			// loadingalbums returns.
			if(session.GetGreetingType("virtualreceptionistdata").length()>0){
				loadingoptions(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"));
			}

			if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				loadingalbums = new loadingalbums();
				loadingalbums.execute();
			}
		}
	}

	/**
	 * Latest menu-refresh task; each trigger replaces the reference, and onDestroy cancels only
	 * the one held here.
	 */
	private loadingalbums loadingalbums;
	class loadingalbums extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDialog.setMessage("Loading ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}
		/** The lists built from the reply, handed to the adapter's lists on the UI thread in onPostExecute. */
		ArrayList[] rows;
		@Override
		protected String doInBackground(String... arg0) {
			ServiceHandler sh = new ServiceHandler();
			// Local lists start as the fragment's current lists, so a failed or empty reply hands
			// the same lists back to onPostExecute.
			ArrayList optionname = VirtualFragment.this.optionname, optiondtmf = VirtualFragment.this.optiondtmf, optiontype = VirtualFragment.this.optiontype, activeagents = VirtualFragment.this.activeagents, callqueue = VirtualFragment.this.callqueue;
			optionslength2 = 0;
			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");

			if (openorclose.equalsIgnoreCase("open")) {
				// The open case asks for the menu under its plain name, the closed case under the
				// name with "closed" appended; both also send the closed menu name.
				optionsresult = sh.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/VirtualNumOptions?servicepwd="+session.GetGreetingType("profilekey")+"&menuname="+Uri.encode(session.GetGreetingType("selectedmenuname"))+"&closedmenuname="+Uri.encode(session.GetGreetingType("selectedmenuname"))+"closed&companyname="+Uri.encode(session.getcompanyname()));

			} else {
				optionsresult = sh.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/VirtualNumOptions?servicepwd="+session.GetGreetingType("profilekey")+"&menuname="+Uri.encode(session.GetGreetingType("selectedmenuname"))+"closed&closedmenuname="+Uri.encode(session.GetGreetingType("selectedmenuname"))+"closed&companyname="+Uri.encode(session.getcompanyname()));
            }

			int showwelcomegreeting;
			try{
				if(optionsresult.length()>0){
					JSONObject ja = new JSONObject(optionsresult);
					String success= ja.getString("success")+"";
					// The whole reply is saved before the success check, so "optionsjson" holds
					// the latest reply even when it reports failure.
					session.setgreetingtype("optionsjson", ja+"");

					if(success.equalsIgnoreCase("true")){
						// The lists are replaced only when the server reports success, so a failed
						// call keeps the rows that were already shown.
						optionname = new ArrayList();
						optiondtmf = new ArrayList();
						optiontype = new ArrayList();
						activeagents = new ArrayList();
						callqueue = new ArrayList();
						session.setgreetingtype("ringcount",ja.getString("ringcount")+"");
						// update menu data in memory
						updatemenudata(ja,session.GetGreetingType("virtualreceptionistdata"));

						session.SetOpenBusinessHours(ja.getString("mondaystart")+"", ja.getString("tuestart")+"", ja.getString("wedstart")+"", ja.getString("thursstart")+"", ja.getString("fridaystart")+"", ja.getString("satstart")+"", ja.getString("sunstart")+"", ja.getString("monend")+"", ja.getString("tueend")+"", ja.getString("wedend")+"", ja.getString("thursend")+"", ja.getString("fridayend")+"", ja.getString("satend")+"", ja.getString("sunend")+"",ja.getString("timezone")+ "");

						// decide whether the welcome greeting row is shown
						if (!session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("open")) {
							// The greeting row is left out only for a closed menu whose options
							// are empty or are a single "N" option; e.g. a closed menu with just
							// the settings option shows no greeting row. Open menus and closed
							// menus without a "menuoptions" key always get it.
							if (ja.has("menuoptions")) {
								if (ja.getJSONArray("menuoptions").length()==0) {
									showwelcomegreeting=0;
								} else {
									if ( ja.getJSONArray("menuoptions").length()==1 & ja.getJSONArray("menuoptions").getJSONObject(0).getString("optiondtmf").equalsIgnoreCase("N") ) {
										showwelcomegreeting = 0;
									} else {
										showwelcomegreeting = 1;
									}
								}
							} else {
								showwelcomegreeting = 1;
							}
						} else {
							showwelcomegreeting = 1;
						}

						if (showwelcomegreeting != 0) {
							optionname.add("Welcome Greeting");
							optiontype.add("companygreet");
							optiondtmf.add("G");
							activeagents.add("");
							callqueue.add("");
						}
						// Digits are joined with "$" in server order, e.g. "1$2$N", and stored as
						// "dtmfstr" below.
						String dtmfstr = "";
						JSONArray jsonarray = ja.getJSONArray("menuoptions");
						optionslength2 = jsonarray.length();
						if (jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject jsonobject = jsonarray.getJSONObject(i);
								if (dtmfstr.length() > 0) {
									dtmfstr += "$" + jsonobject.getString("optiondtmf");
								} else {
									dtmfstr = jsonobject.getString("optiondtmf");
								}
								optionname.add(jsonobject.getString("optionmenuname"));
								optiontype.add(jsonobject.getString("optiontype"));
								optiondtmf.add(jsonobject.getString("optiondtmf"));
								if(jsonobject.getString("optiontype").equalsIgnoreCase("agent")){
									activeagents.add(jsonobject.getString("activeagents"));
									callqueue.add(jsonobject.getString("callqueue"));
								} else{
									activeagents.add("");
									callqueue.add("");
								}
							}
						}
						else if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close") || (session.GetGreetingType("selectedmenuname")).contains("_")){
							optionslength2 = 1;
						}
						// A synthetic "settings" row with type "End Call" and digit "N" is added
						// only when no option already uses "N", so the list always has at least
						// one N row.
						boolean isnoinput=false;
						if(optiondtmf.size()>0){
							for(int n = 0; n<optiondtmf.size();n++){
								if((optiondtmf.get(n)+"").equalsIgnoreCase("N")) {
									isnoinput=true;
								}
							}
						}

						if(!isnoinput) {
							optionname.add("settings");
							optiontype.add("End Call");
							optiondtmf.add("N");
							activeagents.add("");
							callqueue.add("");
						}

						// Trailing spacer row, added to optionname only.
						optionname.add("");

						session.setgreetingtype("dtmfstr",dtmfstr);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// If parsing throws part way, the partly filled new lists are what gets handed over
			// here.
			rows = new ArrayList[] {optionname, optiondtmf, optiontype, activeagents, callqueue};
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// Lists are swapped in on the UI thread, before any view work reads them.
			optionname = rows[0]; optiondtmf = rows[1]; optiontype = rows[2]; activeagents = rows[3]; callqueue = rows[4];
			pDialog.cancel();

			// Views are only updated while the receptionist tab is still current; otherwise the
			// new lists are kept but nothing is redrawn.
			if(session.GetGreetingType("currenttab").equalsIgnoreCase("virtualreceptionist")){
				try{
					String menuname = session.GetGreetingType("selectedmenuname");
					String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
					if (openorclose.equalsIgnoreCase("close")) {
						menuname = menuname + "closed";
					}

					// Only for the number's top menu: each entry of "dtmfstr" counts as an option
					// unless it is "N" and verifynoinputconfig finds an "N" option in the cached
					// menu. A count below one forces optionslength2 to zero and so the empty
					// layout.
					if (menuname.equalsIgnoreCase(session.GetGreetingType("selectedvirtualnumber"))) {
						String[] optionsDTMFarray = session.GetGreetingType("dtmfstr").split("$");
						int noinputcount = 0;
						for (int c = 0; c < optionsDTMFarray.length; c++) {
							if (optionsDTMFarray[c].equalsIgnoreCase("N")) {
								if (!verifynoinputconfig("N")) {
									noinputcount++;
								}
							} else {
								noinputcount++;
							}
						}
						if (noinputcount < 1) {
							optionslength2 = 0;
                        }
					}
					if(optionslength2>0){
						virtualreceptionisticon.setVisibility(View.VISIBLE);
						optionsexistslt.setVisibility(View.VISIBLE);
						optionsnotexistslt.setVisibility(View.INVISIBLE);
						// A leading greeting row means a normal menu, labelled "Add New Option";
						// without it the menu is a closed menu whose greeting is hidden, so the
						// closed-settings label shows and the button reads "Create Call Menu".
						if((optionname.get(0)+"").equalsIgnoreCase("Welcome Greeting")){
							closedsetttings_tv.setVisibility(View.GONE);
							newcallmenuoption.setText("Add New Option");
						} else{
							closedsetttings_tv.setVisibility(View.VISIBLE);
							newcallmenuoption.setText("Create Call Menu");
						}
						// A new adapter is created on each render; with one view type per
						// position, recycled rows are reused only for the position they were first
						// made for.
						CustomAdapterMenuOptions customadaptermenuoptions = new CustomAdapterMenuOptions();

						optionslistview.setAdapter(customadaptermenuoptions)	;
						customadaptermenuoptions.notifyDataSetChanged();

						setoptionmenu();
					}else{
						// A closed menu with no options keeps whatever layout was already shown.
						if(!menuname.toLowerCase().endsWith("closed")){
							virtualreceptionisticon.setVisibility(View.INVISIBLE);
							optionsexistslt.setVisibility(View.INVISIBLE);
							optionsnotexistslt.setVisibility(View.VISIBLE);
						}

					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lists the account's virtual numbers in the number picker dialog. Rows are bound on every
	 * call, since recycled rows may come from another position.
	 */
	public class Statusadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads phnumbers at call time; the arrow handler fills it before the adapter is
			// created.
			return phnumbers.size();
		}

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)
					getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Font, size and colour are set once when a row is first inflated; the divider and
			// text below are set on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list, null);
				TextView statustv = (TextView)convertView.findViewById(R.id.statustv);
				statustv.setTypeface(face_avenir);
				statustv.setTextSize(16);
				int mycolor = getResources().getColor(R.color.blue1);

				statustv.setTextColor(mycolor);
			}
			View listdivider = (View)convertView.findViewById(R.id.listdivider);
			TextView statustv = (TextView)convertView.findViewById(R.id.statustv);
			// The last row hides its divider, so dividers only appear between numbers.
			if((phnumbers.size()-1)==position){
				listdivider.setVisibility(View.INVISIBLE);
			} else {
				listdivider.setVisibility(View.VISIBLE);
			}
			String numbphnumber = phnumbers.get(position) ;
			statustv.setText(Utils.numberformat(numbphnumber));
			return convertView;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

	}

	class Deleteoption extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike loadingalbums, this task shows the blocking spinner for the whole delete.
			pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDialog.setMessage("Loading ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			ServiceHandler sh = new ServiceHandler();
			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");

			if (openorclose.equalsIgnoreCase("open")) {
				// The delete request identifies the option by its digit and the menu by name, with
				// "closed" appended in closed mode.
				optionsresult = sh.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/DeleteOption2?servicepwd="+session.GetGreetingType("profilekey")+"&dtmf="+session.GetGreetingType("deletedoptiondtmf")+"&menuname="+Uri.encode(session.GetGreetingType("selectedmenuname")));
			} else {
				optionsresult = sh.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/DeleteOption2?servicepwd="+session.GetGreetingType("profilekey")+"&dtmf="+session.GetGreetingType("deletedoptiondtmf")+"&menuname="+Uri.encode(session.GetGreetingType("selectedmenuname"))+"closed");
			}
			try {
				optionsresult.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public void recycling(Bitmap bitmap) {
			bitmap.recycle();
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			pDialog.cancel();

			// An empty reply does nothing and no dialog appears; the server confirms a delete with
			// the literal text "true".
			if (optionsresult.length() > 0) {
				if (optionsresult.equalsIgnoreCase("true")) {
					String menuname = session.GetGreetingType("selectedmenuname");
					String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
					if (openorclose.equalsIgnoreCase("close")) {
						menuname = menuname + "closed";
					}
					// For the number's top menu only: the cache still holds the options from
					// before the delete, so a single cached digit, e.g. "3", means the menu is now
					// empty and createnoinput rebuilds its "N" option with the buffering overlay.
					// An empty cached list also splits into one entry. More digits, e.g. "3$N",
					// just trigger a server refresh.
					if (menuname.equalsIgnoreCase(session.GetGreetingType("selectedvirtualnumber"))) {
						if (getdtmfs().split("\\$").length == 1) {
							// Starts from the session's agent name and appends each stored agent
							// as "$" plus data[1]+data[2], trimmed.
							selectedAgents = session.GetGreetingType("agentname");
							ArrayList alllist = new ArrayList();

							if (helper.getagentscount() > 0) {
								alllist = helper.getagents();
								for (int i = 0; i < alllist.size(); i++) {
									String data[] = (String[]) alllist.get(i);
									selectedAgents = selectedAgents + "$" + (data[1] + data[2]).trim();
								}
							}
							createnoinput("true");
						} else {
							if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
							{
								loadingalbums = new loadingalbums();
								loadingalbums.execute();
							}
						}
					} else {
						if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
						{
							loadingalbums = new loadingalbums();
							loadingalbums.execute();
						}
					}
				} else {
					Utils.customdialog("Some thing went wrong, try again.",getActivity(),screenwidth,screenheight,face_avenir);
				}
			}
		}
	}

	/**
	 * Accepts "hours", "open" or "closed"; any other value, including the session's "close",
	 * changes nothing. Each state makes exactly one of the three icons active, except "hours",
	 * which sets all three inactive.
	 */
	public void setimages_bg(String type){
		if(type.equalsIgnoreCase("hours")){
			hours_iv.setBackgroundResource(R.drawable.hoursinactive);
			openhours_iv.setBackgroundResource(R.drawable.openhoursinactive);
			closedhours_iv.setBackgroundResource(R.drawable.closedhoursinactive);
		}
		else if(type.equalsIgnoreCase("open")){
			try {
				hours_iv.setBackground(getResources().getDrawable(R.drawable.hoursinactive));
				openhours_iv.setBackground(getResources().getDrawable(R.drawable.openhoursactive));
				closedhours_iv.setBackground(getResources().getDrawable(R.drawable.closedhoursinactive));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		else if(type.equalsIgnoreCase("closed")){
			hours_iv.setBackground(getResources().getDrawable(R.drawable.hoursinactive));
			openhours_iv.setBackground(getResources().getDrawable(R.drawable.openhoursinactive));
			closedhours_iv.setBackground(getResources().getDrawable(R.drawable.closedhoursactive));
		}
	}

	public void loadingoptions(String optionsstring, String menuname){

		try{
			// The header shows the part after the last "_": "15551234567_Sales-Team" becomes
			// "Sales-Team", and caseFirst turns it into "Sales-team", since it splits words on
			// spaces only.
			String parentmenuname = session.GetGreetingType("selectedmenuname");
			parentmenuname = parentmenuname.substring(parentmenuname.lastIndexOf("_") + 1, parentmenuname.length());
			// The back button is shown only for submenus, whose names contain "_"; top menus show
			// "Select Call Menu" in black.
			if (menuname.contains("_")) {

				menunameview.setText(VirtualFragment.caseFirst(parentmenuname));
				menunameview.setTextColor(getResources().getColor(R.color.red));
				menubackbutton.setVisibility(View.VISIBLE);
			} else {
				menunameview.setTextColor(getResources().getColor(R.color.black));
				menunameview.setText("Select Call Menu");
				menubackbutton.setVisibility(View.INVISIBLE);
			}

			// Icons follow the stored flag of the current session menu, not the menuname argument.
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("open")){
				setimages_bg("open");
			}else{
				setimages_bg("closed");
			}

			// A cache without a "menus" array throws here and is caught, leaving lists and views
			// unchanged.
			JSONObject ja = new JSONObject(optionsstring);
			JSONArray jsonarray= ja.getJSONArray("menus");

			// Menus are looked up by name ignoring case, so in closed mode the name with "closed"
			// appended is searched, e.g. "15551234567closed".
			String menutoloadoprions = menuname;
			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if (openorclose.equalsIgnoreCase("close")) {
				menutoloadoprions = menuname + "closed";
			}
			if(jsonarray.length()>0){
				// If no menu has the name, nothing is redrawn and the previous lists stay in
				// place.
				for(int i =0;i<jsonarray.length();i++){
					if(jsonarray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menutoloadoprions)){

						JSONObject jsonobject = jsonarray.getJSONObject(i);

						// Business hours are taken from the matched menu, so the hours screen
						// always matches the menu on display.
						session.SetOpenBusinessHours(""+jsonobject.getString("mondaystart"),""+jsonobject.getString("tuestart"),
								""+jsonobject.getString("wedstart"),""+jsonobject.getString("thursstart"),
								""+jsonobject.getString("fridaystart"),""+jsonobject.getString("satstart"),
								""+jsonobject.getString("sunstart"),""+jsonobject.getString("monend"),
								""+jsonobject.getString("tueend"),""+jsonobject.getString("wedend"),
								""+jsonobject.getString("thursend"),""+jsonobject.getString("fridayend"),
								""+jsonobject.getString("satend"),""+jsonobject.getString("sunend"),
								""+jsonobject.getString("timezone"));

						// A menu with a "menuoptions" key is drawn by setoptions; without the key,
						// submenus get a greeting and an End Call row, a closed top menu gets a
						// single settings row, and any other menu shows the empty layout.
						if(jsonobject.has("menuoptions")){
							setoptions(jsonobject.getJSONArray("menuoptions"));
						}else{
							if(menutoloadoprions.contains("_")){
								try{
									optionname = new ArrayList();
									optiondtmf = new ArrayList();
									optiontype = new ArrayList();
									activeagents = new ArrayList();
									callqueue = new ArrayList();

									// Within this branch the menu has no "menuoptions" key, so the
									// checks below always end with the greeting row being added.
									boolean showwelcomegreeting = true;
									if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("open")){
										showwelcomegreeting = true;
									} else{
										if(!jsonobject.has("menuoptions")){
											showwelcomegreeting = true;
										}else{
											if(jsonobject.getJSONArray("menuoptions").length() == 0 || (( jsonobject.getJSONArray("menuoptions").length() == 1 ) & (jsonobject.getJSONArray("menuoptions").getJSONObject(0).getString("optiondtmf").equalsIgnoreCase("N") ))){
												showwelcomegreeting = false;
											}else{
												showwelcomegreeting = true;
											}
										}
									}

									if(showwelcomegreeting){
										optionname.add("Welcome Greeting");
										optiontype.add("companygreet");
										optiondtmf.add("G");
										activeagents.add("");
										callqueue.add("");
									}

									// Every submenu without options ends with a settings row typed
									// "End Call" on digit "N", then the spacer.
									optionname.add("settings");
									optiontype.add("End Call");
									optiondtmf.add("N");
									activeagents.add("");
									callqueue.add("");

									optionname.add("");
									session.setgreetingtype("dtmfstr","");
									try{
										virtualreceptionisticon.setVisibility(View.VISIBLE);
										optionsexistslt.setVisibility(View.VISIBLE);
										optionsnotexistslt.setVisibility(View.INVISIBLE);

										if((optionname.get(0)+"").equalsIgnoreCase("Welcome Greeting")){
											closedsetttings_tv.setVisibility(View.GONE);
											newcallmenuoption.setText("Add New Option");
										} else{
											closedsetttings_tv.setVisibility(View.VISIBLE);
											newcallmenuoption.setText("Create Call Menu");
										}
										CustomAdapterMenuOptions customadaptermenuoptions = new CustomAdapterMenuOptions();
										optionslistview.setAdapter(customadaptermenuoptions)	;
										customadaptermenuoptions.notifyDataSetChanged();
										setoptionmenu();
									}catch (Exception e){
										e.printStackTrace();
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}else if(menutoloadoprions.toLowerCase().endsWith("closed")){

								try{
									optionname = new ArrayList();
									optiondtmf = new ArrayList();
									optiontype = new ArrayList();
									activeagents = new ArrayList();
									callqueue = new ArrayList();

									// A closed top menu without options gets only a settings row
									// on "N", typed "Prompt", and no greeting row, so the button
									// reads "Create Call Menu".
									optionname.add("settings");
									optiontype.add("Prompt");
									optiondtmf.add("N");
									activeagents.add("");
									callqueue.add("");

									optionname.add("");
									session.setgreetingtype("dtmfstr","");
									try{
										virtualreceptionisticon.setVisibility(View.VISIBLE);
										optionsexistslt.setVisibility(View.VISIBLE);
										optionsnotexistslt.setVisibility(View.INVISIBLE);

										if((optionname.get(0)+"").equalsIgnoreCase("Welcome Greeting")){
											closedsetttings_tv.setVisibility(View.GONE);
											newcallmenuoption.setText("Add New Option");
										} else{
											closedsetttings_tv.setVisibility(View.VISIBLE);
											newcallmenuoption.setText("Create Call Menu");
										}
										CustomAdapterMenuOptions customadaptermenuoptions = new CustomAdapterMenuOptions();
										optionslistview.setAdapter(customadaptermenuoptions)	;
										customadaptermenuoptions.notifyDataSetChanged();
										setoptionmenu();
									}catch (Exception e){
										e.printStackTrace();
									}
								}catch (Exception e){
									e.printStackTrace();
								}

							} else{
								// A plain top menu with no options key shows the empty layout.
								virtualreceptionisticon.setVisibility(View.INVISIBLE);
								optionsexistslt.setVisibility(View.INVISIBLE);
								optionsnotexistslt.setVisibility(View.VISIBLE);
							}




						}
					}

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setoptions(JSONArray jsonarray){
		try{
			optionname = new ArrayList();
			optiondtmf = new ArrayList();
			optiontype = new ArrayList();
			activeagents = new ArrayList();
			callqueue = new ArrayList();

			boolean showwelcomegreeting = true;
			// Same greeting-row rule as loadingalbums: hidden only for a closed menu whose options
			// are empty or a single "N" option.
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("open")){
				showwelcomegreeting = true;
			} else{
				if(jsonarray.length() == 0 || (( jsonarray.length() == 1 ) & (jsonarray.getJSONObject(0).getString("optiondtmf").equalsIgnoreCase("N") ))){
					showwelcomegreeting = false;
				}else{
					showwelcomegreeting = true;
				}

			}

			if(showwelcomegreeting){
				optionname.add("Welcome Greeting");
				optiontype.add("companygreet");
				optiondtmf.add("G");
				activeagents.add("");
				callqueue.add("");
			}
			String dtmfstr = "";
			optionslength = jsonarray.length();
			if(jsonarray.length()>0){
				for(int i =0;i<jsonarray.length();i++){
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					if(dtmfstr.length()> 0){
						dtmfstr += "$" + jsonobject.getString("optiondtmf");
					} else{
						dtmfstr = jsonobject.getString("optiondtmf");
					}
					optionname.add(jsonobject.getString("optionmenuname"));
					optiontype.add(jsonobject.getString("optiontype"));
					optiondtmf.add(jsonobject.getString("optiondtmf"));
					// Agent options without counts default to "0", and non-agent options store "0"
					// too; the adapter shows these counts only on agent rows.
					if(jsonobject.getString("optiontype").equalsIgnoreCase("agent")){
						if(jsonobject.has("activeagents")){
							activeagents.add(jsonobject.getString("activeagents"));
						}else{
							activeagents.add("0");
						}
						if(jsonobject.has("callqueue")){
							callqueue.add(jsonobject.getString("callqueue"));
						}else{
							callqueue.add("0");
						}


					} else{
						activeagents.add("0");
						callqueue.add("0");
					}
				}
			}else if(session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose").equalsIgnoreCase("close")){
				optionslength = 1;
			}

			boolean isnoinput=false;
			if(optiondtmf.size()>0){
				for(int n = 0; n<optiondtmf.size();n++){
					if((optiondtmf.get(n)+"").equalsIgnoreCase("N")) {
						isnoinput=true;
					}
				}
			}

			// Same rule as the server path: a synthetic End Call row on "N" is added only when no
			// option uses "N".
			if(!isnoinput) {
				optionname.add("settings");
				optiontype.add("End Call");
				optiondtmf.add("N");
				activeagents.add("");
				callqueue.add("");
			}

			optionname.add("");
			session.setgreetingtype("dtmfstr",dtmfstr);

			String menuname = session.GetGreetingType("selectedmenuname");
			String openclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if(openclose.equalsIgnoreCase("close")){
				menuname = menuname + "closed";
			}

			// Applied only to the number's top menu: options other than "N" count, and "N" counts
			// only when verifynoinputconfig finds no "N" option in the cache; zero forces the
			// empty layout.
			if(menuname.equalsIgnoreCase(session.GetGreetingType("selectedvirtualnumber"))){

				String[] optionsDTMFarray = getdtmfs().split("$");
				int noinputcount = 0;
				for(int n = 0 ; n < optionsDTMFarray.length;n++){
					if(optionsDTMFarray[n].equalsIgnoreCase("N")){
						if(!verifynoinputconfig("N")){
							noinputcount++;
						}
					}else{
						noinputcount++;
					}
				}
				if(noinputcount<1){
					optionslength = 0;
                }
			}

			try {
				if (optionslength > 0) {
					virtualreceptionisticon.setVisibility(View.VISIBLE);
					optionsexistslt.setVisibility(View.VISIBLE);
					optionsnotexistslt.setVisibility(View.INVISIBLE);

					if((optionname.get(0)+"").equalsIgnoreCase("Welcome Greeting")){
						closedsetttings_tv.setVisibility(View.GONE);
						newcallmenuoption.setText("Add New Option");
					} else{
						closedsetttings_tv.setVisibility(View.VISIBLE);
						newcallmenuoption.setText("Create Call Menu");
					}

					CustomAdapterMenuOptions customadaptermenuoptions = new CustomAdapterMenuOptions();
					optionslistview.setAdapter(customadaptermenuoptions);
					customadaptermenuoptions.notifyDataSetChanged();
					setoptionmenu();
				} else if(menuname.contains("_")){
					virtualreceptionisticon.setVisibility(View.VISIBLE);
					optionsexistslt.setVisibility(View.VISIBLE);
					optionsnotexistslt.setVisibility(View.INVISIBLE);
				}else if(!menuname.toLowerCase().endsWith("closed")){
					virtualreceptionisticon.setVisibility(View.INVISIBLE);
					optionsexistslt.setVisibility(View.INVISIBLE);
					optionsnotexistslt.setVisibility(View.VISIBLE);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}catch (Exception e){
			e.printStackTrace();

		}
	}

	/**
	 * Builds the swipe menu per row: rows with a keypad digit get a red delete button 50dp wide,
	 * while the greeting "G" and settings "N" rows get none. For the spacer row, optiondtmf is one
	 * entry shorter than optionname, so the lookup throws and is caught, leaving that row with no
	 * button either.
	 */
	public void setoptionmenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				try {
					String optiondtmf2 = "" + optiondtmf.get(menu.getViewType());
					if (!optiondtmf2.equalsIgnoreCase("G") && !optiondtmf2.equalsIgnoreCase("N")) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getActivity().getApplicationContext());
						deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
						deleteItem.setWidth(Utils.dp2px(50,getActivity()));
						deleteItem.setIcon(R.drawable.ic_delete);
						menu.addMenuItem(deleteItem);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		optionslistview.setMenuCreator(creator);
		optionsmenuflag=false;
		optionslistview.setSwipeDirection(1);
	}

	class CustomAdapterMenuOptions extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return optionname.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return optionname.size();
		}

		@Override
		public Object getItem(int position) {
			return null;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			LayoutInflater mInflater = (LayoutInflater)
					getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {

				final ViewHolder holder = new ViewHolder();

				rowView = mInflater.inflate(R.layout.menuoptionrow, null, false);
				holder.main_rl=(RelativeLayout)rowView.findViewById(R.id.main_rl);
				// Each row is a ninth of the screen tall and the digit icon a square of screen
				// height / 9.6, e.g. 213 px and 200 px on a 1920 px screen.
				holder.main_rl.getLayoutParams().height = screenheight/9;

				holder.optionnameview2=(TextView)rowView.findViewById(R.id.optionname_tv);

				holder.optioninfodots=(ImageView)rowView.findViewById(R.id.optioninfodots);
				holder.optionnameview=(TextView)rowView.findViewById(R.id.optionname);
				holder.optiontypeview=(TextView)rowView.findViewById(R.id.optiontype);
				holder.optiontype2=(TextView)rowView.findViewById(R.id.optiontype2);
				holder.dtmfview=(TextView)rowView.findViewById(R.id.dtmf);
				holder.dtmf_iv=(ImageView)rowView.findViewById(R.id.dtmflayout_iv);
				holder.dtmf_iv.getLayoutParams().width= (int) (screenheight/9.6);
				holder.dtmf_iv.getLayoutParams().height= (int) (screenheight/9.6);

				holder.optionnameview.setTypeface(face_avenir);
				holder.optiontypeview.setTypeface(face_avenir);
				holder.optiontype2.setTypeface(face_avenir);
				holder.optioninfodots.setVisibility(View.VISIBLE);

				if(optionname.size()>0){
					// The spacer row hides its digit icon; in a closed menu where it follows a
					// single settings row (size 2) it shrinks to a fortieth of the screen height.
					if(optionname.get(position).toString().trim().length()==0){
						holder.dtmf_iv.setVisibility(View.GONE);
						String openclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
						if(openclose.equalsIgnoreCase("close") && optionname.size()==2){
							holder.main_rl.getLayoutParams().height = screenheight/40;
						}

					} else{
						try{
							String optiontypes = optiontype.get(position)+"";

							// Hyphens stored in names are turned back into spaces for display;
							// VirtualFragment.caseFirst gives "Sales-team" for "Sales-Team", shown
							// as "Sales team".
							holder.optionnameview.setText(Utils.caseFirst(optionname.get(position)+"").replaceAll("-", " "));

							holder.optionnameview2.setText(VirtualFragment.caseFirst(optionname.get(position)+"").replaceAll("-", " "));
							if(optiontypes.equalsIgnoreCase("voicemail")){

								String openclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
								if(openclose.equalsIgnoreCase("close")){
									// In closed menus the voicemail option named "none" is shown
									// as "Send To Voicemail"; the click handler maps it back when
									// sending.
									if((optionname.get(position)+"").trim().equals("none")){
										holder.optionnameview.setText("Send To Voicemail");
									}
								}
							}

							// Digits 0 to 9 and "G" each pick their own icon; on Lollipop and
							// later the theme-aware getDrawable overload is used.
							if((optiondtmf.get(position)+"").equalsIgnoreCase("0")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf0,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf0));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("1")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf1,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf1));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("2")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf2,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf2));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("3")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf3,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf3));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("4")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf4,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf4));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("5")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf5,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf5));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("6")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf6,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf6));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("7")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf7,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf7));
								}
							} else if((optiondtmf.get(position)+"").equalsIgnoreCase("8")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf8,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf8));
								}
							}else if((optiondtmf.get(position)+"").equalsIgnoreCase("9")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf9,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmf9));
								}
							}else if((optiondtmf.get(position)+"").equalsIgnoreCase("G")){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmfg,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmfg));
								}
							} else{
								LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT
								);
								params2.setMargins(0, 0, 0, 150);
								// Any other digit, in practice the "N" settings row, is labelled
								// by mode: "Closed Settings" in closed menus, "Advanced Menu
								// Settings" otherwise.
								String openclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
								if(openclose.equalsIgnoreCase("close")){
									holder.optionnameview2.setText(caseFirst("Closed Settings"));
									holder.optionnameview.setText(caseFirst("Closed Settings"));

								} else{
									holder.optionnameview2.setText(caseFirst("Advanced Menu Settings"));
									holder.optionnameview.setText(caseFirst("Advanced Menu Settings"));

								}
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmfn,getActivity().getTheme()));
								} else {
									holder.dtmf_iv.setBackground(getResources().getDrawable(R.drawable.dtmfn));
								}

							}

							// The click handler reads this digit text back to decide where a tap
							// goes.
							holder.dtmfview.setText(optiondtmf.get(position)+"");

							String optiontype2 = optiontype.get(position)+"";

							// Type labels set here are matched by the click handler with
							// contains(), e.g. "Type: Sub Menu" lowercased contains "sub menu".
							// Agent rows show queue and user counts instead, except the settings
							// rows, which read "Type: Route Call".
							switch(optiontype2){
								case "agent":

									if(holder.optionnameview.getText().toString().equalsIgnoreCase("Closed Settings") || holder.optionnameview.getText().toString().equalsIgnoreCase("Advanced Menu Settings")){
										holder.optiontypeview.setText("Type: Route Call");
										holder.optiontype2.setText("");
									}else{
										holder.optiontypeview.setText("Call Queue: "+callqueue.get(position));
										holder.optiontype2.setText("Enabled Users: "+activeagents.get(position));
									}

									break;

								case "voicemail":

									holder.optiontypeview.setText("Type: Voicemail");
									holder.optiontype2.setText("");
									break;

								case "directory":

									// Directory rows hide the info dots.
									holder.optioninfodots.setVisibility(View.INVISIBLE);
									holder.optiontypeview.setText("Type: Directory By Name");
									holder.optiontype2.setText("");
									break;

								case "companygreet":

									// The greeting row reads "Greeting" when the cached menu has a
									// recorded greeting and "Not Configured" otherwise; both
									// labels open Greetings on tap.
									if(getmenugreeting()){
										holder.optiontypeview.setText("Type : "+"Greeting");
									}
									else {
										holder.optiontypeview.setText("Type : "+"Not Configured");
									}
									holder.optiontype2.setText("");
									break;
								case "menu":
									holder.optiontypeview.setText("Type: Sub Menu");
									holder.optiontype2.setText("");
									break;
								case "prompt":
									holder.optiontypeview.setText("Type : "+"Play Message");
									holder.optiontype2.setText("");
									break;
								case "End Call":
									holder.optiontypeview.setText("Type: End Call");
									holder.optiontype2.setText("");
									break;
							}

						} catch (Exception e) {
							Log.e("Exception : ",  e.toString());
						}
					}
				}
			} else {

				// A recycled row comes back only for its own position and was bound when first
				// made for it, so it is returned unchanged.
				final ViewHolder holder = (ViewHolder) convertView.getTag();

			}

			return rowView;
		}

	}

	public class ViewHolder {
		RelativeLayout contacticonrl,main_rl,notesiconview,virtualnumber_tv_rl;
		ImageView noteicon,optioninfodots,dtmf_iv;
		TextView notedate,customername,message, dtmfview,virtualnumber_tv,optionnameview2,optiontypeview,optiontype2,optionnameview;
		ProgressBar noteprogressbar;
		LinearLayout noteslayout;
	}

	class Loadingoptions extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDialog.setMessage("Loading ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The lists are emptied on the UI thread before the fetch; onPostExecute rebuilds them
			// from the cache.
			optionname = new ArrayList();
			optiondtmf = new ArrayList();
			optiontype = new ArrayList();
			activeagents = new ArrayList();
			callqueue = new ArrayList();
		}

		@Override
		protected String doInBackground(String... arg0) {

			ServiceHandler sh = new ServiceHandler();

			optionslength = 0;


			// Fetches the whole account, all menus of all numbers, rather than a single menu.
			optionsresult = sh.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/VirtualNumOptions_NewVer?companyname=" + Uri.encode(session.getcompanyname()) + "&servicepwd=" + session.GetGreetingType("profilekey"));
			try {
				if (optionsresult.length() > 0) {
					JSONObject ja = new JSONObject(optionsresult);

					session.setgreetingtype("ringcount", ja.getString("ringcount") + "");
					// The reply becomes the cache that loadingoptions, getdtmfs and the other
					// lookups parse; "timezones" is stored only when present.
					session.setgreetingtype("virtualreceptionistdata", ja + "");

					if(ja.has("timezones")) {
						session.setgreetingtype("timezones", ja.getString("timezones"));
					}

				}
			}catch (Exception e){
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			pDialog.cancel();

			// Renders the current menu from the fresh cache first; when that menu has no options
			// at all, getdtmfs returns "" and a no-input option is created without the buffering
			// overlay.
			loadingoptions(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"));
			try{
				String dtmfs = getdtmfs();
				if(dtmfs.equalsIgnoreCase("")){

					selectedAgents = session.GetGreetingType("agentname");
					ArrayList alllist=new ArrayList();

					if(helper.getagentscount()>0){

						alllist=helper.getagents();
						for (int i = 0; i < alllist.size(); i++) {
							String data[] = (String[]) alllist.get(i);
							selectedAgents = selectedAgents + "$" + (data[1] + data[2]).trim();

						}

					}
					createnoinput("false");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pass "true" to show the blocking buffering overlay first. The request runs on a plain thread
	 * and creates the "N" option named "none" for the current menu, with "closed" appended in
	 * closed mode, routed to selectedAgents, so selectedAgents must be built before calling.
	 */
	public void createnoinput(String buffer){

		if(buffer.equalsIgnoreCase("true"))
			buffering();

		new Thread() {
			public void run() {
				try {
					ServiceHandler sh = new ServiceHandler();


					String menuname= session.GetGreetingType("selectedmenuname");
					String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
					if (openorclose.equalsIgnoreCase("close")) {
						menuname = menuname + "closed";
					}

					String agentstoreply =sh.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/AddAgents3Android?servicepwd=" + session.GetGreetingType("profilekey") + "&dtmf=N&optionname=none&menuname=" + menuname + "&agentnames=" + selectedAgents);

					final String finalMenuname = menuname;
					// The reply is handled on the UI thread because it touches the cache, views
					// and starts an AsyncTask.
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							// A reply containing "true" marks the voicemail greeting as updated
							// and, if it lists agents, writes the option into the cache before
							// refreshing. Any other reply is still applied when it parses and has
							// agents, but then refreshes only in that case.
							if(agentstoreply.contains("true")) {
								try {
									session.setgreetingtype("updatedvmgreeting", "true");
									JSONObject ja = new JSONObject(agentstoreply);

									if(ja.has("agents")){
										setagentstooption(session.GetGreetingType("virtualreceptionistdata"),finalMenuname,"N","agent",ja,"none");
									}
									if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
									{
										loadingalbums = new loadingalbums();
										loadingalbums.execute();
									}

								} catch (Exception ed) {

									try{
										dialogcall.cancel();
									}catch (Exception e){
										e.printStackTrace();
									}
									ed.printStackTrace();
								}
							}else{
								try{
									JSONObject ja = new JSONObject(agentstoreply);
									if(ja.has("agents")){
										setagentstooption(session.GetGreetingType("virtualreceptionistdata"),finalMenuname,"N","agent",ja,"none");
										if (Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)))
										{
											loadingalbums = new loadingalbums();
											loadingalbums.execute();
										}
									}

								}catch (JSONException e){

									try{
										dialogcall.cancel();
									}catch (Exception e2){
										e2.printStackTrace();
									}
									e.printStackTrace();

								}
							}
							// The overlay is cancelled on every path; when buffering was not shown
							// dialogcall may be null, and the exception is caught.
							try{
								dialogcall.cancel();
							}catch (Exception e){
								e.printStackTrace();
							}
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();


	}

	/**
	 * Returns the current menu's digits from the cache joined by "$", e.g. "1$2$N". The result is
	 * "" when the menu is not found, has no options, or the cache fails to parse.
	 */
	public String getdtmfs() {

		String optionname = "";
		String menutoloadoprions = session.GetGreetingType("selectedmenuname");
		try{
			JSONObject ja = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray menuarray= ja.getJSONArray("menus");

			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if (openorclose.equalsIgnoreCase("close")) {
				menutoloadoprions = menutoloadoprions + "closed";
			}
			if(menuarray.length()>0){
				for(int i =0;i<menuarray.length();i++){
					if(menuarray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menutoloadoprions)){

						JSONObject jsonobject = menuarray.getJSONObject(i);
						if(jsonobject.has("menuoptions")){
							JSONArray jsonarray = jsonobject.getJSONArray("menuoptions");
							if(jsonarray.length()>0){

								for(int a =0;a<jsonarray.length();a++){
									JSONObject menuoptionobject = jsonarray.getJSONObject(a);
									if(optionname.length()<=0){
										optionname = menuoptionobject.getString("optiondtmf");
									}else{
										optionname = optionname+"$"+ menuoptionobject.getString("optiondtmf");
									}
								}
							}
						}
						break;
					}
				}
			}


		}catch (Exception e){
			e.printStackTrace();
		}
		return optionname;
	}


	/**
	 * True when the cached current menu has an option whose trimmed digit equals dtmf, ignoring
	 * case. A matched menu without "menuoptions" throws and is caught, giving false.
	 */
	public boolean verifynoinputconfig(String dtmf) {

		boolean exist = false;
		String menutoloadoprions = session.GetGreetingType("selectedmenuname");
		try{
			JSONObject ja = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray menuarray= ja.getJSONArray("menus");

			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if (openorclose.equalsIgnoreCase("close")) {
				menutoloadoprions = menutoloadoprions + "closed";
			}
			if(menuarray.length()>0){
				for(int i =0;i<menuarray.length();i++){
					if(menuarray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menutoloadoprions)){

						JSONArray jsonarray = menuarray.getJSONObject(i).getJSONArray("menuoptions");
						if(jsonarray.length()>0){

							for(int a =0;a<jsonarray.length();a++){

								if(jsonarray.getJSONObject(a).getString("optiondtmf").trim().equalsIgnoreCase(dtmf)) {
									exist = true;
								}
							}
						}
						break;
					}
				}
			}


		}catch (Exception e){
			e.printStackTrace();
		}
		return exist;
	}

	/**
	 * Full-screen overlay shown while createnoinput runs; because every key is consumed, including
	 * back, it closes only through createnoinput's dialogcall.cancel().
	 */
	public void buffering(){
		dialogcall = new Dialog(getActivity(), R.style.ransparent);
		dialogcall.setContentView(R.layout.buffering);
		Window window2 = dialogcall.getWindow();
		window2.setLayout(screenwidth, screenheight);


		dialogcall.show(); 
		dialogcall.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				// swallow all keys while buffering
				return true;
			}
		});
	}

	/**
	 * Writes an agent-routed option into the cached JSON for one menu and saves the whole cache
	 * back. A matching option (same digit and type) is updated in place, otherwise a new one is
	 * appended; a menu without options gets a new one-entry array. If no menu matches, the cache
	 * is saved unchanged. Always returns "".
	 */
	public String setagentstooption(String virtualreceptionistdata, String menuname, String dtmftoassign, String typetoassign, JSONObject json, String promptname){

		try{

			JSONObject ja = new JSONObject(virtualreceptionistdata);
			JSONArray menuarray= ja.getJSONArray("menus");
			String menutoloadoprions = menuname;
			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if (openorclose.equalsIgnoreCase("close")) {
				menutoloadoprions = menuname + "closed";
			}
			if(menuarray.length()>0){
				for(int i =0;i<menuarray.length();i++){
					if(menuarray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menutoloadoprions)){

						JSONObject menuobject = menuarray.getJSONObject(i);

						if(menuobject.has("menuoptions")){
							JSONArray jsonarray = menuobject.getJSONArray("menuoptions");
							try{
								boolean dtmfexists = false;
								if(jsonarray.length()>0){
									for(int a =0;a<jsonarray.length();a++){

										JSONObject jsonobject = jsonarray.getJSONObject(a);
										if(jsonobject.optString("optiondtmf").trim().equalsIgnoreCase(dtmftoassign)) {
											if(jsonobject.optString("optiontype").trim().equalsIgnoreCase(typetoassign)) {
												dtmfexists = true;
												// The queue is reset to "0" and the agent list
												// rebuilt from the reply, with activeagents set to
												// the number of agents.
												jsonobject.put("callqueue","0");
												if(jsonobject.has("agents")){
													jsonobject.remove("agents");
												}

												JSONArray agents = new JSONArray();

												String useremails="";

												JSONArray agentobjarray = json.getJSONArray("agents");
												if(agentobjarray.length()>0){
													jsonobject.put("activeagents",agentobjarray.length());

													for(int b = 0;b<agentobjarray.length();b++) {
														JSONObject agentobj = agentobjarray.getJSONObject(b);
														if(useremails.length()>0) {
															if(!useremails.contains(agentobj.getString("agentemail"))) {
																useremails=useremails+","+agentobj.getString("agentemail");
															}
														} else{
															useremails=agentobj.getString("agentemail");
														}

														JSONObject newagent = new JSONObject();
														newagent.put("agentname",agentobj.getString("agentname"));
														newagent.put("userfirstname",agentobj.getString("userfirstname"));
														newagent.put("userlastname",agentobj.getString("userlastname"));
														newagent.put("agenttype",agentobj.getString("agenttype"));
														newagent.put("agentemail",agentobj.getString("agentemail"));
														newagent.put("extension",agentobj.getString("extension"));

														agents.put(newagent);
													}
												} else{
													jsonobject.put("activeagents","0");
												}
												if(!jsonobject.has("optionreceipients")) {
													jsonobject.put("optionreceipients", useremails);
												}
												jsonobject.put("agents",agents);
											}
										}

									}
								}
								// No option had this digit and type, so a new option is appended
								// with empty prompt, id and transcription and the given name.
								if(!dtmfexists){
									JSONObject newjsonobject = new JSONObject();
									newjsonobject.put("menuoptionid","");
									newjsonobject.put("optiondtmf",dtmftoassign);
									newjsonobject.put("optiontype",typetoassign);
									newjsonobject.put("optionprompt","");
									newjsonobject.put("optionmenuname",promptname);
									newjsonobject.put("transcriptiontext","");
									newjsonobject.put("callqueue","0");

									JSONArray agents = new JSONArray();

									String useremails="";

									JSONArray agentobjarray = json.getJSONArray("agents");
									if(agentobjarray.length()>0){
										newjsonobject.put("activeagents",agentobjarray.length());

										for(int b = 0;b<agentobjarray.length();b++) {
											JSONObject agentobj = agentobjarray.getJSONObject(b);
											if(useremails.length()>0) {
												if(!useremails.contains(agentobj.getString("agentemail"))) {
													useremails=useremails+","+agentobj.getString("agentemail");
												}
											} else{
												useremails=agentobj.getString("agentemail");
											}

											JSONObject newagent = new JSONObject();
											newagent.put("agentname",agentobj.getString("agentname"));
											newagent.put("userfirstname",agentobj.getString("userfirstname"));
											newagent.put("userlastname",agentobj.getString("userlastname"));
											newagent.put("agenttype",agentobj.getString("agenttype"));
											newagent.put("agentemail",agentobj.getString("agentemail"));
											newagent.put("extension",agentobj.getString("extension"));
											agents.put(newagent);
										}
									} else{
										newjsonobject.put("activeagents","0");
									}
									newjsonobject.put("agents",agents);
									if(!newjsonobject.has("optionreceipients")) {
										newjsonobject.put("optionreceipients", useremails);
									}
									jsonarray.put(newjsonobject);
								}
							}catch (JSONException e){
								// replace the options of this menu with just the new option
								if(menuobject.has("menuoptions")) {
									menuobject.remove("menuoptions");
								}

								JSONArray optionsarray = new JSONArray();
								JSONObject newjsonobject = new JSONObject();
								newjsonobject.put("menuoptionid","");
								newjsonobject.put("optiondtmf",dtmftoassign);
								newjsonobject.put("optiontype",typetoassign);
								newjsonobject.put("optionprompt","");
								newjsonobject.put("optionmenuname",promptname);
								newjsonobject.put("transcriptiontext","");
								newjsonobject.put("callqueue","0");


								JSONArray agents = new JSONArray();

								String useremails="";

								JSONArray agentobjarray = json.getJSONArray("agents");
								if(agentobjarray.length()>0){
									newjsonobject.put("activeagents",agentobjarray.length());

									for(int b = 0;b<agentobjarray.length();b++) {
										JSONObject agentobj = agentobjarray.getJSONObject(b);
										if(useremails.length()>0) {
											if(!useremails.contains(agentobj.getString("agentemail"))) {
												useremails=useremails+","+agentobj.getString("agentemail");
											}
										} else{
											useremails=agentobj.getString("agentemail");
										}

										JSONObject newagent = new JSONObject();
										newagent.put("agentname",agentobj.getString("agentname"));
										newagent.put("userfirstname",agentobj.getString("userfirstname"));
										newagent.put("userlastname",agentobj.getString("userlastname"));
										newagent.put("agenttype",agentobj.getString("agenttype"));
										newagent.put("agentemail",agentobj.getString("agentemail"));
										newagent.put("extension",agentobj.getString("extension"));
										agents.put(newagent);
									}
								} else{
									newjsonobject.put("activeagents","0");
								}
								newjsonobject.put("agents",agents);
								if(!newjsonobject.has("optionreceipients")) {
									newjsonobject.put("optionreceipients", useremails);
								}
								optionsarray.put(newjsonobject);

								menuobject.put("menuoptions",optionsarray);
								e.printStackTrace();
							}
						}else{
							JSONArray optionsarray = new JSONArray();
							JSONObject newjsonobject = new JSONObject();
							newjsonobject.put("menuoptionid","");
							newjsonobject.put("optiondtmf",dtmftoassign);
							newjsonobject.put("optiontype",typetoassign);
							newjsonobject.put("optionprompt","");
							newjsonobject.put("optionmenuname",promptname);
							newjsonobject.put("transcriptiontext","");
							newjsonobject.put("callqueue","0");

							JSONArray agents = new JSONArray();

							String useremails="";

							JSONArray agentobjarray = json.getJSONArray("agents");
							if(agentobjarray.length()>0){
								newjsonobject.put("activeagents",agentobjarray.length());

								for(int b = 0;b<agentobjarray.length();b++) {
									JSONObject agentobj = agentobjarray.getJSONObject(b);
									if(useremails.length()>0) {
										if(!useremails.contains(agentobj.getString("agentemail"))) {
											useremails=useremails+","+agentobj.getString("agentemail");
										}
									} else{
										useremails=agentobj.getString("agentemail");
									}

									JSONObject newagent = new JSONObject();
									newagent.put("agentname",agentobj.getString("agentname"));
									newagent.put("userfirstname",agentobj.getString("userfirstname"));
									newagent.put("userlastname",agentobj.getString("userlastname"));
									newagent.put("agenttype",agentobj.getString("agenttype"));
									newagent.put("agentemail",agentobj.getString("agentemail"));
									newagent.put("extension",agentobj.getString("extension"));
									agents.put(newagent);
								}
							} else{
								newjsonobject.put("activeagents","0");
							}
							newjsonobject.put("agents",agents);
							if(!newjsonobject.has("optionreceipients")) {
								newjsonobject.put("optionreceipients", useremails);
							}
							optionsarray.put(newjsonobject);

							menuobject.put("menuoptions",optionsarray);
						}
						break;
					}
				}
			}


			// Saved even when no menu matched, so the cache is always rewritten after a successful
			// parse.
			session.setgreetingtype("virtualreceptionistdata", ja + "");

		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the cached transcription text for the menu ("menu" mode) or for the option with the
	 * given digit ("option" mode). In option mode the loop does not stop, so the last matching
	 * option wins; "" means none was found.
	 */
	public String loadingvoicemailtts(String virtualreceptionistdata, String menuname, String selectedoptiondtmf, String menuoroption){

		String transcriptiontext = "";
		try{
			JSONObject ja = new JSONObject(virtualreceptionistdata);
			JSONArray menuarray= ja.getJSONArray("menus");

			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if (openorclose.equalsIgnoreCase("close")) {
				menuname = menuname + "closed";
			}
			if(menuarray.length()>0){
				for(int i =0;i<menuarray.length();i++){
					JSONObject menuobject = menuarray.getJSONObject(i);
					if(menuobject.getString("menuname").trim().equalsIgnoreCase(menuname)){

						if(menuoroption.equalsIgnoreCase("menu")){
							if(menuobject.has("transcriptiontext")){
								transcriptiontext = menuobject.getString("transcriptiontext");
							}
						}else{
							JSONArray optionsarray = menuarray.getJSONObject(i).getJSONArray("menuoptions");
							if(optionsarray.length()>0){

								for(int a =0;a<optionsarray.length();a++){
									JSONObject jsonobject = optionsarray.getJSONObject(a);
									if(jsonobject.getString("optiondtmf").trim().equalsIgnoreCase(selectedoptiondtmf)) {
										if(jsonobject.has("transcriptiontext")){
											transcriptiontext = jsonobject.getString("transcriptiontext");
										}
									}

								}
							}

						}
						break;
					}
				}
			}


		}catch (Exception e){
			e.printStackTrace();
		}
		return transcriptiontext;
	}

	/**
	 * Replaces every cached menu whose trimmed name equals the object's "menuname" with the object
	 * itself; a menu missing from the cache is not added.
	 */
	public void updatemenudata(JSONObject object,String virtualreceptionistdata){
		try{
			JSONObject ja = new JSONObject(virtualreceptionistdata);
			JSONArray menuarray= ja.getJSONArray("menus");

			if(menuarray.length()>0){
				for(int i =0;i<menuarray.length();i++){
					if(menuarray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(object.getString("menuname").trim())){

						menuarray.put(i,object);
					}
				}
			}

			session.setgreetingtype("virtualreceptionistdata",ja+"");
			session.GetGreetingType("virtualreceptionistdata");

		}catch (Exception e){
			e.printStackTrace();

		}
	}

	/**
	 * True when the current menu's "menugreeting" has more than one character; an empty or
	 * one-character value, a missing key or an unmatched menu all give false.
	 */
	boolean getmenugreeting(){
		boolean greetingexist = false;
		try{
			String menutoget = session.GetGreetingType("selectedmenuname");
			JSONObject menuobjectarray = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray menuarray = menuobjectarray.getJSONArray("menus");
			String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
			if (openorclose.equalsIgnoreCase("close")) {
				menutoget = menutoget + "closed";
			}
			if (menuarray.length() > 0) {
				for (int i = 0; i < menuarray.length(); i++) {
					JSONObject menuobject = menuarray.getJSONObject(i);
					if (menuobject.getString("menuname").trim().equalsIgnoreCase(menutoget)) {
						if (menuobject.getString("menugreeting").length() > 1) {
							greetingexist = true;
						}
						break;
					}

				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}

		return greetingexist;
	}

	/**
	 * Checks the cache for a menu with this exact name, ignoring case and surrounding spaces on
	 * the stored name.
	 */
	boolean menuexists(String menuname){
		boolean exists = false;
		try{

			JSONObject menuobjectarray = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray menuarray = menuobjectarray.getJSONArray("menus");

			if (menuarray.length() > 0) {
				for (int i = 0; i < menuarray.length(); i++) {
					JSONObject menuobject = menuarray.getJSONObject(i);
					if (menuobject.getString("menuname").trim().equalsIgnoreCase(menuname)) {
						exists = true;
						break;
					}

				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}

		return exists;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancels the last task of each kind; earlier task instances whose references were
		// replaced are not cancelled.
		if(loadingalbums !=null){
			loadingalbums.cancel(true);
		}
		if(deleteoption !=null){
			deleteoption.cancel(true);
		}
		if(loadingoptions !=null){
			loadingoptions.cancel(true);
		}

		// Drops references to views, lists and helpers and clears image backgrounds; any failure
		// along the way is caught, so fields after the failing line stay set.
		try{
			this.session=null;
			this.helper=null;
			this.face_avenir=null;
			this.showText=null;
			this.dialogcall=null;
			selectedAgents = null;
			selectedhours = null;
			dialog3 = null;
			this.businesshoursview=null;
			this.welcomegreetingview=null;
			this.vmgreetingview=null;
			this.setupcallmenuview=null;
			optionslist = null;
			optionname =null;
			optiondtmf = null;
			optiontype = null;
			activeagents = null;
			callqueue = null;
			optionsresult = null;
			messagesresult = null;
			subheaderlt=null;
			contactsListLayout=null;
			moreinfolayout=null;
			doneinfolayout=null;
			callButton=null;
			menubackbutton =null;
			menunameview =null;

			phnumbers=null;
			businesshours_iv.setBackground(null);
			vmgreeting_iv.setBackground(null);
			maingreeting_iv.setBackground(null);
			optionslistview=null;
			closedhours_iv.setBackground(null);
			openhours_iv.setBackground(null);
			hours_iv.setBackground(null);
			closedsetttings_tv=null;
			done=null;
			more_tv=null;
			done_tv=null;
			virtualrecpinfoview=null;
			newcallmenuoption=null;
			addcall_tv=null;
			set_business_tv=null;
			tap_to_see_your_call_tv=null;
			hourslayout=null;
			menuandhours=null;
			optionsexistslt=null;
			optionsnotexistslt=null;
			newcallmenuoptionlayout=null;
			virtualrecplt=null;
			virtualreceptionistinfolayoudt=null;
			virtualreceptionistinfolayout=null;
			virtualrecparrow.setBackground(null);


			callmenus_iv.setBackground(null);
			virtualreceptionisticon.setBackground(null);
			this.rootView =null;
			Runtime.getRuntime().gc();

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Capitalises each space-separated word and lowercases the rest, skipping empty pieces from
	 * repeated spaces: "hello  WORLD" gives "Hello World". Hyphenated words count as one word, so
	 * "sales-TEAM" gives "Sales-team".
	 */
	public static String caseFirst(String nameString) {

		String name = "";
		String[] trial = nameString.split(" ");
		StringBuffer sbufString = new StringBuffer();
		try {
			for (int i = 0; i < trial.length; i++) {
				if (trial[i] != "" && trial[i].length() > 0) {
					char first = Character.toUpperCase(trial[i].charAt(0));
					String after = trial[i].substring(1);
					sbufString.append(first);
					sbufString.append(after.toLowerCase());
					sbufString.append(" ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		name = sbufString.toString().trim();

		return name;
	}

	/**
	 * Full-account fetch started by loadingvirtualreceptionist when the server pull flag is set;
	 * cancelled in onDestroy.
	 */
	private Loadingoptions loadingoptions;

	/**
	 * Number picker dialog built by the arrow button; the picker's own listeners cancel it.
	 */
	Dialog dialog3;
}
