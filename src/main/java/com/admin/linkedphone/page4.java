package com.admin.linkedphone;

/** Page 4 of the intro tour (SlidingPagesActivity). */
public class page4 extends page1 {

	public page4() {
		super("Your team", "Add users: calls ring their mobiles, landlines or office phones.");
	}
}
