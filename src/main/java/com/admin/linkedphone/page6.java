package com.admin.linkedphone;

/** Page 6 of the intro tour (SlidingPagesActivity). */
public class page6 extends page1 {

	public page6() {
		super("Contacts and notes", "Keep your customers and notes in one place, shared with your team.");
	}
}
