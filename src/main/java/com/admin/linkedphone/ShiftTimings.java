package com.admin.linkedphone;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.admin.linkedphone.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Business hours of the selected call menu: the opening and closing time of each day and the time zone, as
 * SessionManager.SetOpenBusinessHours keeps them under the menu's name. Save sends them to the server, which
 * answers them in the menu's data from then on, and updates the session and the cached menus.
 */
public class ShiftTimings extends Activity {

	/** The menu keys of the hours, Monday to Sunday, each day's start then end, as the server names them. */
	static final String[] KEYS = {"mondaystart", "monend", "tuestart", "tueend", "wedstart", "wedend", "thursstart",
			"thursend", "fridaystart", "fridayend", "satstart", "satend", "sunstart", "sunend"};
	static final int[] VIEWS = {R.id.shift_monstart, R.id.shift_monend, R.id.shift_tuestart, R.id.shift_tueend,
			R.id.shift_wedstart, R.id.shift_wedend, R.id.shift_thustart, R.id.shift_thuend, R.id.shift_fristart,
			R.id.shift_friend, R.id.shift_satstart, R.id.shift_satend, R.id.shift_sunstart, R.id.shift_sunend};

	SessionManager session;
	TextView[] times = new TextView[KEYS.length];
	TextView menuview;
	Spinner timezoneview;
	RelativeLayout backbuttonlayout, savelayout;
	int screenwidth, screenheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shift_timings);
		session = new SessionManager(getApplicationContext());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		screenheight = metrics.heightPixels;

		backbuttonlayout = (RelativeLayout) findViewById(R.id.backbuttonlayout);
		savelayout = (RelativeLayout) findViewById(R.id.savelayout);
		menuview = (TextView) findViewById(R.id.menuview);
		timezoneview = (Spinner) findViewById(R.id.timezoneview);

		// A sub-menu is named "<number>_<option>", e.g. "14155550100_Sales" shows "+1 (415) 555-0100 Sales".
		String menu = session.GetGreetingType("selectedmenuname");
		int sub = menu.indexOf("_");
		menuview.setText(sub < 0 ? Utils.numberformat(menu)
				: Utils.numberformat(menu.substring(0, sub)) + " " + menu.substring(sub + 1).replaceAll("[_-]", " "));

		String[] stored = {session.getmonstart(), session.getmonend(), session.gettuestart(), session.gettueend(),
				session.getwedstart(), session.getwedend(), session.getthustart(), session.getthuend(),
				session.getfristart(), session.getfriend(), session.getsatstart(), session.getsatend(),
				session.getsunstart(), session.getsunend()};
		for (int i = 0; i < KEYS.length; i++) {
			final TextView time = (TextView) findViewById(VIEWS[i]);
			Calendar c = parse(stored[i]);
			time.setText(format(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar now = parse(time.getText().toString());
					new TimePickerDialog(ShiftTimings.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							time.setText(format(hourOfDay, minute));
						}
					}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
				}
			});
			times[i] = time;
		}

		// The zones the server offers came with the menus ("timezones"); the menu's own zone is always listed.
		ArrayList<String> zones = new ArrayList<String>();
		try {
			JSONArray offered = new JSONArray(session.GetGreetingType("timezones"));
			for (int i = 0; i < offered.length(); i++) {
				zones.add(offered.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!zones.contains(session.gettimezone())) {
			zones.add(session.gettimezone());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zones);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timezoneview.setAdapter(adapter);
		timezoneview.setSelection(zones.indexOf(session.gettimezone()));

		backbuttonlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		savelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					savehours();
				} else {
					Utils.customdialog("Please connect to working Internet connection.", ShiftTimings.this, screenwidth, screenheight, null);
				}
			}
		});
	}

	/** Sends the hours on a background thread; on success they go into the session and the cached menus. */
	void savehours() {
		final String[] values = new String[KEYS.length + 1];
		String query = "";
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = times[i].getText().toString();
			query = query + "&" + KEYS[i] + "=" + Uri.encode(values[i]);
		}
		values[KEYS.length] = String.valueOf(timezoneview.getSelectedItem());
		final String url = "https://admin.phonedesk.example/Mobile_Android_Version9/UpdateBusinessHours?servicepwd="
				+ session.GetGreetingType("profilekey") + "&companyname=" + Uri.encode(session.getcompanyname()) + "&menuname="
				+ Uri.encode(session.GetGreetingType("selectedmenuname")) + query + "&timezone=" + Uri.encode(values[KEYS.length]);
		savelayout.setEnabled(false);
		new Thread() {
			public void run() {
				final String result = new ServiceHandler().makeServiceCall(url);
				runOnUiThread(new Runnable() {
					public void run() {
						savelayout.setEnabled(true);
						if (result.contains("true")) {
							session.SetOpenBusinessHours(values[0], values[2], values[4], values[6], values[8], values[10],
									values[12], values[1], values[3], values[5], values[7], values[9], values[11], values[13],
									values[14]);
							updatemenus(values);
							Toast.makeText(getApplicationContext(), "Business hours saved", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Utils.customdialog("Some thing went wrong, try again.", ShiftTimings.this, screenwidth, screenheight, null);
						}
					}
				});
			}
		}.start();
	}

	/** Writes the hours into the cached menu and its closed variant, so redrawing from the cache keeps them. */
	void updatemenus(String[] values) {
		try {
			JSONObject data = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
			JSONArray menus = data.getJSONArray("menus");
			String menu = session.GetGreetingType("selectedmenuname");
			for (int m = 0; m < menus.length(); m++) {
				String name = menus.getJSONObject(m).getString("menuname").trim();
				if (name.equalsIgnoreCase(menu) || name.equalsIgnoreCase(menu + "closed")) {
					for (int i = 0; i < KEYS.length; i++) {
						menus.getJSONObject(m).put(KEYS[i], values[i]);
					}
					menus.getJSONObject(m).put("timezone", values[KEYS.length]);
				}
			}
			session.setgreetingtype("virtualreceptionistdata", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads "08:00 AM" (or the getters' 24-hour defaults such as "23:59"); anything else is midnight. */
	static Calendar parse(String time) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		for (String pattern : new String[] {"hh:mm a", "HH:mm"}) {
			try {
				c.setTime(new SimpleDateFormat(pattern, Locale.US).parse(time.trim()));
				break;
			} catch (Exception e) {
				// try the next form
			}
		}
		return c;
	}

	/** The server's form of a time, e.g. 17:30 gives "05:30 PM". */
	static String format(int hourOfDay, int minute) {
		return String.format(Locale.US, "%02d:%02d %s", hourOfDay % 12 == 0 ? 12 : hourOfDay % 12, minute, hourOfDay < 12 ? "AM" : "PM");
	}
}
