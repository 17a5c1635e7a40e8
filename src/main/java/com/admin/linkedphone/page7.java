package com.admin.linkedphone;

/** Page 7 of the intro tour (SlidingPagesActivity). */
public class page7 extends page1 {

	public page7() {
		super("Call history", "See every call to your business number and who answered it.");
	}
}
