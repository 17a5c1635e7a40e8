/*
 * Lets the user review the options of the selected call menu, delete them, add another one and
 * finish the menu. Menu data lives as one JSON string under the session key
 * "virtualreceptionistdata". getalloptions reads the selected menu's options into two parallel
 * lists that the list adapter renders, while deleteoption, setagentstooption and setvoicemailtts
 * edit that same JSON and write it back. Next either turns the options into a spoken greeting and
 * uploads it (settts), or, when there are no options, registers a single "N" option routed to all
 * stored agents (createnoinput). Network calls run off the UI thread behind the blocking dialog
 * from buffering, and results return to the UI thread through runOnUiThread or onPostExecute
 * before the next screen opens.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionsWizard extends Activity {
	RelativeLayout nextlayout, addanothermenuoptionlayout;
	TextView next_tv, pagetitle, addanothermenuoption;
	ListView optionwizardlistview;
	Deleteoption deleteoption;
	/**
	 * Filled from the agents table only when Next is pressed with no real options; the second and
	 * third entries of each row are joined into one agent name.
	 */
	public ArrayList<String[]> adapterListTwo;
	SessionManager session;
	Dialog dialog3;
	int screenwidth, screenheight;
	AppDatabaseHelper helper;
	/**
	 * Shared between methods and threads: the delete task's background step writes optionsresult
	 * and its onPostExecute reads it; a row's delete click sets selectedoptionname and
	 * selecteddtmf just before that task starts; the greeting thread writes serviceresult and
	 * filename and its UI callback reads them; selectedAgents is the "$"-joined name list that
	 * createnoinput sends.
	 */
	String optionsresult = "", selectedAgents = "", selectedoptionname = "", selecteddtmf = "", serviceresult = "", filename = "";
	/**
	 * Parallel lists rebuilt by getalloptions: index i of optionname and index i of optiondtmf
	 * describe the same row, and index 0 is always the "welcomegreeting" entry with key "G", so a
	 * menu with no options still has one row.
	 */
	List optionname, optiondtmf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options_wizard);

		helper = new AppDatabaseHelper(this);
		DisplayMetrics displaymetrics = null;
		displaymetrics = this.getResources().getDisplayMetrics();
		// Screen size in pixels sets the button and footer sizes below and the full-screen size of
		// the buffering dialog.
		screenwidth = displaymetrics.widthPixels;
		screenheight = displaymetrics.heightPixels;

		addanothermenuoption = findViewById(R.id.addanothermenuoption);
		next_tv = findViewById(R.id.next);

		// selectedAgents starts from the stored "agentname" value; Next appends agents from the
		// database to it.
		session = new SessionManager(getApplicationContext());
		selectedAgents = session.GetGreetingType("agentname");
		pagetitle = findViewById(R.id.pagetitle);
		nextlayout = findViewById(R.id.nextlayout);
		addanothermenuoptionlayout = findViewById(R.id.addanothermenuoptionlayout);
		optionwizardlistview = findViewById(R.id.optionwizardlistview);
		// Clears any option type left over from an earlier pass through the wizard.
		session.setgreetingtype("tempoptiontype", "");
		next_tv.setTextSize(14);
		addanothermenuoption.setTextSize(14);

		RelativeLayout footer_rl = findViewById(R.id.footer);
		// Sizes scale with the screen. On 1080 by 1920 pixels the footer is 1920 / 12.5 = 153.6,
		// truncated to 153. Each button is 1080 / 10 = 108 high, an integer division, so 1085
		// would also give 108, and 1080 / 2.35 ≈ 459.6, truncated to 459, wide.
		footer_rl.getLayoutParams().height = (int) (double) (screenheight / 12.5);
		nextlayout.getLayoutParams().height = (int) (double) (screenwidth / 10);
		nextlayout.getLayoutParams().width = (int) (double) (screenwidth / 2.35);
		addanothermenuoptionlayout.getLayoutParams().height = (int) (double) (screenwidth / 10);
		addanothermenuoptionlayout.getLayoutParams().width = (int) (double) (screenwidth / 2.35);
		// Menu names may be bare digit strings, so the title goes through numberformat, which
		// returns other names unchanged.
		pagetitle.setText(numberformat(session.GetGreetingType("selectedmenuname")));
		// The adapter reads optionname and optiondtmf directly, so they must be filled before it
		// is set.
		if (getalloptions()) {
			CustomAdapterOptionWizards cus = new CustomAdapterOptionWizards();
			optionwizardlistview.setAdapter(cus);
		} else {
			optionwizardlistview.setVisibility(View.INVISIBLE);

		}

		nextlayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Shows the pressed background on ACTION_DOWN and restores the normal one on any
				// other event, whether move, up or cancel. Returning false leaves the event
				// unconsumed, so the click listener below still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					nextlayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
				} else {
					nextlayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
				}

				return false;
			}
		});

		nextlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Re-reads the options from the session first, because a delete may have changed
				// them. A size above 1 means at least one real option besides the welcome entry at
				// index 0; in that case the greeting text is built and uploaded.
				if (getalloptions() == true && optionname.size() > 1) {
					if (session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {
						session.setgreetingtype("tempoptiontype", "");
					}
					settts(createtts());
				} else {
			    	// With no real options, every stored agent is gathered and the menu gets a
			    	// single option with key "N" and name "none", routed to them.
			    	adapterListTwo  = new ArrayList<String[]>();
			    	
			    	// check if we have agents record
			    	int row_number = helper.getagentscount();
			    	if(row_number > 0){
			    		adapterListTwo = helper.getagents();
			    		 for(int i= 0; i < adapterListTwo.size(); i++) {
			    			 String[] agents_array = adapterListTwo.get(i);
			    			 // The two entries are joined with no separator, and the result is
			    			 // appended with a leading "$". Starting from an empty list, rows
			    			 // holding "Ann"/"Lee" and "Bo"/"Yu" give "$AnnLee$BoYu".
			    			 String agent_name = agents_array[1]+""+agents_array[2];
			    			 selectedAgents = selectedAgents +"$"+agent_name.trim();
			    		 }
			    	}
			    	
			    	createnoinput();
				}
			}
		});

		addanothermenuoptionlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Marks that option setup was entered from this wizard rather than from menu
				// configuration, then opens OptionNumber without finishing this screen.
				session.setgreetingtype("optionswizard", "true");
				session.setgreetingtype("configurecallmenu", "false");
				session.setgreetingtype("tempoptiontype", "");
				Intent intent = new Intent(OptionsWizard.this, OptionNumber.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Rebuilds the row lists from the menu whose trimmed "menuname" equals the selected name,
	 * ignoring case. When the session value under the menu name plus "openorclose" is "close", the
	 * closed variant is looked up instead, so "Main" becomes "Mainclosed". Options follow the
	 * welcome entry in stored order. A missing menu, missing "menuoptions" or a parse error leaves
	 * only the welcome entry, and true is returned on each of these paths.
	 */
	public boolean getalloptions() {
		optionname = new ArrayList();
		optiondtmf = new ArrayList();
		optionname.add("welcomegreeting");
		optiondtmf.add("G");
		boolean res = true;
		String selectmenuname = session.GetGreetingType("selectedmenuname");
		if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose")
				.equalsIgnoreCase("close")) {
			selectmenuname = selectmenuname + "closed";
		}
		try {
			JSONObject jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray jsonarray = jsonobject.getJSONArray("menus");
			if (jsonarray.length() > 0) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject result = jsonarray.getJSONObject(i);
					String selectmenuname1 = result.getString("menuname").trim();
					if (selectmenuname1.equalsIgnoreCase(selectmenuname)) {
						result = jsonarray.getJSONObject(i);
						if (result.has("menuoptions")) {
							JSONArray jsonarray2 = result.getJSONArray("menuoptions");
							if (jsonarray2.length() > 0) {
								for (int b = 0; b < jsonarray2.length(); b++) {
									JSONObject result2 = jsonarray2.getJSONObject(b);
									// getString throws when an option lacks either key, which ends
									// the loop; the options read up to that point stay in the
									// lists.
									optionname.add(result2.getString("optionmenuname"));
									optiondtmf.add(result2.getString("optiondtmf"));
								}
								res = true;
								return res;
							} else {
								res = true;
								return res;
							}
						} else {
							res = true;
							return res;
						}
					}
				}
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * Removes from the selected menu (its closed variant when closed) the first option whose
	 * trimmed "optionmenuname" equals the given name, ignoring case, then writes the whole JSON
	 * back to the session. If nothing matches, the data is saved unchanged. If it cannot be
	 * parsed, nothing is saved.
	 */
	void deleteoption(String optionname) {
		JSONObject jsonobject = null;
		String selectmenuname = session.GetGreetingType("selectedmenuname");
		if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose")
				.equalsIgnoreCase("close")) {
			selectmenuname = selectmenuname + "closed";
		}
		try {
			jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray jsonarray = jsonobject.getJSONArray("menus");
			if (jsonarray.length() > 0) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject result = jsonarray.getJSONObject(i);
					String selectmenuname1 = result.getString("menuname").trim();
					if (selectmenuname1.equalsIgnoreCase(selectmenuname)) {
						result = jsonarray.getJSONObject(i);
						if (result.has("menuoptions")) {
							JSONArray jsonarray2 = result.getJSONArray("menuoptions");
							if (jsonarray2.length() > 0) {
								for (int b = 0; b < jsonarray2.length(); b++) {
									JSONObject result2 = jsonarray2.getJSONObject(b);
									String selectedoptionname = result2.getString("optionmenuname").trim();
									if (selectedoptionname.equalsIgnoreCase(optionname)) {
										// Stops after the first removal, so a second option with
										// the same name is kept.
										jsonarray2.remove(b);
										break;
									}
								}
							}
						}
						break;
					}
				}
			}
			session.setgreetingtype("virtualreceptionistdata", jsonobject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the spoken greeting: a fixed opening with the company name, then one sentence per
	 * option of the selected menu, in stored order. Options with key "N" are left out. For "Sales"
	 * on 1 and "Support" on 2, the text ends "For Sales press 1. For Support press 2. ". A missing
	 * menu returns only the opening, and a parse error part way returns the text built so far.
	 */
	String createtts() {
		String texttospeech = "Thanks for calling " + session.getcompanyname()
				+ ". If you know your party's extension you may dial it at any time. ";
		String selectmenuname = session.GetGreetingType("selectedmenuname");
		if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose")
				.equalsIgnoreCase("close")) {
			selectmenuname = selectmenuname + "closed";
		}
		try {
			JSONObject jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray jsonarray = jsonobject.getJSONArray("menus");
			if (jsonarray.length() > 0) {

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject result = jsonarray.getJSONObject(i);
					String selectmenuname1 = result.getString("menuname").trim();
					if (selectmenuname1.equalsIgnoreCase(selectmenuname)) {
						result = jsonarray.getJSONObject(i);
						if (result.has("menuoptions")) {
							JSONArray jsonarray2 = result.getJSONArray("menuoptions");
							if (jsonarray2.length() > 0) {
								for (int b = 0; b < jsonarray2.length(); b++) {
									JSONObject result2 = jsonarray2.getJSONObject(b);
									if (!result2.getString("optiondtmf").equalsIgnoreCase("N")) {
										texttospeech = texttospeech + "For " + result2.getString("optionmenuname")
												+ " press " + result2.getString("optiondtmf") + ". ";
									}
								}
								return texttospeech;
							} else {
								return texttospeech;
							}
						} else {
							return texttospeech;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return texttospeech;
	}

	/**
	 * Deletes the option picked in the list, first on the server and then locally. The server call
	 * runs in doInBackground, and onPostExecute runs on the UI thread, so the list and session
	 * updates happen there. It reads selecteddtmf and selectedoptionname, which the row click sets
	 * before execute.
	 */
	class Deleteoption extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String selectmenuname = session.GetGreetingType("selectedmenuname");
			ServiceHandler sh = new ServiceHandler();
			try {
				// The menu name is URL-encoded; the profile key and the option key are sent as
				// they are.
				optionsresult = sh.makeServiceCall(
						"https://portal.app.example/Mobile_Android_Version9/DeleteOption2?servicepwd="
								+ session.GetGreetingType("profilekey") + "&dtmf=" + selecteddtmf + "&menuname="
								+ URLEncoder.encode(session.GetGreetingType("selectedmenuname"), "UTF-8"));
			} catch (Exception e) {
				optionsresult = "";
				e.printStackTrace();
			}

			// Returns null because the response reaches onPostExecute through the optionsresult
			// field.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is detected by the word "true" anywhere in the response. When the call
			// throws, optionsresult is empty.
			if (optionsresult.contains("true")) {
				try {
					// The local JSON changes only after the server reports success, so a failed
					// call leaves the stored menu untouched.
					deleteoption(selectedoptionname);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A new adapter replaces the old one so the list shows the rebuilt rows and the
				// new row count.
				if (getalloptions()) {
					CustomAdapterOptionWizards cus = new CustomAdapterOptionWizards();
					optionwizardlistview.setAdapter(cus);
				} else {
					optionwizardlistview.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Renders one row per entry of optionname. Each position is its own view type, and the type
	 * count equals the row count, which the welcome entry keeps at 1 or more. The list therefore
	 * hands back a recycled view only for the same position, which is why getView binds data and
	 * listeners only when it inflates a new view.
	 */
	class CustomAdapterOptionWizards extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {

			return optionname.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (view == null) {
				view = mInflater.inflate(R.layout.optionswizardlistrow, null, false);
				RelativeLayout optionrow = view.findViewById(R.id.optionrow);
				RelativeLayout optionrow2 = view.findViewById(R.id.optionrow2);
				TextView optionnametextview = view.findViewById(R.id.optionname);
				TextView dtmftextview = view.findViewById(R.id.dtmf);
				ImageView deleteoptionview = view.findViewById(R.id.deleteoptionview);
				// The "" prefix turns a null entry into "null", which is filtered out along with
				// the empty name. Such rows keep the inflated layout as it is and get no delete
				// listener.
				String name = "" + optionname.get(position);
				if (!name.equalsIgnoreCase("") && !name.equalsIgnoreCase("null")) {
					// The "G" entry is the welcome greeting and uses the second row layout; every
					// other entry shows its key and its name.
					if (optiondtmf.get(position).toString().equalsIgnoreCase("G")) {
						optionrow2.setVisibility(View.VISIBLE);
						optionrow.setVisibility(View.GONE);
					} else {
						optionrow2.setVisibility(View.GONE);
						optionrow.setVisibility(View.VISIBLE);
						try {
							dtmftextview.setText("" + optiondtmf.get(position));
							optionnametextview.setText(caseFirst("" + optionname.get(position)));

						} catch (Exception e) {
							Log.e("Exception : ", e.toString());
						}

					}
					// position is final, so each row's listener captures its own index. A click
					// stores the row's name and key in the shared fields and starts a new delete
					// task, kept in deleteoption so onDestroy can cancel it.
					deleteoptionview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							selectedoptionname = "" + optionname.get(position);
							selecteddtmf = "" + optiondtmf.get(position);
							deleteoption = new Deleteoption();
							deleteoption.execute();
						}
					});
				}

			}
			return view;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recently started delete task is held here. A task that is cancelled before
		// it finishes gets onCancelled instead of onPostExecute, so it no longer touches the list
		// or the session.
		if (deleteoption != null) {
			deleteoption.cancel(true);
		}

	}

	/**
	 * Back does nothing, so this screen is left only through Next or the add-option button.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Turns the greeting text into the menu's greeting on a worker thread in three steps. It
	 * uploads the text under filename plus "temp", registers it under filename, then downloads the
	 * rendered audio. For the menu "Main", filename is "Maingreeting", the upload name is
	 * "Maingreetingtemp" and the file is "Maingreeting.mp3". The second step runs only if the
	 * first response contains "true", and the download only if the second does.
	 */
	void settts(String texttospeech) {
		// The dialog must exist before the thread starts, because every outcome below cancels
		// dialog3.
		buffering();
		new Thread(new Runnable() {
			public void run() {
				ServiceHandler sh = new ServiceHandler();
				filename = session.GetGreetingType("selectedmenuname") + "greeting";
				try {
					serviceresult = sh.makeServiceCall(
							"https://portal.app.example/Mobile_Android_Version9/UploadGreeting?servicepwd="
									+ session.GetGreetingType("profilekey") + "&greetingname=" + URLEncoder.encode(filename, "UTF-8")
									+ "temp&texttospeech=" + URLEncoder.encode(texttospeech, "UTF-8")
									+ "&voicetype=male" + "&companyname="
									+ URLEncoder.encode(session.getcompanyname(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without a successful upload nothing else is sent, and the dialog is simply
				// closed.
				if (serviceresult.contains("true")) {
					try {
						serviceresult = sh.makeServiceCall(
								"https://portal.app.example/Mobile_Android_Version9/NewGreeting?servicepwd="
										+ session.GetGreetingType("profilekey") + "&prompttype=&accountname="
										+ URLEncoder.encode(session.getcompanyname(), "UTF-8") + "&menuname="
										+ URLEncoder.encode(session.GetGreetingType("selectedmenuname"), "UTF-8") + "&bargein=false"
										+ "&virtualnumber=" + session.GetGreetingType("selectedvirtualnumber")
										+ "&texttospeech=" + URLEncoder.encode(texttospeech, "UTF-8") + "&greetings="
										+ URLEncoder.encode(filename, "UTF-8"));
						if (serviceresult.contains("true")) {
							try {
								URL urll = new URL(
										"https://portal.app.example/IvrTRANSCRIPTIONS/" + filename + ".mp3");
								HttpURLConnection c = (HttpURLConnection) urll.openConnection();
								c.setRequestMethod("GET");
								// setDoOutput(false) keeps this a plain GET with no request body.
								c.setDoOutput(false);
								c.connect();
								// The greeting audio is saved as /linkedphone/<filename>.mp3
								// under external storage. A failed download is logged and its
								// partial file deleted, and the flow continues to the next screen.
								String PATH = Environment.getExternalStorageDirectory() + "/linkedphone";
								File file = new File(PATH);
								file.mkdirs();
								File outputFile = new File(file, filename + ".mp3");
								FileOutputStream fos = new FileOutputStream(outputFile);
								InputStream is = c.getInputStream();
								byte[] buffer = new byte[1024];
								int len1 = 0;
								// read returns -1 at the end of the stream. Only the len1 bytes
								// actually read are written, so the last partial buffer adds no
								// padding.
								while ((len1 = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len1);
								}
								fos.close();
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
								new File(Environment.getExternalStorageDirectory() + "/linkedphone", filename + ".mp3").delete();
							}
						}
					} catch (Exception e) {
						// Clearing the result sends the UI callback to its failure branch, which
						// only closes the dialog.
						serviceresult = "";
						e.printStackTrace();
					}							

					runOnUiThread(new Runnable() {
						public void run() {
							// Runs on the UI thread because it cancels the dialog and starts an
							// activity. On success it stores the greeting state in the session and
							// opens CompanyGreeting.
							if (serviceresult.contains("true")) {
								try {
									session.setgreetingtype("loadfromserver", "true");
									if (session.GetGreetingType("greetingpage").equalsIgnoreCase("optionname")) {
										session.setgreetingtype("greetingpage", "home");
									}
									try {
										// Removes the local copy named like the upload;
										// File.delete just returns false when the file is not
										// there.
										File file = new File(Environment.getExternalStorageDirectory() + "/linkedphone/"
												+ filename + "temp" + ".mp3");
										file.delete();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The menu's transcription becomes the full greeting text. The
									// "N" argument is ignored for menus.
									setvoicemailtts("menu", "N", createtts());
									dialog3.cancel();
									session.setgreetingtype("menuoroption", "menu");
									// createtts is run again and gives the same text, because
									// setvoicemailtts changed only the menu transcription, not the
									// options.
									session.setgreetingtype("selectedmenutts", createtts());
									session.setgreetingtype("defaultgreeting", "false");
									session.setgreetingtype("greetingpage", "home");
									session.setgreetingtype("inboundcallcompnygreetingpause", "false");
									Intent intent = new Intent(OptionsWizard.this, CompanyGreeting.class);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								dialog3.cancel();
							}
						}
					});
				} else {

					runOnUiThread(new Runnable() {
						public void run() {
							dialog3.cancel();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Formats digit-only names longer than 2 characters by their length. With 11 digits the first
	 * digit is dropped, so "15551234567" gives "+1 (555) 123-4567". With 10 digits "5551234567"
	 * gives "+1 (555)-123-4567", and with 12 digits "441234567890" gives "+44 1234567890". The
	 * checks run in order on the updated string, so a formatted 11-digit number, now 17
	 * characters, matches no later case. Anything else is returned unchanged.
	 */
	public String numberformat(String phonenumber) {
		if (phonenumber.matches("^[0-9]*$") && phonenumber.length() > 2) {
			if (phonenumber.length() == 11) {
				phonenumber = "+1 (" + phonenumber.substring(1, 4) + ") " + phonenumber.substring(4, 7) + "-"
						+ phonenumber.substring(7);
			}
			if (phonenumber.length() == 10) {
				phonenumber = "+1 (" + phonenumber.substring(0, 3) + ")-" + phonenumber.substring(3, 6) + "-"
						+ phonenumber.substring(6);
			}
			if (phonenumber.length() == 12) {
				phonenumber = "+" + phonenumber.substring(0, 2) + " " + phonenumber.substring(2);
			}

		}
		return phonenumber;
	}

	/**
	 * Joins the keys of the selected menu's options with "$" in stored order, such as "1$2$N". It
	 * returns "" when the menu has no options or is not found, and the keys joined so far when a
	 * parse error occurs part way.
	 */
	public String getdtmfs() {
		String selectedDtmfs = "";
		String selectmenuname = session.GetGreetingType("selectedmenuname");
		try {
			JSONObject jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray jsonarray = jsonobject.getJSONArray("menus");
			if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose")
					.equalsIgnoreCase("close")) {
				selectmenuname = selectmenuname + "closed";
			}

			if (jsonarray.length() > 0) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject result = jsonarray.getJSONObject(i);
					String selectmenuname1 = result.getString("menuname").trim();
					if (selectmenuname1.equalsIgnoreCase(selectmenuname)) {
						result = jsonarray.getJSONObject(i);
						if (result.has("menuoptions")) {
							JSONArray jsonarray2 = result.getJSONArray("menuoptions");
							if (jsonarray2.length() > 0) {
								for (int b = 0; b < jsonarray2.length(); b++) {
									JSONObject result2 = jsonarray2.getJSONObject(b);
									if (selectedDtmfs.length() > 0) {
										selectedDtmfs = selectedDtmfs + "$" + result2.getString("optiondtmf");
									} else {
										selectedDtmfs = result2.getString("optiondtmf");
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
		return selectedDtmfs;
	}
	
	 /**
	  * Registers one option with key "N" and name "none" for the selected menu (its closed variant
	  * when closed), routed to the "$"-joined selectedAgents. The call runs on a worker thread
	  * behind the buffering dialog. The response is parsed on the UI thread, and when it holds an
	  * "agents" array, the option is written into the stored menu data and
	  * WhatIsVirtualReceptionist opens.
	  */
	 public void createnoinput(){
	    	buffering();
	    new Thread(){
	    	public void run(){
	    		try{
	    		 ServiceHandler sh = new ServiceHandler();
	    		 String selectmenuname = session.GetGreetingType("selectedmenuname");
	    		
					if (session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
						selectmenuname = selectmenuname +"closed";
					}
					final String result = sh.makeServiceCall("https://portal.app.example/Mobile_Android_Version9/AddAgents3Android?servicepwd="+session.GetGreetingType("profilekey")+"&dtmf=N&optionname=none&menuname="+URLEncoder.encode(selectmenuname,"UTF-8")+"&agentnames="+URLEncoder.encode(selectedAgents,"UTF-8"));
     	 
					// The raw menu name is passed on because setagentstooption adds the closed
					// suffix itself; passing selectmenuname would add it twice.
					final String finalMenuname = session.GetGreetingType("selectedmenuname");
					runOnUiThread(new Runnable(){
	     			        public void run(){	
	     			        	// A response containing "true" also marks the voicemail greeting
	     			        	// as updated. If that response is not JSON, the parse throws and
	     			        	// navigation is skipped.
	     			        	if (result.contains("true")){
	     			        		try {
	     			        			session.setgreetingtype("updatedvmgreeting","true");
	     			        		JSONObject jsonRootObj = new JSONObject(result);
		    			        	if (jsonRootObj.has("agents")){
		    			        		setagentstooption(session.GetGreetingType("virtualreceptionistdata"),finalMenuname,"N","agent",jsonRootObj,"none");
		    			        	}
		    			        	
		    			        	Intent intent = new Intent(OptionsWizard.this, WhatIsVirtualReceptionist.class);
									startActivity(intent);
	     			        		} catch (Exception e) {
	     							e.printStackTrace();
	     			        		}
	     			        	}else{
	     			        		// Without "true", the stored data is still updated and the
	     			        		// next screen opened when the response carries agents; a
	     			        		// response that is not JSON is only logged.
	     			        		try{
	     			        			JSONObject jsonRootObj = new JSONObject(result);
	     			        			if (jsonRootObj.has("agents")){
			    			        		setagentstooption(session.GetGreetingType("virtualreceptionistdata"),finalMenuname,"N","agent",jsonRootObj,"none");
			    			        		Intent intent = new Intent(OptionsWizard.this, WhatIsVirtualReceptionist.class);
											startActivity(intent);
		    			        	}
	     			        		}catch(JSONException e){
	     			        	        e.printStackTrace();
	     			        	    }
	     			        	}
	     			            try{
	     			                // The dialog is closed once the response has been handled on
	     			                // either branch; the outer catch below closes it when the call
	     			                // itself fails.
	     			                dialog3.cancel();
	     			            }catch(Exception e){
	     			            	e.printStackTrace();
	     			            }
	     			        }
	     			    });
					
	    		}catch(Exception e){
	    			e.printStackTrace();
	    			runOnUiThread(new Runnable(){
	    				public void run(){
	    					dialog3.cancel();
	    				}
	    			});
	    		}
	    	}
	    }.start();
	    }
	 
	 
		// Updates the agents of the matching option in the stored menu data, adding the option if it is missing
		public String setagentstooption(String jsonRootObj,String menuname,String optiondtmf,String optiontype,JSONObject jsonRootObj2,String optionmenuname){
			String result = "";
			 try{
			// jsonRootObj is the stored data as text, and jsonRootObj2 is the server response
			// whose "agents" array supplies the agent list. Within the matched menu, every option
			// whose "optiondtmf" and "optiontype" both equal the arguments, ignoring case, is
			// updated, not only the first. The JSON is saved to the session even when no menu
			// matched; a parse failure saves nothing.
			JSONObject jsonRootObje = new JSONObject(jsonRootObj);
			boolean optioninoptionsfnd = false;
			JSONArray menusarray = jsonRootObje.getJSONArray("menus");
			String selectmenuname = menuname;
			if (session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
				selectmenuname = selectmenuname +"closed";
			}
			if (menusarray.length()>0){
				for(int a=0;a<menusarray.length();a++){
					JSONObject newresult = menusarray.getJSONObject(a);
					String selectmenuname2 = newresult.getString("menuname").trim();
					if (selectmenuname2.equalsIgnoreCase(selectmenuname)){
	        			if (newresult.has("menuoptions")){                 			
							JSONArray jsonarray2 = newresult.getJSONArray("menuoptions");
							try {
			        			optioninoptionsfnd = false;
								if (jsonarray2.length()>0){
								for(int b=0;b<jsonarray2.length();b++){
									JSONObject newresult3 = jsonarray2.getJSONObject(b);
									// optString gives "" for a missing key, so an option lacking
									// either key is compared as "" instead of throwing.
									String selectoptionmenuname = newresult3.optString("optiondtmf").trim();
		        					String selectoptionmenutype = newresult3.optString("optiontype").trim();
			        				if (selectoptionmenuname.equalsIgnoreCase(optiondtmf) && selectoptionmenutype.equalsIgnoreCase(optiontype)){
			        					
			        				// A matched option is reset to call queue "0", and its agent
			        				// list is rebuilt from the response, so agents missing from
			        				// the response are dropped.
			        				newresult3.put("callqueue", "0");
	                       			if (newresult3.has("agents")){
	                       				newresult3.remove("agents");
	                       			}
	                       			JSONArray agentsarray = new JSONArray();
	                       			JSONArray jsonarrayagents = jsonRootObj2.getJSONArray("agents");
	                       			String receipients = "";
	                       			if (jsonarrayagents.length()>0){
	                       				// activeagents holds the agent count as a number here, but
	                       				// the string "0" when the response lists no agents.
	                       				newresult3.put("activeagents", jsonarrayagents.length());
	                       				for (int d=0;d<jsonarrayagents.length();d++){
	                       					JSONObject jsonarrayagentsobj = jsonarrayagents.getJSONObject(d);
	                       					// Recipients form a comma list of agent emails. An
	                       					// email is skipped when it already is an entry of
	                       					// the list.
	                       					if (receipients.length()>0){
	                       						// Wrapping both sides in commas matches whole
	                       						// entries only. With the list "xb" and the email
	                       						// "b", ",xb," does not contain ",b,", so "b" is
	                       						// added and the list becomes "xb,b"; a second "xb"
	                       						// would be skipped.
	                       						if (!("," + receipients + ",").contains("," + jsonarrayagentsobj.getString("agentemail") + ",")){
	                       							receipients = receipients + ","+jsonarrayagentsobj.getString("agentemail");
	                       						}
	                       					}else{
	                       						receipients = jsonarrayagentsobj.getString("agentemail");
	                       					}
	                       					JSONObject jsonobjagents = new JSONObject();
	                       					jsonobjagents.put("agentname",jsonarrayagentsobj.getString("agentname"));
	                       					jsonobjagents.put("userfirstname",jsonarrayagentsobj.getString("userfirstname"));
	                       					jsonobjagents.put("userlastname",jsonarrayagentsobj.getString("userlastname"));
	                       					jsonobjagents.put("agenttype",jsonarrayagentsobj.getString("agenttype"));
	                       					jsonobjagents.put("agentemail",jsonarrayagentsobj.getString("agentemail"));
	                       					jsonobjagents.put("extension",jsonarrayagentsobj.getString("extension"));
	                       					agentsarray.put(jsonobjagents);
	                       				}
	                       				
	                       			}else{
	                       				newresult3.put("activeagents", "0");
	                       			}
	                       			// An existing recipients list is kept as stored; the list
	                       			// built here is written only when the option has none.
	                       			if (newresult3.has("optionreceipients")){
	                       				
	                       			}else{
	                       				newresult3.put("optionreceipients", receipients);
	                       			}
	                       			newresult3.put("agents",agentsarray);
			        				optioninoptionsfnd = true;
			        				}
								}
								}
								
								// No option matched, so a new one is appended. It gets the given
								// key, type and name, an empty id, prompt and transcription, and
								// agent and recipient fields built the same way as above.
								if (optioninoptionsfnd==false){
									String receipients = "";
	                       			JSONArray agentsarray = new JSONArray();
	                       			JSONObject newmenuobj = new JSONObject();
		        					newmenuobj.put("menuoptionid", "");
		        					newmenuobj.put("optiondtmf",optiondtmf);
		        					newmenuobj.put("optiontype", optiontype);
		        					newmenuobj.put("optionprompt", "");
		        					newmenuobj.put("optionmenuname", optionmenuname);
		        					newmenuobj.put("transcriptiontext", "");
		        					newmenuobj.put("callqueue", "0");
		        					JSONArray jsonarrayagents = jsonRootObj2.getJSONArray("agents");
		        					if (jsonarrayagents.length()>0){
		        						newmenuobj.put("activeagents", jsonarrayagents.length());
		        						for (int d=0;d<jsonarrayagents.length();d++){
		        							JSONObject jsonarrayagentsobj = jsonarrayagents.getJSONObject(d);
		        							if (receipients.length()>0){
		                   						if (!("," + receipients + ",").contains("," + jsonarrayagentsobj.getString("agentemail") + ",")){
		                   							receipients = receipients + ","+jsonarrayagentsobj.getString("agentemail");
		                   						}
		                   					}else{
		                   						receipients = jsonarrayagentsobj.getString("agentemail");
		                   					}
		                   					JSONObject jsonobjagents = new JSONObject();
		                   					jsonobjagents.put("agentname",jsonarrayagentsobj.getString("agentname"));
		                   					jsonobjagents.put("userfirstname",jsonarrayagentsobj.getString("userfirstname"));
		                   					jsonobjagents.put("userlastname",jsonarrayagentsobj.getString("userlastname"));
		                   					jsonobjagents.put("agenttype",jsonarrayagentsobj.getString("agenttype"));
		                   					jsonobjagents.put("agentemail",jsonarrayagentsobj.getString("agentemail"));
		                   					jsonobjagents.put("extension",jsonarrayagentsobj.getString("extension"));
		                   					agentsarray.put(jsonobjagents);
		        					}
		        					}else{
		        						newmenuobj.put("activeagents", "0");
		        					}
		        					newmenuobj.put("agents",agentsarray);
		        					// The new object has no recipients yet, so the built list is
		        					// always written.
		        					if (newmenuobj.has("optionreceipients")){
	                       				
	                       			}else{
	                       				newmenuobj.put("optionreceipients", receipients);
	                       			}
		        					jsonarray2.put(newmenuobj);
		        					
								
								}
							} catch (JSONException e) {
								// unreadable options: replace them with the single new option
								String receipients = "";
		        				if (newresult.has("menuoptions")){
		        					newresult.remove("menuoptions");
		        				}
		        				// After this branch, the menu holds exactly this one option, and
		        				// any options it had are discarded.
		        				JSONArray newoptions = new JSONArray();
		        				JSONObject newmenuobj = new JSONObject();
	        					newmenuobj.put("menuoptionid", "");
	        					newmenuobj.put("optiondtmf",optiondtmf);
	        					newmenuobj.put("optiontype", optiontype);
	        					newmenuobj.put("optionprompt", "");
	        					newmenuobj.put("optionmenuname", optionmenuname);
	        					newmenuobj.put("transcriptiontext", "");
	        					newmenuobj.put("callqueue", "0");
	        					JSONArray agentsarray = new JSONArray();
	        					JSONArray jsonarrayagents = jsonRootObj2.getJSONArray("agents");
	        					if (jsonarrayagents.length()>0){
	        						newmenuobj.put("activeagents", jsonarrayagents.length());
	        						for (int d=0;d<jsonarrayagents.length();d++){
	        							JSONObject jsonarrayagentsobj = jsonarrayagents.getJSONObject(d);
	        							if (receipients.length()>0){
	                   						if (!("," + receipients + ",").contains("," + jsonarrayagentsobj.getString("agentemail") + ",")){
	                   							receipients = receipients + ","+jsonarrayagentsobj.getString("agentemail");
	                   						}
	                   					}else{
	                   						receipients = jsonarrayagentsobj.getString("agentemail");
	                   					}
	                   					JSONObject jsonobjagents = new JSONObject();
	                   					jsonobjagents.put("agentname",jsonarrayagentsobj.getString("agentname"));
	                   					jsonobjagents.put("userfirstname",jsonarrayagentsobj.getString("userfirstname"));
	                   					jsonobjagents.put("userlastname",jsonarrayagentsobj.getString("userlastname"));
	                   					jsonobjagents.put("agenttype",jsonarrayagentsobj.getString("agenttype"));
	                   					jsonobjagents.put("agentemail",jsonarrayagentsobj.getString("agentemail"));
	                   					jsonobjagents.put("extension",jsonarrayagentsobj.getString("extension"));
	                   					agentsarray.put(jsonobjagents);
	        					}
	        					}else{
	        						newmenuobj.put("activeagents", "0");
	        					}
	        					newmenuobj.put("agents",agentsarray);
	        					if (newmenuobj.has("optionreceipients")){
                       				
                       			}else{
                       				newmenuobj.put("optionreceipients", receipients);
                       			}
	        					newoptions.put(newmenuobj);
	        					newresult.put("menuoptions",newoptions);
	        					e.printStackTrace();
							}
		                			
	        			}else{
	        				// The menu had no "menuoptions" key, so the list is created holding
	        				// only the new option.
	        				String receipients = "";
	        				JSONArray jsonarray2 = new JSONArray();
		        				JSONObject newmenuobj = new JSONObject();
	        					newmenuobj.put("menuoptionid", "");
	        					newmenuobj.put("optiondtmf",optiondtmf);
	        					newmenuobj.put("optiontype", optiontype);
	        					newmenuobj.put("optionprompt", "");
	        					newmenuobj.put("optionmenuname", optionmenuname);
	        					newmenuobj.put("transcriptiontext", "");
	        					newmenuobj.put("callqueue", "0");
	        					JSONArray jsonarrayagents = jsonRootObj2.getJSONArray("agents");
	        					JSONArray agentsarray = new JSONArray();
	        					if (jsonarrayagents.length()>0){
	        						newmenuobj.put("activeagents", jsonarrayagents.length());
	        						for (int d=0;d<jsonarrayagents.length();d++){
	        							JSONObject jsonarrayagentsobj = jsonarrayagents.getJSONObject(d);
	        							if (receipients.length()>0){
	                   						if (!("," + receipients + ",").contains("," + jsonarrayagentsobj.getString("agentemail") + ",")){
	                   							receipients = receipients + ","+jsonarrayagentsobj.getString("agentemail");
	                   						}
	                   					}else{
	                   						receipients = jsonarrayagentsobj.getString("agentemail");
	                   					}
	                   					JSONObject jsonobjagents = new JSONObject();
	                   					jsonobjagents.put("agentname",jsonarrayagentsobj.getString("agentname"));
	                   					jsonobjagents.put("userfirstname",jsonarrayagentsobj.getString("userfirstname"));
	                   					jsonobjagents.put("userlastname",jsonarrayagentsobj.getString("userlastname"));
	                   					jsonobjagents.put("agenttype",jsonarrayagentsobj.getString("agenttype"));
	                   					jsonobjagents.put("agentemail",jsonarrayagentsobj.getString("agentemail"));
	                   					jsonobjagents.put("extension",jsonarrayagentsobj.getString("extension"));
	                   					agentsarray.put(jsonobjagents);
	        					}
	        					}else{
	        						newmenuobj.put("activeagents", "0");
	        					}
	        					newmenuobj.put("agents",agentsarray);
	        					if (newmenuobj.has("optionreceipients")){
                       				
                       			}else{
                       				newmenuobj.put("optionreceipients", receipients);
                       			}
	        					jsonarray2.put(newmenuobj);
	        					newresult.put("menuoptions",jsonarray2);
	        			}
					// Only the first menu whose name matches is changed.
					break;
					 }
				}
			}
			session.setgreetingtype("virtualreceptionistdata", jsonRootObje.toString());
			 }catch(Exception e){
		        	 e.printStackTrace();
		        }
			return result;	
		}

	 
	 
	    /**
	     * Returns its argument unchanged, so option names appear exactly as stored.
	     */
	    public static String caseFirst(String str) {
	    	return str;
		}
	    /**
	     * Creates a new full-screen dialog on each call and stores it in dialog3, replacing any
	     * earlier one. The key listener consumes every key, including back, so only a call to
	     * dialog3.cancel closes it.
	     */
	    public void buffering(){
	   	 dialog3 = new Dialog(OptionsWizard.this,R.style.ransparent);
 		dialog3.setContentView(R.layout.buffering);
 		dialog3.getWindow().setLayout(screenwidth, screenheight);
 		dialog3.show();	
 		dialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
			    }
		});
	   }
	    
	    /**
	     * When menuoroption is "menu", sets "transcriptiontext" on the selected menu (its closed
	     * variant when closed) and ignores dtmf. Otherwise it sets it on every option of that menu
	     * whose trimmed "optiondtmf" equals dtmf, ignoring case. The whole JSON is written back to
	     * the session, and nothing is saved if it cannot be parsed.
	     */
	    public void setvoicemailtts(String menuoroption, String dtmf,String transcriptiontext){
    		String selectmenuname = session.GetGreetingType("selectedmenuname");
    		String jsonRootObj = session.GetGreetingType("virtualreceptionistdata");
    		try{
    			JSONObject jsonRootObje = new JSONObject(jsonRootObj);
    			JSONArray menusarray = jsonRootObje.getJSONArray("menus");
    			if (session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
    				selectmenuname = selectmenuname +"closed";
    			}
    			if (menusarray.length()>0){
    				for(int a=0;a<menusarray.length();a++){
    					JSONObject newresult = menusarray.getJSONObject(a);
    					String selectmenuname2 = newresult.getString("menuname").trim();
    					if (selectmenuname2.equalsIgnoreCase(selectmenuname)){
    						if (menuoroption.equalsIgnoreCase("menu")){
    							// newresult2 is the same object held in menusarray, so the change
    							// is part of the JSON serialized below.
    							JSONObject newresult2 = menusarray.getJSONObject(a);
    							newresult2.put("transcriptiontext",transcriptiontext);
    						}else{
    							newresult = menusarray.getJSONObject(a);
    	            			if (newresult.has("menuoptions")){                 			
    								JSONArray jsonarray2 = newresult.getJSONArray("menuoptions");
    									if (jsonarray2.length()>0){
    									for(int b=0;b<jsonarray2.length();b++){
    										JSONObject newresult3 = jsonarray2.getJSONObject(b);
    										String selectoptionmenuname = newresult3.getString("optiondtmf").trim();
    			        				if (selectoptionmenuname.equalsIgnoreCase(dtmf)){
    			        					newresult3.put("transcriptiontext", transcriptiontext);
    			        				}
    									}
    									}
    							}
    						}
    						break;
    					}
    				}
    			}
    			session.setgreetingtype("virtualreceptionistdata", jsonRootObje.toString());
    		}catch(Exception e){
	        	 e.printStackTrace();
	        }
	    }

}
