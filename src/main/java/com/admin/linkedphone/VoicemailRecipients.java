/*
 * Lets the user choose which agents receive voicemail for one receptionist menu option, kept as a
 * comma separated e-mail list. onCreate reads the current list from the session JSON under
 * "virtualreceptionistdata" through loadingvoicemails. It then builds rows from the session's own
 * agent plus the local database agents, and each tap toggles one e-mail with hasEntry and
 * removeEntry. Saving runs LoadAlbums, which sends the list to a web service; on a reply
 * containing "true" it writes the list back into the session JSON with loadingvoicemailoption and
 * leaves through onBackPressed. The menu name gains a "closed" suffix when the session marks that
 * menu closed, in each of the three places that look it up.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicemailRecipients extends Activity {
	
	SessionManager session;
	int screenwidth, screenheight;
	ListView voicemailrecipientslistview;
	AppDatabaseHelper helper;
	List<String> agentid = new ArrayList<String>();
	/**
	 * agentfirstname, agentlastname and agentsemail are read at the same row position by the
	 * adapter, and agentsemail's size sets the row count.
	 */
	List<String> agentfirstname = new ArrayList<String>();
	List<String> agentlastname = new ArrayList<String>();
	List<String> agentstatus = new ArrayList<String>();
	List<String> agentsemail = new ArrayList<String>();
	/**
	 * Rows from helper.getagents(), each read as id, first name, last name, status text and a
	 * fifth column.
	 */
	public ArrayList<String[]> adapterListTwo ; 
	/**
	 * Current recipients as comma separated e-mails: loaded in onCreate, edited by taps, sent on
	 * save and written back to the session JSON after success.
	 */
	String selectedoptionreceptionis = "";
	LoadAlbums loadalbums;
	String selectedAgents = "$";
	/**
	 * First line of the server reply, set by doInBackground and tested by onPostExecute.
	 */
	String result = "";
	private ProgressDialog pDialog;
	RelativeLayout savelayout,closelayout;
	
	
	/**
	 * super is not called, so the screen is left only by starting the screen named by
	 * "comingfrom_optionagents"; for any other value only the slide transition runs.
	 */
	@Override
	public void onBackPressed() {
		if(session.GetGreetingType("comingfrom_optionagents").equalsIgnoreCase("agents")){
			Intent intent = new Intent(VoicemailRecipients.this, OptionAgents2.class);
			startActivity(intent);
		}else if(session.GetGreetingType("comingfrom_optionagents").equalsIgnoreCase("voicemail")){
			Intent intent = new Intent(VoicemailRecipients.this, OptionVoicemail.class);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voicemail_recipients);
		session = new SessionManager(getApplicationContext());
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		screenwidth = displayMetrics.widthPixels;
		screenheight = displayMetrics.heightPixels;
		helper= new AppDatabaseHelper(this);
		voicemailrecipientslistview = (ListView)findViewById(R.id.voicemailrecipientslistview);
		savelayout = (RelativeLayout)findViewById(R.id.savelayout);
		closelayout = (RelativeLayout)findViewById(R.id.closelayout);
		
		// The status bar colour is applied on every release from API 21 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
		}
		}
		
		LinearLayout footerlayout = (LinearLayout)findViewById(R.id.footer);
		// The footer is a 12.5th of the screen height; for example, 2000 px gives 160.
		footerlayout.getLayoutParams().height = (int)(screenheight/12.5);
		
		
		// The save button is a tenth of the width high and two fifths wide. Integer division runs
		// first, so 1080 px gives 108 high and 1080/5*2 = 432 wide.
		savelayout.getLayoutParams().height = screenwidth/10;
		savelayout.getLayoutParams().width = screenwidth/5*2;
		
		// Loaded before the list is built, so the first rows already draw their selection icons.
		selectedoptionreceptionis = loadingvoicemails();
		
		voicemailrecipientslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = ((TextView)view.findViewById(R.id.agentname)).getText().toString();
				ImageView statusicon = (ImageView)view.findViewById(R.id.statusicon);
				 Log.d("name ",name+" "+id);
				 
				 // Edge commas are trimmed before the toggle, so a leading comma left by an
				 // earlier add or remove does not carry over.
				 if(selectedoptionreceptionis !=null){
					 if(selectedoptionreceptionis.startsWith(",")){
						 	selectedoptionreceptionis = selectedoptionreceptionis.substring(1,selectedoptionreceptionis.length()).trim();
					 }
					 if(selectedoptionreceptionis.endsWith(",")){
						 selectedoptionreceptionis = selectedoptionreceptionis.substring(0,selectedoptionreceptionis.length()-1).trim();
					 }
					 	// tapping an agent toggles its e-mail in the comma separated recipient list
					 	if(hasEntry(selectedoptionreceptionis, agentsemail.get(position))){
					 		// removeEntry keeps separators. For example, removing "a" from "a,b"
					 		// gives ",b", which the next lines trim to "b".
					 		selectedoptionreceptionis = removeEntry(selectedoptionreceptionis, agentsemail.get(position));
					 		if(selectedoptionreceptionis.startsWith(",")){
							 	selectedoptionreceptionis = selectedoptionreceptionis.substring(1,selectedoptionreceptionis.length()).trim();
						 }
						 if(selectedoptionreceptionis.endsWith(",")){
							 selectedoptionreceptionis = selectedoptionreceptionis.substring(0,selectedoptionreceptionis.length()-1).trim();
						 }
						
						}
						else{
							// When the list is empty this yields ",x"; the leading comma is
							// trimmed at the next tap or in doInBackground.
							selectedoptionreceptionis = selectedoptionreceptionis + ","+agentsemail.get(position);
						}
					 try{
							// A fresh adapter drops recycled rows. getView fills a row only when
							// convertView is null, so this makes every icon redraw from the
							// updated list.
							CustomAdapterVoicemailRecipients mCustomAdapter = new CustomAdapterVoicemailRecipients();
							voicemailrecipientslistview.setAdapter(mCustomAdapter);
							mCustomAdapter.notifyDataSetChanged();
						}
						catch(Exception e){
							e.printStackTrace();
						}
				 }
			}
		});

		// These lists replace the ones created at declaration, so a rerun of onCreate starts
		// empty. Row 0 is always the signed-in agent taken from the session.
		agentfirstname = new ArrayList<String>();
		agentlastname = new ArrayList<String>();
		agentid = new ArrayList<String>();
		agentsemail = new ArrayList<String>();
		agentsemail = new ArrayList<String>();

		agentfirstname.add(session.GetGreetingType("agentname"));
		agentlastname.add("");
		agentsemail.add(session.GetGreetingType("agentemail"));

		// Database agents are appended after row 0 only when the helper reports at least one.
		if (helper.getagentscount() > 0) {
			adapterListTwo = new ArrayList<String[]>();
			adapterListTwo = helper.getagents();
			for (int k = 0; k < adapterListTwo.size(); k++) {
				String[] array = adapterListTwo.get(k);
				{
					agentid.add(array[0]);
					agentfirstname.add(array[1]);
					agentlastname.add(array[2]);
					// "Ready" or "Enabled" becomes "Online", "Disabled" becomes "Offline" and
					// "Busy" stays "Busy"; any other status adds nothing here.
					if (array[3].equalsIgnoreCase("Ready")
							|| array[3].equalsIgnoreCase("Enabled"))
						agentstatus.add("Online");
					else if (array[3].equalsIgnoreCase("Disabled"))
						agentstatus.add("Offline");
					else if (array[3].equalsIgnoreCase("Busy"))
						agentstatus.add("Busy");
					agentstatus.add(array[4]);
					// The e-mail is looked up separately in the database by the agent's id.
					agentsemail.add(helper.getagentemail(array[0]));
				}
			}
		}
		
		try{
			CustomAdapterVoicemailRecipients mCustomAdapter = new CustomAdapterVoicemailRecipients();
			voicemailrecipientslistview.setAdapter(mCustomAdapter);
			mCustomAdapter.notifyDataSetChanged();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Swaps the button background on press and release. Returning false lets the click
		// listener still receive the tap.
		savelayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
				}
				return false;
			}
		});
		
		savelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new task is created for each save, because an AsyncTask instance can be
				// executed only once.
				loadalbums = new LoadAlbums();
				loadalbums.execute();
			}
		});
		
		closelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		
		
	}
	
	/**
	 * Finds every menu whose trimmed name equals menuname, ignoring case. In each such menu, every
	 * option whose trimmed optiondtmf matches optionname gets optionreceipients set to
	 * selectedoptionreceptionis, and the whole JSON is then stored back in the session. Any
	 * exception skips the store, and the method always returns an empty string.
	 */
	public String loadingvoicemailoption(String jsondata,String menuname,String optionname){
		try{
			JSONObject job = new JSONObject(jsondata);
			
			JSONArray jsarray = job.getJSONArray("menus");
			JSONObject jobj = new JSONObject();
			int i=0;
			if(jsarray.length()>0){
				{
					int k=0;
					for(k=0;k<jsarray.length();k++)
					{
						jobj = jsarray.getJSONObject(k);
						String menunamelocal = jobj.getString("menuname");
						
						if(menunamelocal.trim().equalsIgnoreCase(menuname))
						{
							JSONArray options = jobj.getJSONArray("menuoptions");
							
							if(options.length()>0)
							for(i=0;i<options.length();i++)
							{
								JSONObject option = options.getJSONObject(i);
								String dtmf = option.getString("optiondtmf");
								
								if(dtmf.trim().equalsIgnoreCase(optionname))
								{
									if(option.has("optionreceipients")){
										option.remove("optionreceipients");
										option.put("optionreceipients", selectedoptionreceptionis);
									}
									else
										option.put("optionreceipients", selectedoptionreceptionis);
								}
								
							}
						}
					}
					
				}
			}
			session.setgreetingtype("virtualreceptionistdata", job.toString());
			session.GetGreetingType("virtualreceptionistdata");
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return "";
	}
	/**
	 * Returns the recipients stored for the current menu and option DTMF, defaulting to the
	 * session's "agentemail". It stops at the first menu whose name matches and returns even when
	 * no option matched there. A parse failure also falls back to the default.
	 */
	public String loadingvoicemails(){
		
		String jsondata = session.GetGreetingType("virtualreceptionistdata");
		String dtmf = session.GetGreetingType("tempoptiondtmf");
		String menuname = session.GetGreetingType("selectedmenuname");
			String recepients = session.GetGreetingType("agentemail");
			 try{
				 	JSONObject job = new JSONObject(jsondata);
					
					JSONArray jsarray = job.getJSONArray("menus");
					JSONObject jobj = new JSONObject();
					int i=0;
					// For example, a menu "Main" marked "close" is looked up as "Mainclosed".
					if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close"))
					{
						menuname = menuname+"closed";
					}
					if(jsarray.length()>0){
						{
							int k=0;
							for(k=0;k<jsarray.length();k++)
							{
								jobj = jsarray.getJSONObject(k);
								String menunamelocal = jobj.getString("menuname");
								
								if(menunamelocal.trim().equalsIgnoreCase(menuname))
								{
									JSONArray options = jobj.getJSONArray("menuoptions");
									
									if(options.length()>0)
									for(i=0;i<options.length();i++)
									{
										JSONObject option = options.getJSONObject(i);
										String dtmflocal = option.getString("optiondtmf");
										
										if(dtmflocal.trim().toLowerCase().equalsIgnoreCase(dtmf.toLowerCase()))
										{
											if(option.has("optionreceipients")){
												
												// An option without optionreceipients keeps the
												// "agentemail" default.
												recepients=option.getString("optionreceipients");
											}
												
										
										return recepients;
									}
								}
									return recepients;
							}
							}
						
							}
					
					
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			return recepients;
			
		}
		
	
	/**
	 * Shows str in a dialog sized to the full screen; the OK area cancels it.
	 */
	public void customdialog(String str){
		final Dialog dialog = new Dialog(VoicemailRecipients.this, R.style.ransparent);
		dialog.setContentView(R.layout.customwhiteralert);
		dialog.getWindow().setLayout(screenwidth, screenheight);
		RelativeLayout oklayout = (RelativeLayout) dialog
				.findViewById(R.id.popoklayout);
		TextView text = (TextView)dialog.findViewById(R.id.popuptext);
		text.setText(str);
		dialog.show();
		oklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
	}
	
	/**
	 * Each position is its own view type, so a recycled view is offered back only for the same
	 * row. getItem and getItemId carry no data; the click listener works from the position.
	 */
	class CustomAdapterVoicemailRecipients extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return agentsemail.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return agentsemail.size();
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

			// A row is filled only when first inflated. A reused view keeps its old icon, which is
			// why taps install a new adapter.
			LayoutInflater mInflater = (LayoutInflater) 
					getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.callrecipientsrow, null, false);

				TextView agentname = (TextView) convertView
						.findViewById(R.id.agentname);
				
						TextView agentemailtv = (TextView) convertView
								.findViewById(R.id.agentemail);
						ImageView statusicon = (ImageView) convertView
								.findViewById(R.id.statusicon);
					 
					 	agentemailtv.setVisibility(View.VISIBLE);
					
						 
						String name = agentfirstname.get(position) + " "
								+ agentlastname.get(position);
						if (name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")) {
						} else {
		
							try {
								agentname.setText(caseFirst(name));
								agentemailtv.setText(agentsemail.get(position));
								
								// The icon shows select when the row's e-mail is an exact,
								// case-sensitive entry of the current list, and deselect
								// otherwise.
								if(hasEntry(selectedoptionreceptionis, agentsemail.get(position))){
									
									statusicon.setBackgroundResource(R.drawable.select);
								}
								else
									statusicon.setBackgroundResource(R.drawable.deselect);
									
							} catch (Exception e) {
								Log.e("Exception : " , e.toString());
							}
							
						}
					}
				return convertView;
			}

	}
	
	/**
	 * Returns name unchanged.
	 */
	public static String caseFirst(String name){
		return name;
	}

	/**
	 * String.valueOf turns null into "null", and URL form encoding in UTF-8 turns spaces into '+'.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * A limit of -1 keeps trailing empty entries. Each entry is trimmed and compared exactly, so
	 * "a@x, b@x" contains "b@x". An empty list splits to one empty entry.
	 */
	private static boolean hasEntry(String list, String email) {
		for (String entry : list.split(",", -1)) {
			if (entry.trim().equals(email)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every entry equal to email after trimming, including duplicates. The commas stay, so
	 * removing "a" from "a,b" gives ",b", and kept entries keep their original spacing.
	 */
	private static String removeEntry(String list, String email) {
		String[] entries = list.split(",", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < entries.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			if (!entries[i].trim().equals(email)) {
				sb.append(entries[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Cancels a pending save with interruption so it does not finish after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadalbums!=null)
			loadalbums.cancel(true);
	}
	/**
	 * Sends the recipient list on a background thread. It shares selectedoptionreceptionis and
	 * result with the activity and returns nothing of its own.
	 */
	class LoadAlbums extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VoicemailRecipients.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDialog.setMessage("Loading ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Sends the selected voicemail recipients to the server
		 * */
		protected String doInBackground(String... args) {
			try{
				// Edge commas are trimmed before sending, for example ",a,b," becomes "a,b".
				if(selectedoptionreceptionis.startsWith(",")){
					 
					selectedoptionreceptionis = selectedoptionreceptionis.substring(1,selectedoptionreceptionis.length()).trim();
				}
				if(selectedoptionreceptionis.endsWith(",")){
					selectedoptionreceptionis = selectedoptionreceptionis.substring(0,selectedoptionreceptionis.length()-1).trim();
				}
			
			
			
			String temp = session.GetGreetingType("selectedmenuname");
			
			if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close"))
			{
				temp = session.GetGreetingType("selectedmenuname")+"closed";
				
			}
			URL url = null;
			try {
				// Each query value passes through encodeParam, so commas and spaces in the list
				// are sent encoded.
				url = new URL("https://service.example/Mobile_Android_Version9/UpdateVoicemailRecipients?servicepwd="
						+ encodeParam(session.GetGreetingType("profilekey"))
						+"&optionname="
						+encodeParam(session.GetGreetingType("tempoptionname"))
						+ "&menuname="
						+ encodeParam(temp)
						+ "&optionrecepients="
						+ encodeParam(selectedoptionreceptionis) + "&companyname="+encodeParam(session.getcompanyname()));
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			URLConnection conn = null;
			try {
				conn = url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				// Only the first reply line is kept. Any failure in this block is printed and
				// leaves result unchanged, so onPostExecute decides from its earlier value, which
				// starts empty.
				result = br.readLine().toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}catch(Exception e){
				
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
						// Success is any reply containing "true". The list is saved into the
						// session JSON before leaving, so the previous screen sees it; otherwise
						// an error dialog stays on this screen.
						if (result.contains("true")) {
							String temp = session.GetGreetingType("selectedmenuname");
							
							if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close"))
							{
								temp = session.GetGreetingType("selectedmenuname")+"closed";
								
							}
							loadingvoicemailoption(session.GetGreetingType("virtualreceptionistdata"), temp, session.GetGreetingType("tempoptiondtmf"));
																
							
							onBackPressed();
						} else {
							customdialog("Operation failed.  Unable to reach database.  Please try again later or contact support.");
						}

				}

			});

		} 
	}
}
