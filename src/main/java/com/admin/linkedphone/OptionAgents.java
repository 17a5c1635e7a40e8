/*
 * Shows and edits the agents assigned to one call-menu option, using a virtual-receptionist JSON
 * string held in the session as the source of truth. loadingagents rebuilds a set of parallel
 * lists from the session's own agent and the locally stored agents, keeping only those the JSON
 * lists under the selected menu and option, and binds them to a swipe list. A left swipe starts
 * DeleteAgent, which asks the web service to remove that agent. On success, setagentstooption
 * removes the same agent from the session JSON and loadingagents runs again. The Done and back
 * controls go to the options wizard or the main screen, depending on a session flag.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionAgents extends Activity{

	RelativeLayout backbuttonlt,donelayout,voicemailgreeting,voicemailrecipients;

	int screenwidth,screenheight;

	ImageView vmreceipents_iv,vmgreeting_iv,vmgreeting_iv2,vmreceipents_iv2;

	/**
	 * The swipe handler sets these to the row's phone number and extension; DeleteAgent and
	 * setagentstooption read them.
	 */
	String deleteagentsnumber = "",agentsextention = "";
	SessionManager session;
	Dialog bufferdialog;
	AppDatabaseHelper helper;

	/**
	 * Raw response text; DeleteAgent writes it on the background thread, and onPostExecute reads
	 * it after that work finishes.
	 */
	String result = "";

	DeleteAgent deleteagent;

	SwipeMenuListView optionagentslistview;

	TextView titleview,infotext;

	/**
	 * Row data, one list per column, all indexed by row position; loadingagents replaces every
	 * list on each reload.
	 */
	List<String> agentid = new ArrayList<String>();
	List<String> agentfirstname = new ArrayList<String>();
	List<String> agentlastname = new ArrayList<String>();
	List<String> contactstatus = new ArrayList<String>();
	List<String> agentstatus = new ArrayList<String>();
	/**
	 * Unlike the other lists, this one gets an entry for every candidate checked, matched or not.
	 */
	List<String> agentexists = new ArrayList<String>();
	List<String> agentsnumber = new ArrayList<String>();
	List<String> agentextention = new ArrayList<String>();

	/**
	 * Rows from helper.getagents(), as String arrays of id, first name, last name, status, contact
	 * status and extension.
	 */
	public ArrayList<String[]> adapterListTwo;

	List optionagentslist = new ArrayList<String[]>();

	@Override
	public void onBackPressed() {

			// super is not called, so this activity is not finished by Back; a new screen is
			// started instead.
			if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")){
				Intent Main = new Intent(OptionAgents.this,OptionsWizard.class);
				startActivity(Main);
			}
			else{
			session.setgreetingtype("inboundcallpause", "false");
			Intent main = new Intent(OptionAgents.this,MainScreen.class);
			startActivity(main);
			}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Cancels an in-flight delete, so its onPostExecute does not touch the list or open
		// dialogs after the activity is gone.
		if(deleteagent != null){
			deleteagent.cancel(true);
		}
		
		if(bufferdialog != null && bufferdialog.isShowing()){
			bufferdialog.dismiss();
		}
		
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Done shows the buffering dialog before starting the next screen, so coming back here
		// would find it still up and blocking every key.
		if(bufferdialog != null && bufferdialog.isShowing()){
			bufferdialog.dismiss();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_agents);

		helper = new AppDatabaseHelper(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;

		session = new SessionManager(getApplicationContext());

		backbuttonlt = (RelativeLayout)findViewById(R.id.backbuttonlt);
		donelayout = (RelativeLayout)findViewById(R.id.donelayout);

		infotext = (TextView)findViewById(R.id.infotext);

		optionagentslistview = (SwipeMenuListView)findViewById(R.id.optionagentslistview);

		titleview = (TextView)findViewById(R.id.titleview);

		vmreceipents_iv = (ImageView)findViewById(R.id.recipients_iv);
		vmgreeting_iv = (ImageView)findViewById(R.id.vmgreeting_iv);

		float scale = getResources().getDisplayMetrics().density;
		// Converts 80 dp to pixels, rounding to nearest: at density 2.0, 80*2.0+0.5 = 160.5, which
		// becomes 160.
		int dpAsPixels = (int) (80*scale + 0.5f);

		float scale2 = getResources().getDisplayMetrics().density;
		int dpAsPixels2 = (int) (80*scale2 + 0.5f);

		vmgreeting_iv.getLayoutParams().width = dpAsPixels;
		vmgreeting_iv.getLayoutParams().height = dpAsPixels;

		vmreceipents_iv.getLayoutParams().width = dpAsPixels2;
		vmreceipents_iv.getLayoutParams().height = dpAsPixels2;

		vmreceipents_iv2 = (ImageView)findViewById(R.id.recipients_iv);
		vmgreeting_iv2 = (ImageView)findViewById(R.id.vmgreeting_iv);
		voicemailgreeting = (RelativeLayout)findViewById(R.id.voicemailgreeting);
		voicemailrecipients = (RelativeLayout)findViewById(R.id.voicemailrecipients);


		LinearLayout footer = (LinearLayout)findViewById(R.id.footer);

		// Sizes scale with the screen: on 1080x1920 the footer is 1920/12.5 = 153, Done is 1080/9
		// = 120 high, and it is (1080/5)*2 = 432 wide, because the integer division runs first.
		footer.getLayoutParams().height = (int) (screenheight / 12.5); 
		donelayout.getLayoutParams().height = screenwidth / 9; 
		donelayout.getLayoutParams().width = ( screenwidth / 5) * 2; 


		// The list is filled before the option type is checked, so it holds data even when the
		// voicemail branch hides it.
		loadingagents();


		// Voicemail options have no agent list; the flag stored here records which mode this
		// screen was opened in.
		if(session.GetGreetingType("tempoptiontype").equalsIgnoreCase("voicemail")){
			 
			 session.setgreetingtype("comingfrom_optionagents", "voicemail");

			 infotext.setText("Tap above to set voicemail greeting and voicemail recipients for this call menu option.");
			 optionagentslistview.setVisibility(View.GONE);
			 
		 }
		 else{

			 session.setgreetingtype("comingfrom_optionagents", "agents");

			 infotext.setText("Select call recipients below. Set up a voicemail box above.");
			 optionagentslistview.setVisibility(View.VISIBLE);
			 
		 }


		donelayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				OptionAgents.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				// Down and up swap the pressed and normal backgrounds; returning false lets the
				// click listener below still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
				}

				return false;
			}
		});


		donelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The blocking dialog stays up until this activity resumes or is destroyed.
				buffering();
				
				if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")){
					
					Intent intent = new Intent(OptionAgents.this, OptionsWizard.class);
					startActivity(intent);
					
				}
				else{
					
					session.setgreetingtype("inboundcallpause", "false");
					Intent intent = new Intent(OptionAgents.this, MainScreen.class);
					startActivity(intent);
					
				}
				
			}
		});

		vmgreeting_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Sets the session flags that the greeting screen reads before it opens in
				// voicemail mode.
				session.setgreetingtype("loadfromserver", "false");
				session.setgreetingtype("greetingpage", "voicemail");
				session.setgreetingtype("inboundcallcompnygreetingpause", "false");
				Intent intent = new Intent(OptionAgents.this, CompanyGreeting.class);
				startActivity(intent);
				
			}
		});

		vmreceipents_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(OptionAgents.this, VoicemailRecipients.class);
				startActivity(intent);

			}
		});

		optionagentslistview.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				// The adapter's view type equals the row position, so this picks the swiped row's
				// number and extension.
				deleteagentsnumber = agentsnumber.get(menu.getViewType());

				agentsextention = agentextention.get(menu.getViewType());
				
				ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				// Offline requests never start; only a message is shown.
				if ( Utility.isOnline(connec) ) {

					deleteagent = new DeleteAgent();

					deleteagent.execute();

				}
				else{
					customdialog("Please connect to working Internet connection.");
				}
				return false;
			}
		});

		backbuttonlt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				OptionAgents.this.onBackPressed();

			}
		});


	}

	/**
	 * Deletes one agent from the selected option on the server, then updates the session JSON and
	 * the list to match. The response goes through the result field, not the return value.
	 */
	class DeleteAgent extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			ServiceHandler serviceClient = new ServiceHandler();

			String json = "";

			// Each menu has an open and a closed variant, kept under the same name with "closed"
			// appended. A per-menu session flag equal to "close" chooses the closed one, in the
			// request here as elsewhere.
			if(!session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close"))
			{

				// Query values come from session data and the swipe fields; only the option and
				// menu names are URL-encoded.
				json = "https://portal.example/Mobile_Android_Version9/DeleteAgent2?agentphonenumber="+deleteagentsnumber+"&optionname="+Uri.encode(session.GetGreetingType("tempoptionname"))+"&menuname="+Uri.encode(session.GetGreetingType("selectedmenuname")) +"&servicepwd="+session.GetGreetingType("profilekey");
				result = serviceClient.makeServiceCall(json);
			
			}
			else{
				
				json = "https://portal.example/Mobile_Android_Version9/DeleteAgent2?agentphonenumber="+deleteagentsnumber+"&optionname="+Uri.encode(session.GetGreetingType("tempoptionname"))+"&menuname="+Uri.encode(session.GetGreetingType("selectedmenuname")) +"closed&servicepwd="+session.GetGreetingType("profilekey");
				result = serviceClient.makeServiceCall(json);
				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result_str) {
			super.onPostExecute(result_str);

			// An empty response shows nothing. Any response containing "true" counts as success;
			// anything else shows a retry message.
			if(result.length() > 0){

				if(result.contains("true")){

					// The local JSON is updated before reloading, because loadingagents filters
					// rows against that JSON.
					setagentstooption();

					loadingagents();

				}
				else{
					customdialog("Some thing went wrong, try again.");
				}

			}

		}

	}

	/**
	 * Returns true only if the named agent appears under the given option. The search finds the
	 * first menu whose trimmed name matches, then the first option in it with matching dtmf and
	 * type, then compares agent names ignoring case. Bad JSON or a missing key is caught and gives
	 * false.
	 */
	public boolean agetnexistsforoption(String recpltnstData,String menuname,String optiondtmf,String optiontype,String agetnname){
		boolean agentexists = false;

		try {
			JSONObject jsonObjRecv = new JSONObject(recpltnstData);
			JSONArray menusarray = jsonObjRecv.getJSONArray("menus");

			// The closed check reads the session's selected menu, not the menuname argument.
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){

				menuname = menuname+"closed";

			}

			if(menusarray.length() > 0){

				for(int i = 0;i< menusarray.length();i++)
				{
					JSONObject menusobj = menusarray.getJSONObject(i);

					if(menusobj.getString("menuname").trim().equalsIgnoreCase(menuname)){


						JSONArray menuoptionsarray = menusobj.getJSONArray("menuoptions");

						if(menuoptionsarray.length() > 0){

							for(int w = 0;w< menuoptionsarray.length();w++)
							{

								JSONObject menuoptionsobj = menuoptionsarray.getJSONObject(w);

								if(menuoptionsobj.getString("optiondtmf").trim().equalsIgnoreCase(optiondtmf) && menuoptionsobj.getString("optiontype").trim().equalsIgnoreCase(optiontype)){

									if(menuoptionsobj.has("agents")){

										JSONArray agentsarray = menuoptionsobj.getJSONArray("agents");

										if(agentsarray.length() > 0){

											for(int r = 0;r< agentsarray.length();r++)
											{
												JSONObject agentsobj = agentsarray.getJSONObject(r);

												if(agentsobj.getString("agentname").equalsIgnoreCase(agetnname)){

													agentexists = true;

													break;

												}

											}

										}

									}

									// Only the first option with this dtmf and type is searched,
									// even if it has no such agent.
									break;

								}

							}

						}



						// Only the first menu with this name is checked.
						break;

					}

				}

			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return agentexists;

	}

	/**
	 * Gives every row one red 60 dp delete item that opens with a left swipe; its click is handled
	 * by the listener set in onCreate.
	 */
	public void setagentsmenu(){

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		optionagentslistview.setMenuCreator(creator);

		optionagentslistview.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

	}

	/**
	 * Converts dp to pixels with the current display metrics, for example 60 dp at density 3.0 is
	 * 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}


	/**
	 * Formats all-digit numbers for display; anything with other characters, or of length 2 or
	 * less (including empty), comes back unchanged. Examples: 11 digits 15551234567 gives +1 (555)
	 * 123-4567; 10 digits 5551234567 gives +1 (555)-123-4567; 12 digits 441234567890 gives +44
	 * 1234567890. Other lengths come back unchanged. The formatted results are 17 characters long,
	 * so none of the later length checks match them.
	 */
	public String numberformat(String number){

		if (!number.matches("^[0-9]*$") || number.length() <= 2) {
		}
		else {
			if(number.length() == 11){
				number = "+1 ("+number.substring(1, 4)+") "+number.substring(4, 7)+"-"+number.substring(7);
			}
			if(number.length() == 10){
				number = "+1 ("+number.substring(0, 3)+")-"+number.substring(3, 6)+"-"+number.substring(6);
			}
			if(number.length() == 12){
				number = "+"+number.substring(0, 2)+" "+number.substring(2);
			}
		}

		return number;

	}

	public void buffering(){
		// A full-screen dialog sized to the screen captured in onCreate.
		bufferdialog = new Dialog(OptionAgents.this,R.style.ransparent);
		bufferdialog.setContentView(R.layout.buffering);


		bufferdialog.getWindow().setLayout(screenwidth, screenheight);
		bufferdialog.show(); 
		
		bufferdialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// consume every key so the loading dialog cannot be dismissed
			    return true;
			    
			    
			}
		});
		

	}
	
	/**
	 * Shows message in a full-screen alert; tapping its OK area cancels it. Every call creates a
	 * new dialog.
	 */
	public void customdialog(final String message){
		
		final Dialog cdialog = new Dialog(OptionAgents.this,R.style.ransparent);
		cdialog.setContentView(R.layout.customwhiteralert);
		cdialog.getWindow().setLayout(screenwidth, screenheight);

		RelativeLayout popbacklt = (RelativeLayout)cdialog.findViewById(R.id.popoklayout);

		TextView popuptext = (TextView)cdialog.findViewById(R.id.popuptext);

		popuptext.setText(message);
		
		cdialog.show();

		popbacklt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cdialog.cancel();
			}
		});


	}

	void loadingagents(){

		// Fresh lists on each call, so a reload after a delete does not keep stale rows.
		agentid = new ArrayList<String>();
		agentfirstname = new ArrayList<String>();
		agentlastname = new ArrayList<String>();
		contactstatus = new ArrayList<String>();
		agentstatus = new ArrayList<String>();
		agentexists = new ArrayList<String>();
		agentsnumber = new ArrayList<String>();
		agentextention = new ArrayList<String>();
		
		adapterListTwo = new ArrayList<String[]>();
		
		titleview.setText(caseFirst(session.GetGreetingType("tempoptionname").replaceAll("-", " ")));

		// The session's own agent comes first, at row 0, if the option lists it. Its number comes
		// from the user details, and its name is the trimmed session agentname.
		if(agetnexistsforoption(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent", session.GetGreetingType("agentname").trim())){

			agentsnumber.add(session.getUserDetails().get("phone"));

			agentid.add(session.GetGreetingType("agentid"));
			agentfirstname.add(session.GetGreetingType("agentname"));
			agentlastname.add("");

			if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready") || session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled")){
				// Ready and Enabled show as Online, Disabled as Offline and Busy as Busy; any
				// other value shows as Offline, so agentstatus stays aligned with agentid.
				agentstatus.add("Online");
			}
			else if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled")){
				agentstatus.add("Offline");
			}
			else if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy")){
				agentstatus.add("Busy");
			}
			else{
				agentstatus.add("Offline");
			}

			contactstatus.add("");

			agentexists.add("true");

			// All list-add calls in this branch keep the row lists the same length as agentid;
			// getView and the swipe handler index into them by row.
			agentextention.add(session.GetGreetingType("agentsextention"));

			
		}
		else{
			agentexists.add("false");

		}

		if (helper.getagentscount() > 0) {

			adapterListTwo = helper.getagents();

			for (int i = 0; i < adapterListTwo.size(); i++) {

				String[] agentsarray = (String[]) adapterListTwo.get(i);

				// Stored agents are matched by "first last", trimmed, so an agent with an empty
				// last name is matched by first name alone.
				if(agetnexistsforoption(session.GetGreetingType("virtualreceptionistdata"), session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent", (agentsarray[1]+ " " +agentsarray[2]).trim())){

					agentid.add(agentsarray[0]);

					// The phone number is looked up separately by agent id rather than taken from
					// the row array.
					agentsnumber.add(helper.getagentphonenumberonly(agentsarray[0]));

					agentfirstname.add(agentsarray[1]);
					agentlastname.add(agentsarray[2]);

					// Same status mapping as for the session agent; anything else shows as
					// Offline.
					if(agentsarray[3].equalsIgnoreCase("Ready") || agentsarray[3].equalsIgnoreCase("Enabled")){
						agentstatus.add("Online");
					}
					else if(agentsarray[3].equalsIgnoreCase("Disabled")){
						agentstatus.add("Offline");
					}
					else if(agentsarray[3].equalsIgnoreCase("Busy")){
						agentstatus.add("Busy");
					}
					else{
						agentstatus.add("Offline");
					}

					contactstatus.add(agentsarray[4]);
					agentexists.add("true");
					agentextention.add(agentsarray[5]);

					
				}
				else{
					agentexists.add("false");

				}


			}

		}
		
		

		// With no rows, no adapter is set; getViewTypeCount returns agentid.size(), and a count of
		// zero is not a valid view type count.
		if(agentid.size() > 0){
			try{
				CustomAdapterOptionAgents customAdapter =new CustomAdapterOptionAgents();

				optionagentslistview.setAdapter(customAdapter);

				customAdapter.notifyDataSetChanged();
				
				setagentsmenu();
			}
			catch(Exception e){
				e.printStackTrace();
			}


		}
		else{
			
			try{

				// Clears the views that are on screen and asks the wrapped adapter to refresh, so
				// the last deleted agent's row disappears.
				optionagentslistview.removeAllViewsInLayout();
				optionagentslistview.deferNotifyDataSetChanged();
				if(optionagentslistview.getAdapter() instanceof WrapperListAdapter){
					((BaseAdapter)((WrapperListAdapter) optionagentslistview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			
		}

	}

	/**
	 * Returns its argument as it is; callers pass display text through it.
	 */
	public static String caseFirst(String str) {

	    return str;

	}
	
	/**
	 * Removes, from the session JSON, the first agent whose extension equals agentsextention under
	 * the selected menu and agent option. It then writes the JSON back to the session. It always
	 * returns an empty string.
	 */
	public String setagentstooption(){
		String strResult = "";

		String selectedoptiondtmf = session.GetGreetingType("tempoptiondtmf");
		String selectedoptionname = session.GetGreetingType("tempoptionname");

		String selectedmenuname = session.GetGreetingType("selectedmenuname");

		String virtualreceptionistdata = session.GetGreetingType("virtualreceptionistdata");

		JSONObject jsonObjRecv1=null;

		try{

			jsonObjRecv1 = new JSONObject(virtualreceptionistdata);

			JSONArray menusarray = jsonObjRecv1.getJSONArray("menus");	

			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){

				selectedmenuname = selectedmenuname+"closed";

			}

			if(menusarray.length() > 0){


				for(int i = 0;i< menusarray.length();i++)
				{

					JSONObject menusobj = menusarray.getJSONObject(i);

					if(menusobj.getString("menuname").trim().equalsIgnoreCase(selectedmenuname)){


						JSONObject mobj = menusarray.getJSONObject(i);

						if(mobj.has("menuoptions"))
						{

							JSONArray menuoptionsarray = mobj.getJSONArray("menuoptions");

							try{

								if(menuoptionsarray.length() > 0){

									for(int w = 0;w< menuoptionsarray.length();w++)
									{

										JSONObject menuoptionsobj = menuoptionsarray.getJSONObject(w);

										if(menuoptionsobj.getString("optiondtmf").trim().equalsIgnoreCase(selectedoptiondtmf)){

											if(menuoptionsobj.getString("optiontype").trim().equalsIgnoreCase("agent")){

												if(menuoptionsobj.has("agents"))
												{

													JSONArray agentsarray = menuoptionsobj.getJSONArray("agents");

													if(agentsarray.length() > 0){

														for(int r = 0;r< agentsarray.length();r++)
														{

															JSONObject agentsobj = agentsarray.getJSONObject(r);

															// Agents are matched by extension here, but by name
															// in agetnexistsforoption.
															if(agentsextention.equalsIgnoreCase(agentsobj.getString("extension"))){
																
																// Breaking right after the removal avoids reading
																// past the shifted array.
																agentsarray.remove(r);

																break;
															}

														}

													}


												}

											}

										}

									}

								}

							}
							catch(JSONException e){
								e.printStackTrace();
							}


						}

						break;
					}

				}

			}

			// Runs even when the inner JSONException was caught. A parse failure of the whole
			// string goes to the outer catch, and the session is left unchanged.
			session.setgreetingtype("virtualreceptionistdata", jsonObjRecv1.toString());

		}
		catch(Exception e){
			e.printStackTrace();
		}

		return strResult;
	}
	
	/**
	 * Serves rows straight from the parallel lists. getItem returns null, and the item id is the
	 * position.
	 */
	class CustomAdapterOptionAgents extends BaseAdapter {



		@Override
		public int getViewTypeCount() {

			// One view type per row. Recycled views are then passed back only to the row they were
			// built for, so getView can fill a row only when convertView is null. This also makes
			// each SwipeMenu's view type equal to its row position.
			return agentid.size(); 

		}

		@Override
		public int getCount() {
			return agentid.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {

			return position; 

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);

			if(convertView == null){


				convertView = inflater.inflate(R.layout.optionagentsrow, null, false);

				TextView agentidview = (TextView) convertView.findViewById(R.id.agentidview);

				TextView name = (TextView) convertView.findViewById(R.id.name);

				TextView number = (TextView) convertView.findViewById(R.id.number);

				TextView statustext = (TextView) convertView.findViewById(R.id.statustext);

				ImageView statusicon = (ImageView) convertView.findViewById(R.id.statusicon);

				// First and last names are joined without a space; the session agent's last name
				// is empty.
				String agentname = agentfirstname.get(position) + agentlastname.get(position);

				// Rows with an empty name or the text "null" are inflated but left blank.
				if(agentname.equalsIgnoreCase("") || agentname.equalsIgnoreCase("null")){
				}
				else{

					try{

						agentidview.setText(agentid.get(position));
						name.setText(caseFirst(agentname));
						number.setText("Routing To: "+numberformat(agentsnumber.get(position)));
						statustext.setText(caseFirst(agentstatus.get(position)));

						// Online and Offline get their own icons; every other status, which is
						// Busy in practice, gets the busy icon.
						if (agentstatus.get(position).equalsIgnoreCase("online")) {
							statusicon.setBackgroundResource(R.drawable.online);

						} else if (agentstatus.get(position).equalsIgnoreCase("offline")) {
							statusicon.setBackgroundResource(R.drawable.offline);
						} else {
							statusicon.setBackgroundResource(R.drawable.busy);
						}


					}catch(Exception e){
						Log.e("Exception : ", e.toString());
					}

				}

			}


			return convertView;
		}

	}

}
