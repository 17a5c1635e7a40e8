package com.admin.linkedphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Page 1 of the intro tour (SlidingPagesActivity); page2..page8 are the same page with their own title and text. */
public class page1 extends Fragment {

	final String title, text;

	public page1() {
		this("Welcome to LinkedPhone", "A business phone number that rings your team's own phones.");
	}

	page1(String title, String text) {
		this.title = title;
		this.text = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.intropage, container, false);
		((TextView) page.findViewById(R.id.introtitle)).setText(title);
		((TextView) page.findViewById(R.id.introtext)).setText(text);
		return page;
	}
}
