package com;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.admin.linkedphone.Contactinfo;
import com.admin.linkedphone.Newmessage;
import com.admin.linkedphone.R;
import com.admin.linkedphone.SessionManager;
import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages tab: one row per conversation from the local messages table. MainScreen builds it anew each time the
 * tab shows, so it loads from the table every time; it fetches new messages from the server when
 * "pullmessagesfromserver" is "true" (after a login) and on pull-to-refresh.
 */
public class MessagesFragment extends Fragment {
	View rootView;
	SessionManager session;
	AppDatabaseHelper helper;
	ListView messageslistview;
	SwipeRefreshLayout messagesrefresh;
	TextView emptyview;
	// One entry per number: [0] customernum, [1] virtualnum, [2] textsms, [3] smstime, [4] type, [5] readflag,
	// [6] smstype, [7] filename, [8] agentname.
	ArrayList<String[]> conversations = new ArrayList<String[]>();

	public MessagesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.messagesfragment, container, false);
		session = new SessionManager(getActivity().getApplicationContext());
		helper = new AppDatabaseHelper(getActivity().getApplicationContext());
		// A pushed text is broadcast to the screen only while the app is marked visible.
		session.setgreetingtype("Isvisible", "true");
		session.setgreetingtype("notesvisible", "false");

		messageslistview = (ListView) rootView.findViewById(R.id.msglistview);
		messagesrefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.msgrefresh);
		emptyview = (TextView) rootView.findViewById(R.id.msgempty);

		messagesrefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getmessagesfromserver();
			}
		});

		// A row opens its conversation in Contactinfo the way Newmessage does, keeping the list position.
		messageslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String number = conversations.get(position)[0];
				session.setgreetingtype("msgcurrentposition", "" + messageslistview.getFirstVisiblePosition());
				session.setgreetingtype("messagenumber", number);
				session.setgreetingtype("comingfromhome", "true");
				session.setgreetingtype("fromhome", "messages");
				session.setgreetingtype("comingfromhomepage", "true");
				session.setgreetingtype("contactinfopagenotes", "false");
				session.setgreetingtype("selectedcustomernumber", number);
				session.setgreetingtype("customerid", helper.getcontactid(number));
				startActivity(new Intent(getActivity(), Contactinfo.class));
			}
		});

		rootView.findViewById(R.id.msgnewtext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				session.setgreetingtype("newtexttype", "customer");
				startActivity(new Intent(getActivity(), Newmessage.class));
			}
		});
		rootView.findViewById(R.id.msgnewp2p).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				session.setgreetingtype("newtexttype", "p2p");
				startActivity(new Intent(getActivity(), Newmessage.class));
			}
		});

		loadingmessages();
		if (session.GetGreetingType("pullmessagesfromserver").equalsIgnoreCase("true")) {
			session.setgreetingtype("pullmessagesfromserver", "false");
			getmessagesfromserver();
		}
		return rootView;
	}

	/** Fills the list from the messages table and scrolls back to "msgcurrentposition". */
	public void loadingmessages() {
		// Newest conversation first, by the time of its last message.
		conversations = helper.getdistinctcustomersold("all");
		emptyview.setVisibility(conversations.size() > 0 ? View.GONE : View.VISIBLE);
		messageslistview.setAdapter(new ConversationsAdapter());
		try {
			messageslistview.setSelection(Integer.parseInt(session.GetGreetingType("msgcurrentposition")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/** Fetches new messages on a worker thread, then reloads the list if the fragment is still shown. */
	public void getmessagesfromserver() {
		if (!Utility.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
			messagesrefresh.setRefreshing(false);
			return;
		}
		new Thread() {
			public void run() {
				storenewmessages(session, helper);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (rootView != null) {
								messagesrefresh.setRefreshing(false);
								loadingmessages();
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Asks OffLineMessages3 for the messages newer than the newest stored one and stores them as SplashScreenActivity
	 * does. Blocks, so it runs off the UI thread; Contactinfo calls it too after sending a text.
	 */
	public static boolean storenewmessages(SessionManager session, AppDatabaseHelper helper) {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		String timezone = tz.getDisplayName(tz.inDaylightTime(new Date()), 0).toUpperCase().replaceAll("GMT", "").replaceAll("\\+", "plus").replaceAll("\\-", "minus");
		String result = new ServiceHandler().makeServiceCall("https://admin.voicedesk.example/LinkedPhone_Mobile_Android_Version9/OffLineMessages3?Devicetype=android&timezone="
				+ timezone + "&companyname=" + Uri.encode(session.getcompanyname()) + "&servicepwd=" + Uri.encode(session.GetGreetingType("profilekey"))
				+ "&date=" + Uri.encode(helper.getlastsmstime()) + "&role=above&agentnumber=" + session.getUserDetails().get("phone")
				+ "&servicepwd2=" + Uri.encode(session.GetGreetingType("profilekey")));
		try {
			JSONObject reply = new JSONObject(result);
			if (!reply.getString("Success").equalsIgnoreCase("true")) {
				return false;
			}
			JSONArray messages = reply.getJSONArray("messages");
			for (int i = messages.length() - 1; i >= 0; i--) {
				JSONObject m = messages.getJSONObject(i);
				String agentname = m.has("AgentName") ? m.getString("AgentName") : "";
				if (m.getString("agentorcustomer").equalsIgnoreCase("p2p") && m.getString("type").equalsIgnoreCase("sent")) {
					agentname = session.GetGreetingType("agentname");
				}
				String mediaurls = m.getString("messagetype").equalsIgnoreCase("voicemail") ? m.getString("media_urls") : "";
				helper.addmessages(agentname, m.getString("customernumber"), m.getString("virtualnumber"), m.getString("message"),
						m.getString("datetime"), m.getString("type"), m.getString("readflag"), mediaurls, m.getString("messagetype"),
						m.optString("media_urls"), m.getString("agentorcustomer"), m.has("agentid") ? m.getString("agentid") : "");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	class ConversationsAdapter extends BaseAdapter {
		public int getCount() {
			return conversations.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.messageslistrow, parent, false);
			}
			String[] row = conversations.get(position);
			String name = "";
			try {
				name = new JSONObject(helper.getcontactname(row[0])).getString("name").trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (name.length() < 1) {
				name = helper.getagentnamebyphonenumber(row[0]).trim();
			}
			((TextView) convertView.findViewById(R.id.msgname)).setText(name.length() > 0 ? name : Utils.numberformat(row[0]));
			((TextView) convertView.findViewById(R.id.msgtext)).setText(row[6] != null && row[6].equalsIgnoreCase("voicemail") ? "Voicemail" : row[2]);
			((TextView) convertView.findViewById(R.id.msgtime)).setText(Utils.getTimeString2(row[3], getActivity()));
			boolean unread = helper.getreadflag(row[0]);
			convertView.findViewById(R.id.msgunread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
			((TextView) convertView.findViewById(R.id.msgname)).setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
			return convertView;
		}
	}
}
