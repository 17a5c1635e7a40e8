package com.admin.linkedphone;

/** Page 8 of the intro tour (SlidingPagesActivity). */
public class page8 extends page1 {

	public page8() {
		super("Try it free", "Start your 7-day free trial below.");
	}
}
