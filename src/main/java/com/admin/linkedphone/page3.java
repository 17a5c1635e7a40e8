package com.admin.linkedphone;

/** Page 3 of the intro tour (SlidingPagesActivity). */
public class page3 extends page1 {

	public page3() {
		super("Virtual receptionist", "Greet every caller with a call menu that sends each call to the right person.");
	}
}
