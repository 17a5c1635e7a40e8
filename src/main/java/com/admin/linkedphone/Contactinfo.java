package com.admin.linkedphone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.MessagesFragment;
import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The contact screen. Its callers say through the session what to show: "customerid" (a customer), "contacttype"
 * "agent" with "teamagentid" (a user, from the contacts tab), "messagenumber" or "selectedcustomernumber" (the number
 * to text and call, maybe not a contact yet), "newcontact" / "editcontact" (a new customer or an edit) and "fromhome"
 * (contacts, messages or notes: the part shown first, and the tab back returns to). It shows the details, the
 * conversation with the number (with a box to send a text) and the customer's notes (with a box to add one).
 */
public class Contactinfo extends Activity {

	SessionManager session;
	AppDatabaseHelper helper;
	int screenwidth, screenheight;
	String customerid = "", agentid = "", number = "";
	JSONObject details;
	boolean editing = false;
	TextView title, info, editbutton, tabdetails, tabmessages, tabnotes;
	View detailsview, messagesview, notesview, form;
	EditText firstname, lastname, company, phone, email, messagebox, notebox;
	ListView messagelist, notelist;
	Dialog dialogcall;
	BroadcastReceiver pushreceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactinfo);
		session = new SessionManager(getApplicationContext());
		helper = new AppDatabaseHelper(getApplicationContext());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;

		title = (TextView) findViewById(R.id.ci_title);
		info = (TextView) findViewById(R.id.ci_info);
		editbutton = (TextView) findViewById(R.id.ci_edit);
		tabdetails = (TextView) findViewById(R.id.ci_tabdetails);
		tabmessages = (TextView) findViewById(R.id.ci_tabmessages);
		tabnotes = (TextView) findViewById(R.id.ci_tabnotes);
		detailsview = findViewById(R.id.ci_details);
		messagesview = findViewById(R.id.ci_messages);
		notesview = findViewById(R.id.ci_notes);
		form = findViewById(R.id.ci_form);
		firstname = (EditText) findViewById(R.id.ci_firstname);
		lastname = (EditText) findViewById(R.id.ci_lastname);
		company = (EditText) findViewById(R.id.ci_company);
		phone = (EditText) findViewById(R.id.ci_phone);
		email = (EditText) findViewById(R.id.ci_email);
		messagebox = (EditText) findViewById(R.id.ci_messagebox);
		notebox = (EditText) findViewById(R.id.ci_notebox);
		messagelist = (ListView) findViewById(R.id.ci_messagelist);
		notelist = (ListView) findViewById(R.id.ci_notelist);

		// Who is shown: a customer by id; else a user, from the team list or by the number of a person-to-person
		// conversation; else a number that is no contact yet (or nothing, for a new contact).
		customerid = session.GetGreetingType("customerid");
		number = session.GetGreetingType("messagenumber").length() > 0 ? session.GetGreetingType("messagenumber") : session.GetGreetingType("selectedcustomernumber");
		if (customerid.length() == 0) {
			if (session.GetGreetingType("contacttype").equalsIgnoreCase("agent") && session.GetGreetingType("fromhome").equalsIgnoreCase("contacts")) {
				agentid = session.GetGreetingType("teamagentid");
			} else if (number.length() > 0) {
				agentid = field(helper.getagentname(number), "agentid");
			}
		}
		if (number.length() == 0 && agentid.length() > 0 && helper.getagentphonenumberonly(agentid) != null) {
			number = helper.getagentphonenumberonly(agentid);
		} else if (number.length() == 0 && customerid.length() > 0) {
			number = helper.getphonenumberonly(customerid);
		}
		number = number == null ? "" : number.replaceAll("[^0-9]", "");
		if (number.length() == 10) {
			number = "1" + number;
		}

		findViewById(R.id.ci_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tabdetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpart("contacts");
			}
		});
		tabmessages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpart("messages");
			}
		});
		tabnotes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showpart("notes");
			}
		});
		editbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editing) {
					savecontact();
				} else {
					startediting();
				}
			}
		});
		findViewById(R.id.ci_call).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				placecall();
			}
		});
		findViewById(R.id.ci_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendmessage();
			}
		});
		findViewById(R.id.ci_addnote).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addnote();
			}
		});
		// A pushed text of this conversation arrives as a "pushNotification" broadcast while the screen is shown.
		pushreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("messages".equalsIgnoreCase(intent.getStringExtra("pushtype"))) {
					loadmessages();
				}
			}
		};

		loaddetails();
		String part = session.GetGreetingType("fromhome");
		if ("true".equalsIgnoreCase(getIntent().getStringExtra("comingfrominboundpush"))) {
			part = "notes";
		}
		showpart(part);
		if (session.GetGreetingType("newcontact").equalsIgnoreCase("true") || session.GetGreetingType("newcontact").equalsIgnoreCase("dialpad")
				|| session.GetGreetingType("editcontact").equalsIgnoreCase("true")) {
			startediting();
		}
	}

	private static String jsonof(String text) {
		return text == null || text.length() == 0 ? "{}" : text;
	}

	private static String field(String json, String key) {
		try {
			return new JSONObject(jsonof(json)).optString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/** Title, details text and which parts exist: notes and editing belong to customers, texts to a number. */
	private void loaddetails() {
		details = null;
		StringBuilder lines = new StringBuilder();
		try {
			if (customerid.length() > 0) {
				details = new JSONObject(jsonof(helper.getcontactdetails(customerid)));
			} else if (agentid.length() > 0) {
				details = new JSONObject(jsonof(helper.getagentcontactdetails(agentid)));
			}
			if (details != null) {
				title.setText((details.optString("firstname") + " " + details.optString("lastname")).trim());
				addline(lines, "Company", details.optString("companyname"));
				addline(lines, "Title", details.optString("designation"));
				JSONArray phones = details.optJSONArray("phoneNumber");
				for (int i = 0; phones != null && i < phones.length(); i++) {
					addline(lines, phones.getJSONObject(i).optString("type"), Utils.numberformat(phones.getJSONObject(i).optString("phonenumber")));
				}
				JSONArray emails = details.optJSONArray("email");
				for (int i = 0; emails != null && i < emails.length(); i++) {
					addline(lines, "E-mail " + emails.getJSONObject(i).optString("type"), emails.getJSONObject(i).optString("email"));
				}
				JSONArray addresses = details.optJSONArray("address");
				for (int i = 0; addresses != null && i < addresses.length(); i++) {
					JSONObject a = addresses.getJSONObject(i);
					addline(lines, "Address " + a.optString("type"), (a.optString("appartementno") + " " + a.optString("street") + ", "
							+ a.optString("city") + " " + a.optString("state") + " " + a.optString("pincode") + " " + a.optString("country")).trim());
				}
				addline(lines, "Notes", details.optString("notes"));
			} else {
				title.setText(number.length() > 0 ? Utils.numberformat(number) : "New contact");
				addline(lines, "Phone", Utils.numberformat(number));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.setText(lines.toString().trim());
		editbutton.setText(customerid.length() > 0 ? "Edit" : "Add");
		editbutton.setVisibility(agentid.length() > 0 ? View.GONE : View.VISIBLE);
		tabnotes.setVisibility(customerid.length() > 0 ? View.VISIBLE : View.GONE);
		tabmessages.setVisibility(number.length() > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.ci_call).setVisibility(number.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private static void addline(StringBuilder lines, String label, String value) {
		if (value != null && value.trim().length() > 0) {
			lines.append(label.length() > 0 ? label + ": " : "").append(value.trim()).append("\n");
		}
	}

	/** Shows one part: "messages", "notes", or the details for anything else (and for a part this contact lacks). */
	private void showpart(String part) {
		if (part.equalsIgnoreCase("notes") && customerid.length() == 0 || part.equalsIgnoreCase("messages") && number.length() == 0) {
			part = "contacts";
		}
		detailsview.setVisibility(part.equalsIgnoreCase("messages") || part.equalsIgnoreCase("notes") ? View.GONE : View.VISIBLE);
		messagesview.setVisibility(part.equalsIgnoreCase("messages") ? View.VISIBLE : View.GONE);
		notesview.setVisibility(part.equalsIgnoreCase("notes") ? View.VISIBLE : View.GONE);
		tabdetails.setTypeface(null, detailsview.getVisibility() == View.VISIBLE ? 1 : 0);
		tabmessages.setTypeface(null, part.equalsIgnoreCase("messages") ? 1 : 0);
		tabnotes.setTypeface(null, part.equalsIgnoreCase("notes") ? 1 : 0);
		session.setgreetingtype("contactinfopagenotes", part.equalsIgnoreCase("notes") ? "true" : "false");
		if (part.equalsIgnoreCase("messages")) {
			session.setgreetingtype("messagenumber", number);
			loadmessages();
		} else if (part.equalsIgnoreCase("notes")) {
			loadnotes();
		}
	}

	/** The conversation with the number, oldest first; opening it marks it read. */
	void loadmessages() {
		ArrayList<String[]> rows = helper.getcustomersmsdeatils(number);
		final ArrayList<String[]> texts = rows == null ? new ArrayList<String[]>() : rows;
		Collections.reverse(texts);
		helper.update(number);
		messagelist.setAdapter(new RowsAdapter(texts.size()) {
			void bind(int position, TextView text, TextView when, LinearLayout row) {
				String[] m = texts.get(position);
				boolean sent = m[4].equalsIgnoreCase("sent");
				text.setText("voicemail".equalsIgnoreCase(m[6]) ? "Voicemail" : m[2]);
				text.setBackgroundColor(getResources().getColor(sent ? R.color.main_sent : R.color.main_light));
				when.setText(Utils.getTimeString2(m[3], Contactinfo.this) + (sent && m[8] != null && m[8].length() > 0 ? " - " + m[8] : ""));
				row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			}
		});
		messagelist.setSelection(texts.size() - 1);
	}

	/** The customer's notes, newest first (the note text is stored URL-encoded). */
	void loadnotes() {
		final ArrayList<String[]> notes = helper.getcustomernotes(customerid);
		notelist.setAdapter(new RowsAdapter(notes.size()) {
			void bind(int position, TextView text, TextView when, LinearLayout row) {
				String[] n = notes.get(position);
				try {
					text.setText(URLDecoder.decode(n[1], "UTF-8"));
				} catch (Exception e) {
					text.setText(n[1]);
				}
				text.setBackgroundColor(Color.TRANSPARENT);
				when.setText(n[3] + " - " + n[7] + " - " + Utils.getTimeString2(n[2], Contactinfo.this));
			}
		});
	}

	/** Sends the typed text to the number; the server stores it as sent, and the message fetch brings it in. */
	private void sendmessage() {
		final String text = messagebox.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		if (!online()) {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			final String url = "https://admin.voicedesk.example/LinkedPhone_Mobile_Android_Version9/SendingMessageAndroid?Devicetype=android&servicepwd="
					+ session.GetGreetingType("profilekey") + "&agentnumber=" + session.getUserDetails().get("phone") + "&companyname="
					+ URLEncoder.encode(session.getcompanyname(), "UTF-8") + "&virtualnumber=" + session.GetGreetingType("selectedvirtualnumber") + "&customernumber=" + number
					+ "&agentorcustomer=" + (agentid.length() > 0 ? "p2p" : "customer") + "&message=" + URLEncoder.encode(text, "UTF-8");
			new Thread() {
				public void run() {
					final boolean sent = succeeded(new ServiceHandler().makeServiceCall(url)) && MessagesFragment.storenewmessages(session, helper);
					runOnUiThread(new Runnable() {
						public void run() {
							if (sent) {
								messagebox.setText("");
								loadmessages();
							} else {
								Toast.makeText(Contactinfo.this, "Message not sent, try again", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean succeeded(String reply) {
		try {
			return new JSONObject(reply).getString("success").equalsIgnoreCase("true");
		} catch (Exception e) {
			return false;
		}
	}

	/** Adds a note to the customer through SavingCommentsNew, sent as NotesFragment sends a note, and stores the reply. */
	private void addnote() {
		final String text = notebox.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		if (!online()) {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			String encodednote = URLEncoder.encode(text, "UTF-8");
			JSONObject customerInfo = new JSONObject().put("customerID", customerid).put("agentNumber", session.getUserDetails().get("phone"))
					.put("comments", new JSONArray().put(new JSONObject().put("comment", encodednote).put("state", "Comment").put("commentid", "")));
			final String url = "https://admin.vendor.example/Mobile_Android_Version9/SavingCommentsNew?devicetype=android&note=" + encodednote
					+ "&servicepwd=" + session.GetGreetingType("profilekey") + "&menuoptionname=&servicepwd=" + session.GetGreetingType("profilekey")
					+ "&customerInfo=" + customerInfo.toString();
			new Thread() {
				public void run() {
					final String result = new ServiceHandler().makeServiceCall(url);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								JSONObject reply = new JSONObject(result);
								if (!reply.getString("success").equalsIgnoreCase("true")) {
									throw new Exception("not saved");
								}
								JSONArray comments = reply.getJSONArray("comments");
								for (int i = 0; i < comments.length(); i++) {
									JSONObject c = comments.getJSONObject(i);
									if (helper.commentidexists(c.getString("commentid"))) {
										helper.updatenote(c.getString("commentid"), c.getString("state"), c.getString("getComment"), c.getString("getDate"),
												c.getString("AgentName"), c.getString("customername"), c.getString("menuoptionname"));
									} else {
										helper.setcustomercomments(customerid, c.getString("getComment"), c.getString("getDate"), "created", c.getString("state"),
												c.getString("customername"), c.getString("menuoptionname"), c.getString("AgentName"), c.getString("commentid"));
									}
								}
								notebox.setText("");
								loadnotes();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(Contactinfo.this, "Note not saved, try again", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The form for a new customer (with the number it came with) or for editing this one. */
	private void startediting() {
		editing = true;
		info.setVisibility(View.GONE);
		form.setVisibility(View.VISIBLE);
		showpart("contacts");
		editbutton.setText("Save");
		editbutton.setVisibility(View.VISIBLE);
		if (details != null) {
			firstname.setText(details.optString("firstname"));
			lastname.setText(details.optString("lastname"));
			company.setText(details.optString("companyname"));
			JSONArray emails = details.optJSONArray("email");
			email.setText(emails != null && emails.length() > 0 ? emails.optJSONObject(0).optString("email") : "");
		}
		JSONArray phones = details == null ? null : details.optJSONArray("phoneNumber");
		phone.setText(phones != null && phones.length() > 0 ? phones.optJSONObject(0).optString("phonenumber") : number);
	}

	/** Saves the new or edited customer on the server, then stores the customer it returns, keeping its notes. */
	private void savecontact() {
		String phonedigits = phone.getText().toString().replaceAll("[^0-9]", "");
		if (phonedigits.length() == 10) {
			phonedigits = "1" + phonedigits;
		}
		if (firstname.getText().toString().trim().length() == 0 && phonedigits.length() == 0) {
			Toast.makeText(this, "Please enter a name or a phone number", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!online()) {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONArray phones = details != null && details.has("phoneNumber") ? details.getJSONArray("phoneNumber") : new JSONArray();
			if (phonedigits.length() > 0 && phones.length() > 0) {
				phones.getJSONObject(0).put("phonenumber", phonedigits);
			} else if (phonedigits.length() > 0) {
				phones.put(new JSONObject().put("phonenumber", phonedigits).put("type", "Mobile"));
			}
			JSONArray emails = details != null && details.has("email") ? details.getJSONArray("email") : new JSONArray();
			String mail = email.getText().toString().trim();
			if (mail.length() > 0 && emails.length() > 0) {
				emails.getJSONObject(0).put("email", mail);
			} else if (mail.length() > 0) {
				emails.put(new JSONObject().put("email", mail).put("type", "Work"));
			}
			JSONObject customerInfo = new JSONObject().put("customerID", customerid).put("firstName", firstname.getText().toString().trim())
					.put("lastName", lastname.getText().toString().trim()).put("companyname", company.getText().toString().trim())
					.put("phoneNumber", phones).put("email", emails)
					.put("address", details != null && details.has("address") ? details.getJSONArray("address") : new JSONArray());
			final String url = "https://admin.voicedesk.example/Mobile_Android_Version9/SavingCustomerAndroid?devicetype=android&servicepwd="
					+ session.GetGreetingType("profilekey") + "&agentnumber=" + session.getUserDetails().get("phone")
					+ "&customerInfo=" + URLEncoder.encode(customerInfo.toString(), "UTF-8");
			buffering();
			new Thread() {
				public void run() {
					final String result = new ServiceHandler().makeServiceCall(url);
					runOnUiThread(new Runnable() {
						public void run() {
							dialogcall.cancel();
							try {
								JSONObject reply = new JSONObject(result);
								if (!reply.getString("success").equalsIgnoreCase("true")) {
									throw new Exception("not saved");
								}
								storecustomer(reply.getJSONArray("customerinfo").getJSONObject(0));
								editing = false;
								form.setVisibility(View.GONE);
								info.setVisibility(View.VISIBLE);
								session.setgreetingtype("newcontact", "false");
								session.setgreetingtype("editcontact", "false");
								loaddetails();
								showpart("contacts");
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(Contactinfo.this, "Contact not saved, try again", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Replaces the customer's local rows with the saved customer (notes stay: delete_selected_contact keeps them). */
	private void storecustomer(JSONObject c) throws Exception {
		customerid = c.getString("customerID");
		session.setgreetingtype("customerid", customerid);
		helper.delete_selected_contact(customerid);
		helper.setcustomers(customerid, c.getString("firstName"), c.getString("lastName"), c.getString("profilestatus"), c.getString("designation"),
				c.getString("snippets"), c.getString("dateofbirth"), c.getString("photo"), c.getString("notes"), c.getString("companyname"), "contacts");
		JSONArray emails = c.getJSONArray("email");
		for (int i = 0; i < emails.length(); i++) {
			JSONObject e = emails.getJSONObject(i);
			helper.setcustomeremail(customerid, e.getString("email"), e.getString("type"), e.getString("id"));
		}
		JSONArray addresses = c.getJSONArray("address");
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject a = addresses.getJSONObject(i);
			helper.setcustomeraddress(customerid, a.getString("appartementno"), a.getString("street"), a.getString("pincode"), a.getString("city"),
					a.getString("state"), a.getString("country"), a.getString("type"), a.getString("id"));
		}
		JSONArray phones = c.getJSONArray("phoneNumber");
		for (int i = 0; i < phones.length(); i++) {
			JSONObject p = phones.getJSONObject(i);
			helper.setcustomerphonenumbers(customerid, p.getString("phonenumber"), p.getString("phoneid"), p.getString("type"), p.getString("sate"), "");
		}
		if (phones.length() > 0 && number.length() == 0) {
			number = phones.getJSONObject(0).getString("phonenumber");
		}
	}

	/** Calls the number as the dial pad does: VirtualDestination first, then the phone dials the business line. */
	private void placecall() {
		if (!online()) {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
			return;
		}
		final String line = session.GetGreetingType("selectedvirtualnumber");
		final String url = "https://api.callcenter.example/Mobile_Android_Version9/VirtualDestination?servicepwd=" + session.GetGreetingType("profilekey")
				+ "&agentnumber=" + session.getUserDetails().get("phone") + "&dstnumber=" + number + "&virtualnumber=" + line
				+ "&companyname=" + Uri.encode(session.getcompanyname());
		buffering();
		new Thread() {
			public void run() {
				final String result = new ServiceHandler().makeServiceCall(url);
				runOnUiThread(new Runnable() {
					public void run() {
						dialogcall.cancel();
						try {
							JSONObject reply = new JSONObject(result);
							if (!reply.getString("success").equalsIgnoreCase("true")) {
								throw new Exception("refused");
							}
							if (Integer.parseInt(reply.getString("balance")) <= 0) {
								Utils.customdialog("You have Insufficient balance to make out going call.", Contactinfo.this, screenwidth, screenheight, null);
							} else if (ContextCompat.checkSelfPermission(Contactinfo.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
								session.setgreetingtype("historyupdate", "true");
								startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + line)));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(Contactinfo.this, "Something went wrong,Try again", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private boolean online() {
		return Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private void buffering() {
		dialogcall = new Dialog(this, R.style.ransparent);
		dialogcall.setContentView(R.layout.buffering);
		dialogcall.setCancelable(false);
		dialogcall.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		session.setgreetingtype("Isvisible", "true");
		LocalBroadcastManager.getInstance(this).registerReceiver(pushreceiver, new IntentFilter("pushNotification"));
	}

	@Override
	protected void onPause() {
		session.setgreetingtype("Isvisible", "false");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushreceiver);
		super.onPause();
	}

	/** Back ends a new contact or an edit unsaved and returns to the home screen on the tab the screen was opened from ("fromhome"). */
	@Override
	public void onBackPressed() {
		session.setgreetingtype("inboundcallpause", "false");
		session.setgreetingtype("newcontact", "false");
		session.setgreetingtype("editcontact", "false");
		if (session.GetGreetingType("fromhome").equalsIgnoreCase("messages")) {
			session.setgreetingtype("currenttab", "chat");
		} else if (session.GetGreetingType("fromhome").equalsIgnoreCase("notes")) {
			session.setgreetingtype("currenttab", "notes");
		}
		Intent home = new Intent(this, MainScreen.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home);
		finish();
	}

	/** Rows of the conversation and of the notes (contactinforow); bind fills one. */
	abstract class RowsAdapter extends BaseAdapter {
		final int count;

		RowsAdapter(int count) {
			this.count = count;
		}

		abstract void bind(int position, TextView text, TextView when, LinearLayout row);

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Contactinfo.this).inflate(R.layout.contactinforow, parent, false);
			}
			bind(position, (TextView) convertView.findViewById(R.id.ci_rowtext), (TextView) convertView.findViewById(R.id.ci_rowinfo), (LinearLayout) convertView);
			return convertView;
		}
	}
}
