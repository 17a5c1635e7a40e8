package com.admin.linkedphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.DayResult;

import java.util.List;

/**
 * First page of DashBoard's pager: the calls of the last DashboardAndroid report (session "dashboardresult"), one bar
 * per hour, day or month, as long as the busiest one is the full width.
 */
public class swipeleft extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dashboardone, container, false);
		SessionManager session = new SessionManager(getActivity());
		List<DayResult> dayResults = DayResult.fromReport(session.GetGreetingType("dashboardresult"));
		TextView title = (TextView) rootView.findViewById(R.id.dashboardpagetitle);
		LinearLayout rows = (LinearLayout) rootView.findViewById(R.id.dashboardrows);
		title.setText(dayResults.size() > 0 ? "Calls" : "No calls in this report");
		int most = 1;
		for (DayResult day : dayResults) {
			most = Math.max(most, day.getCalls());
		}
		float density = getResources().getDisplayMetrics().density;
		for (DayResult day : dayResults) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
			row.addView(text(day.getDay()), new LinearLayout.LayoutParams((int) (90 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
			View bar = new View(getActivity());
			bar.setBackgroundColor(getResources().getColor(R.color.bar_dashboard));
			row.addView(bar, new LinearLayout.LayoutParams(0, (int) (16 * density), day.getCalls()));
			row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, (int) (16 * density), most - day.getCalls()));
			row.addView(text("  " + day.getCalls()));
			rows.addView(row);
		}
		return rootView;
	}

	TextView text(String s) {
		TextView tv = new TextView(getActivity());
		tv.setText(s);
		tv.setTextColor(getResources().getColor(R.color.block));
		return tv;
	}
}
