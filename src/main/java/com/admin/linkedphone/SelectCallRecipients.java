/*
 * Lets the user pick which agents receive calls for one menu option of a receptionist setup that
 * is kept as a JSON string under the session key "virtualreceptionistdata". onCreate builds
 * parallel per-row lists from the local agent table plus the session's own agent.
 * agetnexistsforoption ticks the agents already attached to the option and seeds the "$"-delimited
 * selectedAgents string. Row taps toggle names in that string. Save sends it to a web service on a
 * background thread, then on the UI thread setagentstooption writes the returned agents into the
 * stored JSON and opens OptionAgents2.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.CricleProgressBarCustom;
import com.admin.linkedphone.util.ServiceHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen holds all of its state in fields. The lists and selectedAgents are filled in onCreate
 * before the adapter is attached, and the click handlers then read and change them.
 */
public class SelectCallRecipients extends Activity{

	RelativeLayout closelayout,savelayout;
	AppDatabaseHelper helper;
	ListView callrecipientslistview;
	SessionManager session;
	/**
	 * agentid, agentfirstname, agentlastname, contactstatus and agentexists are parallel lists
	 * indexed by row position, and the adapter reads them by that index. agentexists holds the
	 * strings "true" or "false" rather than booleans.
	 */
	List<String> agentid=new ArrayList<String>();
	List<String> agentfirstname=new ArrayList<String>();
	List<String> agentlastname=new ArrayList<String>();
	List<String> contactstatus=new ArrayList<String>();
	List<String> agentstatus=new ArrayList<String>();
	List<String> agentexists=new ArrayList<String>();
	List agentNamesList=new ArrayList();
	/**
	 * Selected names in lower case, each followed by "$" after a leading "$", e.g. "$ann$bob$".
	 * Membership is tested with "$name$", so "ann" does not match inside "joann". A value of "$"
	 * alone means nothing is selected.
	 */
	String selectedAgents="$";
	/**
	 * Created by buffering() just before the network thread starts, and cancelled from the UI
	 * runnable when the reply arrives.
	 */
	private Dialog dialogcall;
	CricleProgressBarCustom progressbar1;
	/**
	 * Rows from helper.getagents(). Each array is read by index as id, first name, last name,
	 * status and contact status (indices 0 to 4).
	 */
	public ArrayList<String[]> adapterListTwo;
	int screenwidth,screenheight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_call_recipients);

		helper = new AppDatabaseHelper(this);    
		session=new SessionManager(getApplicationContext());
		helper=new AppDatabaseHelper(this);
		progressbar1=(CricleProgressBarCustom)findViewById(R.id.progressbar1);
		closelayout=(RelativeLayout)findViewById(R.id.closelayout);
		savelayout=(RelativeLayout)findViewById(R.id.savelayout);
		callrecipientslistview=(ListView)findViewById(R.id.callrecipientslistview);
		// The pixel sizes are kept for the footer and save-button sizing below, and for sizing
		// both dialogs to the full screen.
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenwidth = displaymetrics.widthPixels;
		screenheight = displaymetrics.heightPixels;

		// Hides the progress bar and enables the close button, the list and the save button.
		setenabled();

		LinearLayout footer=(LinearLayout)findViewById(R.id.footer);
		LayoutParams params=(LayoutParams)footer.getLayoutParams();
		// The footer is screen height / 12.5, e.g. 1920 px gives 153 px. The save button is
		// width/10 tall and (width/5)*2 wide, e.g. 1080 px gives 108 by 432, since integer
		// division happens before the doubling.
		params.height=(int) (screenheight/12.5);
		params=(LayoutParams)savelayout.getLayoutParams();
		params.height=screenwidth/10;
		params.width=(screenwidth/5)*2;



		closelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close goes forward to OptionName with a slide-right animation instead of
				// finishing this activity.
				Intent p=new Intent(SelectCallRecipients.this,OptionName.class);
				startActivity(p);
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
		// The lists are recreated here so that the rows built below are the only content when the
		// adapter is attached.
		agentid=new ArrayList<String>();
		agentfirstname=new ArrayList<String>();
		agentlastname=new ArrayList<String>();
		contactstatus=new ArrayList<String>();
		agentstatus=new ArrayList<String>();
		agentexists=new ArrayList<String>();
		adapterListTwo=new ArrayList<String[]>();


		// Each database agent is checked by its trimmed "first last" name, the same form the row
		// label shows. A match also appends that name to selectedAgents, so the initial selection
		// agrees with the initial ticks.
		if(helper.getagentscount()>0){
			adapterListTwo=helper.getagents();
			for(int i=0;i<adapterListTwo.size();i++){
				String[] imei=adapterListTwo.get(i);
				if(agetnexistsforoption(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"),session.GetGreetingType("tempoptiondtmf"),"agent",(imei[1]+" "+imei[2]).trim())){
					agentexists.add("true");
				}else{
					agentexists.add("false");
				}
				agentid.add(imei[0]);
				agentfirstname.add(imei[1]);
				agentlastname.add(imei[2]);
				// Ready and Enabled map to Online, Disabled to Offline and Busy to Busy. Any other
				// status adds nothing to agentstatus.
				if(imei[3].equalsIgnoreCase("Ready")||imei[3].equalsIgnoreCase("Enabled")){
					agentstatus.add("Online");
				}else if(imei[3].equalsIgnoreCase("Disabled")){
					agentstatus.add("Offline");
				}else if(imei[3].equalsIgnoreCase("Busy")){
					agentstatus.add("Busy");
				}
				contactstatus.add(imei[4]);
			}
		}
		// The session's own agent is always appended as the last row. Its whole name goes in the
		// first-name list, and its last name and contact status are empty strings.
		if(agetnexistsforoption(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"),session.GetGreetingType("tempoptiondtmf"),"agent",session.GetGreetingType("agentname").trim())){
			agentexists.add("true");
		}else{
			agentexists.add("false");
		}
		agentid.add(session.GetGreetingType("agentid"));
		agentfirstname.add(session.GetGreetingType("agentname"));
		agentlastname.add("");
		if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready")||session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled")){
			agentstatus.add("Online");
		}else	if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled")){
			agentstatus.add("Offline");
		}else	if(session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy")){
			agentstatus.add("Busy");
		}
		contactstatus.add("");
		final CustomAdapterCallRecipients adapter1;
		try {
			adapter1 = new CustomAdapterCallRecipients();
			callrecipientslistview.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The background swaps on press and release. Returning false leaves the event unconsumed,
		// so the click listener below still fires.
		savelayout.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));			}
				if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));			}
				return false;
			}
		});
		savelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outer "$" delimiters are stripped before sending, so "$ann$bob$" goes to the
				// server as "ann$bob". The stripping works on a copy, so this field keeps the
				// leading "$" that the toggle logic relies on.
				String toSend=selectedAgents;
				if(toSend.startsWith("$")){
					toSend=toSend.substring(1,toSend.length());
				}
				if(toSend.endsWith("$")){
					toSend=toSend.substring(0,toSend.length()-1);
				}
				final String agentsToSend=toSend;
				// Nothing selected means selectedAgents is "$", which strips to "" with length 0,
				// so the user gets the dialog instead of a request.
				if(agentsToSend.length()>1){
					// The blocking dialog is shown before the thread starts and is cancelled only
					// inside the UI runnable after a reply.
					buffering();
					Thread thread = new Thread() {

						@Override
						public void run() {
							try
							{	
								ServiceHandler sh = new ServiceHandler();
								// The query carries the profile key, the option's DTMF digit, the
								// URL-encoded option name and then the menu name. The parts are
								// taken from session keys set by the screens that lead here.
								String url="https://portal.example/Mobile_Android_Version9/AddAgents2Android?servicepwd="+session.GetGreetingType("profilekey")+"&dtmf="+session.GetGreetingType("tempoptiondtmf")+"&optionname="+URLEncoder.encode(session.GetGreetingType("tempoptionname"),"UTF-8")+"&menuname=";
								String menuname=session.GetGreetingType("selectedmenuname");
								// A menu whose session flag "<menu>openorclose" is "close" is
								// addressed as "<menu>closed". The same rule is used in
								// setagentstooption and agetnexistsforoption, so the request and
								// the local JSON name the same menu.
								if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
									menuname=menuname+"closed";
								}
								url=url+URLEncoder.encode(menuname,"UTF-8")+"&agentnames="+URLEncoder.encode(agentsToSend,"UTF-8");
								String result = sh.makeServiceCall(url);
								final String result2=result;
								// The dialog and activity calls must run on the UI thread, so the
								// reply is handed over through runOnUiThread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try
										{
											dialogcall.cancel();
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
										// A reply containing "true" always navigates after storing
										// any returned agents. Otherwise it navigates only when
										// the JSON has an "agents" key. A reply that is not valid
										// JSON just prints the stack trace and stays on this
										// screen.
										if(result2.contains("true")){
											try {
												JSONObject jo=new JSONObject(result2);
												if(jo.has("agents")){

													setagentstooption(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"),session.GetGreetingType("tempoptiondtmf"),"agent",jo,session.GetGreetingType("tempoptionname"));
												}
												session.setgreetingtype("comingfrom", "callrecipients");
												Intent intent =new Intent(SelectCallRecipients.this,OptionAgents2.class);
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}else{
											try {
												JSONObject jo=new JSONObject(result2);
												if(jo.has("agents")){
													setagentstooption(session.GetGreetingType("virtualreceptionistdata"),session.GetGreetingType("selectedmenuname"),session.GetGreetingType("tempoptiondtmf"),"agent",jo,session.GetGreetingType("tempoptionname"));
													session.setgreetingtype("comingfrom", "callrecipients");
													Intent intent =new Intent(SelectCallRecipients.this,OptionAgents2.class);
													startActivity(intent);
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					};
					thread.start();
				}else{
					// Shown when the stripped selection is empty.
					customdialog("you have not selected any users for the option "+caseFirst(session.GetGreetingType("tempoptionname"))+".");
				}
			}
		});

		callrecipientslistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int arg2, long arg3) {
				// The toggle key is the text shown in the row, lower-cased, so it matches the
				// names agetnexistsforoption added for the initial ticks.
				String name=((TextView)view.findViewById(R.id.agentname)).getText().toString();
				ImageView iconimage=(ImageView)view.findViewById(R.id.iconimage);
				Log.d("name ",name+" "+arg3);
				// E.g. "$ann$bob$" and a tap on "Bob": "$bob$" is found and replaced by "$",
				// leaving "$ann$". Tapping again appends "bob$", giving "$ann$bob$".
				if(selectedAgents.toLowerCase().contains("$"+name.toLowerCase()+"$")){
					iconimage.setImageResource(R.drawable.deselect);

					selectedAgents=selectedAgents.replace("$"+name.toLowerCase()+"$", "$");
				}else{
					selectedAgents=selectedAgents+name.toLowerCase()+"$";
					iconimage.setImageResource(R.drawable.select);
				}
			}
		});
	}
	void setenabled(){
		progressbar1.setVisibility(View.GONE);
		closelayout.setEnabled(true);
		callrecipientslistview.setEnabled(true);
		savelayout.setEnabled(true);
	}
	void setdisabled(){
		progressbar1.setVisibility(View.VISIBLE);
		closelayout.setEnabled(false);
		callrecipientslistview.setEnabled(false);
		savelayout.setEnabled(false);
	}

	/**
	 * Builds one row per entry of the parallel lists. getItem returns null and the item id is the
	 * position.
	 */
	class CustomAdapterCallRecipients extends BaseAdapter {

		/**
		 * Every position has its own view type, so any row the ListView hands back for reuse was
		 * built for that same position. That is why the binding inside row==null is enough.
		 */
		@Override
		public int getViewTypeCount() {

			return agentid.size();
		}

		@Override
		public int getItemViewType(int position) {

			return position;
		}

		@Override
		public int getCount() {

			return agentid.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos,View row, ViewGroup parent){
			final LayoutInflater mInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(row==null)
			{
				row = mInflater.inflate(R.layout.agentsrow, null,false);
				TextView agentname;
				ImageView iconimage;
				agentname=(TextView)row.findViewById(R.id.agentname);
				iconimage=(ImageView)row.findViewById(R.id.iconimage);

				// The session agent's row has an empty last name, so its label is the first name
				// alone. For database rows the two parts are joined with a space, as the option's
				// agents name them, and the result is trimmed.
				String str=(agentfirstname.get(pos)+" "+agentlastname.get(pos)).trim();
				// A label that is empty or the literal text "null" is left unset and gets no icon.
				if(!str.equalsIgnoreCase("")&&!str.equalsIgnoreCase("null")){
					try{
						agentname.setText(caseFirst(str.trim()));
						// The icon here reflects the state at screen creation. Later toggles
						// change the image directly in the item-click listener without touching
						// agentexists.
						if(agentexists.get(pos).equalsIgnoreCase("true")){
							iconimage.setImageResource(R.drawable.select);
						}else{
							iconimage.setImageResource(R.drawable.deselect);
						}
					}catch(Exception e){
						Log.e("Exception : ",e.toString());
					}
				}

			}
			return row;
		}
	}
	/**
	 * Parses the stored config, finds the first menu whose trimmed name matches (with the closed
	 * suffix), then the option with the given DTMF and type. It replaces that option's agents with
	 * those in jo, or adds a new option when none matches. The whole document is saved back to the
	 * session. An exception anywhere outside the inner catch skips the save. The method always
	 * returns "".
	 */
	public String setagentstooption(String res, String menuname, String tempoptiondtmf,
			final String optiontype, JSONObject jo, String tempoptionname)
	{
		JSONObject obj1 = null;
		JSONObject object=null;
		try {
			obj1 = new JSONObject(res);
			JSONArray jsonArray = obj1.getJSONArray("menus");
			// The caller passes the raw menu name, so the closed suffix is applied here in the
			// same way as in the save handler.
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
				menuname=menuname+"closed";
			}
			if (jsonArray.length() > 0)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					if(jsonArray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menuname))
					{
						object=jsonArray.getJSONObject(i);
						if(object.has("menuoptions")){
							// found stays true until an option matches. It still being true after
							// the loop is what causes a new option to be appended.
							boolean found=true;
							JSONArray submenuArray=object.getJSONArray("menuoptions");
							try {
								if (submenuArray.length() > 0)
								{
									for (int i1 = 0; i1 < submenuArray.length(); i1++)
									{
										JSONObject object1=submenuArray.getJSONObject(i1);


										if (object1.optString("optiondtmf").trim().equalsIgnoreCase(tempoptiondtmf)&&object1.optString("optiontype").trim().equalsIgnoreCase(optiontype))
										{
											found=false;
											// A matched option gets callqueue "0" and its agents
											// array rebuilt from scratch, so any agent missing
											// from the server reply is dropped.
											object1.put("callqueue", "0");
											if(object1.has("agents")){
												object1.remove("agents");
											}
											JSONArray array=new JSONArray();

											JSONArray agents=jo.getJSONArray("agents");

											if(agents.length()>0){

												// The count is stored as a number here, but as the
												// string "0" when the reply has no agents.
												object1.put("activeagents", agents.length());
												String emails="";
												for(int k=0;k<agents.length();k++){
													JSONObject agentobject=agents.getJSONObject(k);
													// Emails are joined with commas and skipped if the
													// joined text already contains them. E.g. a@x, b@x,
													// a@x gives "a@x,b@x".
													if(emails.length()>0){
														if(!emails.contains(agentobject.getString("agentemail"))){
															emails=emails+","+agentobject.getString("agentemail");
														}
													}else{
														emails=agentobject.getString("agentemail");

													}
													JSONObject agent=new JSONObject();
													agent.put("agentname", agentobject.getString("agentname"));
													agent.put("userfirstname", agentobject.getString("userfirstname"));
													agent.put("userlastname", agentobject.getString("userlastname"));
													agent.put("agenttype", agentobject.getString("agenttype"));
													agent.put("agentemail", agentobject.getString("agentemail"));
													agent.put("extension", agentobject.getString("extension"));
													array.put(agent);
												}
												// An existing optionreceipients value is kept, and
												// only a missing one is filled from the collected
												// emails.
												if(!object1.has("optionreceipients")){
													object1.put("optionreceipients",emails);
												}
											}else{
												object1.put("activeagents", "0");
												String emails="";
												if(!object1.has("optionreceipients")){
													object1.put("optionreceipients",emails);
												}
											}
											// The agents key is always rewritten, as an empty
											// array when the reply listed no agents.
											object1.put("agents", array);
										}
									}
									if(found){
										// A new option starts with empty id, prompt and
										// transcription, the caller's DTMF, type and option name,
										// and callqueue "0".
										JSONObject object1=new JSONObject();
										object1.put("menuoptionid", "");
										object1.put("optiondtmf", tempoptiondtmf);
										object1.put("optiontype", optiontype);
										object1.put("optionprompt", "");
										object1.put("optionmenuname", tempoptionname);
										object1.put("transcriptiontext", "");
										object1.put("callqueue", "0");
										JSONArray agents=jo.getJSONArray("agents");
										JSONArray subarray=new JSONArray();
										String emails="";
										if(agents.length()>0){
											object1.put("activeagents", agents.length());
											for(int k=0;k<agents.length();k++){
												JSONObject agentobject=agents.getJSONObject(k);
												if(emails.length()>0){
													if(!emails.contains(agentobject.getString("agentemail"))){
														emails=emails+","+agentobject.getString("agentemail");
													}
												}else{
													emails=agentobject.getString("agentemail");

												}
												JSONObject agent=new JSONObject();
												agent.put("agentname", agentobject.getString("agentname"));
												agent.put("userfirstname", agentobject.getString("userfirstname"));
												agent.put("userlastname", agentobject.getString("userlastname"));
												agent.put("agenttype", agentobject.getString("agenttype"));
												agent.put("agentemail", agentobject.getString("agentemail"));
												agent.put("extension", agentobject.getString("extension"));
												subarray.put(agent);
											}
										}else{
											object1.put("activeagents", "0");
										}
										object1.put("agents", subarray);
										if(!object1.has("optionreceipients")){
											object1.put("optionreceipients",emails);
										}
										submenuArray.put(object1);
									}

								}else{
									// An empty menuoptions array is replaced by a new array
									// holding just the new option.
									JSONArray array=new JSONArray();
									JSONObject object1=new JSONObject();
									object1.put("menuoptionid", "");
									object1.put("optiondtmf", tempoptiondtmf);
									object1.put("optiontype", optiontype);
									object1.put("optionprompt", "");
									object1.put("optionmenuname", tempoptionname);
									object1.put("transcriptiontext", "");
									object1.put("callqueue", "0");

									JSONArray agents=jo.getJSONArray("agents");
									String emails="";
									JSONArray subarray=new JSONArray();
									if(agents.length()>0){
										object1.put("activeagents", agents.length());
										for(int k=0;k<agents.length();k++){
											JSONObject agentobject=agents.getJSONObject(k);
											if(emails.length()>0){
												if(!emails.contains(agentobject.getString("agentemail"))){
													emails=emails+","+agentobject.getString("agentemail");
												}
											}else{
												emails=agentobject.getString("agentemail");

											}
											JSONObject agent=new JSONObject();
											agent.put("agentname", agentobject.getString("agentname"));
											agent.put("userfirstname", agentobject.getString("userfirstname"));
											agent.put("userlastname", agentobject.getString("userlastname"));
											agent.put("agenttype", agentobject.getString("agenttype"));
											agent.put("agentemail", agentobject.getString("agentemail"));
											agent.put("extension", agentobject.getString("extension"));
											subarray.put(agent);
										}
									}else{
										object1.put("activeagents", "0");
									}
									object1.put("agents", subarray);
									if(!object1.has("optionreceipients")){
										object1.put("optionreceipients",emails);
									}
									array.put(object1);


									object.put("menuoptions", array);
								}
							} catch (JSONException e) {
								// malformed options: replace them with a single new option
								String emails="";
								if(object.has("menuoptions")){
									object.remove("menuoptions");
								}
								JSONArray array=new JSONArray();
								JSONObject object1=new JSONObject();
								object1.put("menuoptionid", "");
								object1.put("optiondtmf", tempoptiondtmf);
								object1.put("optiontype", optiontype);
								object1.put("optionprompt", "");
								object1.put("optionmenuname", tempoptionname);
								object1.put("transcriptiontext", "");
								object1.put("callqueue", "0");
								JSONArray subarray=new JSONArray();
								// getJSONArray throws if jo lacks "agents". The save handler only
								// calls this method after checking jo.has("agents").
								JSONArray agents=jo.getJSONArray("agents");
								if(agents.length()>0){
									object1.put("activeagents", agents.length());
									for(int k=0;k<agents.length();k++){
										JSONObject agentobject=agents.getJSONObject(k);
										if(emails.length()>0){
											if(!emails.contains(agentobject.getString("agentemail"))){
												emails=emails+","+agentobject.getString("agentemail");
											}
										}else{
											emails=agentobject.getString("agentemail");

										}
										JSONObject agent=new JSONObject();
										agent.put("agentname", agentobject.getString("agentname"));
										agent.put("userfirstname", agentobject.getString("userfirstname"));
										agent.put("userlastname", agentobject.getString("userlastname"));
										agent.put("agenttype", agentobject.getString("agenttype"));
										agent.put("agentemail", agentobject.getString("agentemail"));
										agent.put("extension", agentobject.getString("extension"));
										subarray.put(agent);
									}
								}else{
									object1.put("activeagents", "0");
								}
								object1.put("agents", subarray);
								if(!object1.has("optionreceipients")){
									object1.put("optionreceipients",emails);
								}
								array.put(object1);
								object.put("menuoptions", array);
								e.printStackTrace();
							}

						}else{
							// A menu with no menuoptions key gets one containing only the new
							// option.
							JSONArray array=new JSONArray();
							JSONObject object1=new JSONObject();
							object1.put("menuoptionid", "");
							object1.put("optiondtmf", tempoptiondtmf);
							object1.put("optiontype", optiontype);
							object1.put("optionprompt", "");
							object1.put("optionmenuname", tempoptionname);
							object1.put("transcriptiontext", "");
							object1.put("callqueue", "0");

							JSONArray agents=jo.getJSONArray("agents");
							String emails="";
							JSONArray subarray=new JSONArray();
							if(agents.length()>0){
								object1.put("activeagents", agents.length());
								for(int k=0;k<agents.length();k++){
									JSONObject agentobject=agents.getJSONObject(k);
									if(emails.length()>0){
										if(!emails.contains(agentobject.getString("agentemail"))){
											emails=emails+","+agentobject.getString("agentemail");
										}
									}else{
										emails=agentobject.getString("agentemail");

									}
									JSONObject agent=new JSONObject();
									agent.put("agentname", agentobject.getString("agentname"));
									agent.put("userfirstname", agentobject.getString("userfirstname"));
									agent.put("userlastname", agentobject.getString("userlastname"));
									agent.put("agenttype", agentobject.getString("agenttype"));
									agent.put("agentemail", agentobject.getString("agentemail"));
									agent.put("extension", agentobject.getString("extension"));
									subarray.put(agent);
								}
							}else{
								object1.put("activeagents", "0");
							}
							object1.put("agents", subarray);
							if(!object1.has("optionreceipients")){
								object1.put("optionreceipients",emails);
							}
							array.put(object1);



							object.put("menuoptions", array);

						}
						// Only the first menu with a matching name is updated.
						break;
					}
				}
			}
			// The whole modified document replaces the session copy, which agetnexistsforoption
			// and later screens read.
			session.setgreetingtype("virtualreceptionistdata", obj1.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Looks up the option the same way as setagentstooption and returns true when one of its
	 * agents has an agentname equal to the given name, ignoring case. On a match it also appends
	 * the lower-cased name to selectedAgents. It returns false when no menu or option matches, and
	 * when the stored text fails to parse.
	 */
	public boolean agetnexistsforoption(String res, String menuname, String tempoptiondtmf,
			final String optiontype,String agentname)
	{
		JSONObject object1 = null;
		try {
			JSONObject obj1 = new JSONObject(res);
			JSONArray jsonArray = obj1.getJSONArray("menus");
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
				menuname=menuname+"closed";
			}
			if (jsonArray.length() > 0)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					if(jsonArray.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(menuname))
					{
						object1=jsonArray.getJSONObject(i);

						// A matching menu without menuoptions makes getJSONArray throw, which ends
						// in the catch and returns false.
						JSONArray submenuArray=object1.getJSONArray("menuoptions");
						boolean b=false;
						if(submenuArray.length()>0){
							for(int k=0;k<submenuArray.length();k++){
								object1=submenuArray.getJSONObject(k);
								if(object1.getString("optiondtmf").trim().equalsIgnoreCase(tempoptiondtmf)&&object1.getString("optiontype").trim().equalsIgnoreCase(optiontype)){
									if(object1.has("agents")){
										JSONArray arr=object1.getJSONArray("agents");
										if(arr.length()>0){
											for(int p=0;p<arr.length();p++){
												JSONObject obj=arr.getJSONObject(p);
												if(obj.getString("agentname").equalsIgnoreCase(agentname)){
													b=true;
													// This side effect is what preselects
													// already-assigned agents, so each call in onCreate
													// adds at most one name.
													selectedAgents=selectedAgents+agentname.toLowerCase()+"$";
													break;
												}
											}
										}

									}
									// Only the first option with matching DTMF and type is
									// checked.
									break;
								}
							}
						}
						// The result comes from the first menu whose name matches, and later menus
						// are not examined.
						return b;
					}
				}
				return false;
			}else{
				return false;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public void onBackPressed(){
		// The session key "SelectCallfrom" decides the back target: NewUser, OptionAgents, or
		// OptionName by default. The NewUser path also resets "comingfromimport".
		if(session.GetGreetingType("SelectCallfrom").equalsIgnoreCase("newuser")){
			session.setgreetingtype("comingfromimport", "false");
			startActivity(new Intent(SelectCallRecipients.this,NewUser.class));
		}else if(session.GetGreetingType("SelectCallfrom").equalsIgnoreCase("optionagents")){
			startActivity(new Intent(SelectCallRecipients.this,OptionAgents.class));
		}else{
			startActivity(new Intent(SelectCallRecipients.this,OptionName.class));
		}
	}
	/**
	 * Shows msg in a full-screen dialog that closes when its OK area is tapped.
	 */
	public void customdialog(String msg){

		Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");
		Typeface.createFromAsset(getAssets(), "HelveticaNeue Medium.ttf");
		final Dialog dialog=new Dialog(SelectCallRecipients.this, R.style.ransparent);
		dialog.setContentView(R.layout.customwhiteralert);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		RelativeLayout popoklayout=(RelativeLayout)dialog.findViewById(R.id.popoklayout);
		TextView popuptext=(TextView)dialog.findViewById(R.id.popuptext);
		popuptext.setText(msg);
		dialog.show();
		popoklayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Full-screen waiting dialog. The key listener consumes every key, including Back, so only
	 * dialogcall.cancel() closes it.
	 */
	public void buffering(){
		dialogcall=new Dialog(SelectCallRecipients.this, R.style.ransparent);
		dialogcall.setContentView(R.layout.buffering);
		dialogcall.getWindow().setLayout(screenwidth, screenheight);
		dialogcall.show();
		dialogcall.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}
	/**
	 * Returns its argument unchanged, so row labels and messages show names exactly as stored.
	 */
	public static String caseFirst(String arg){
		return arg;
	}


}
