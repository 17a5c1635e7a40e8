package com.admin.linkedphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.DayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of DashBoard's pager: the plan, the unread messages and the totals of the last DashboardAndroid report
 * (session "dashboardresult").
 */
public class swiperight extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dashboardone, container, false);
		SessionManager session = new SessionManager(getActivity());
		TextView title = (TextView) rootView.findViewById(R.id.dashboardpagetitle);
		LinearLayout rows = (LinearLayout) rootView.findViewById(R.id.dashboardrows);
		try {
			JSONObject reply = new JSONObject(session.GetGreetingType("dashboardresult"));
			String unread = reply.getString("unreadmessages");
			int calls = 0, minutes = 0;
			for (DayResult day : DayResult.fromReport(reply.toString())) {
				calls += day.getCalls();
				minutes += day.getMinutes();
			}
			title.setText("Summary");
			rows.addView(text("Plan: " + reply.optString("productname", "-")));
			rows.addView(text("Unread messages: " + unread));
			rows.addView(text("Calls: " + calls));
			rows.addView(text("Talk time: " + minutes + " min"));
		} catch (JSONException e) {
			title.setText("No report");
			e.printStackTrace();
		}
		return rootView;
	}

	TextView text(String s) {
		TextView tv = new TextView(getActivity());
		tv.setText(s);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.block));
		tv.setPadding(0, 8, 0, 8);
		return tv;
	}
}
