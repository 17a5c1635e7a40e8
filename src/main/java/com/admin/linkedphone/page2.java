package com.admin.linkedphone;

/** Page 2 of the intro tour (SlidingPagesActivity). */
public class page2 extends page1 {

	public page2() {
		super("Your business number", "Choose a local or toll-free number, or port the one you have.");
	}
}
