package com.admin.linkedphone.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bucket of the dashboard report (an hour, a day or a month, as the report type asked): its label, the calls in
 * it and their talk minutes.
 */
public class DayResult {
	private final String day;
	private final int calls;
	private final int minutes;

	public DayResult(String day, int calls, int minutes) {
		this.day = day;
		this.calls = calls;
		this.minutes = minutes;
	}

	public String getDay() {
		return day;
	}

	public int getCalls() {
		return calls;
	}

	public int getMinutes() {
		return minutes;
	}

	/**
	 * The "report" rows of a DashboardAndroid reply, in the order the server sent them. A reply without a report, or
	 * not JSON at all, gives an empty list.
	 */
	public static List<DayResult> fromReport(String reply) {
		List<DayResult> results = new ArrayList<DayResult>();
		try {
			JSONArray report = new JSONObject(reply).getJSONArray("report");
			for (int i = 0; i < report.length(); i++) {
				JSONObject row = report.getJSONObject(i);
				results.add(new DayResult(row.getString("label"), row.getInt("calls"), row.getInt("minutes")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}
}
