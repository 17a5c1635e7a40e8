package com.admin.linkedphone;

/** Page 5 of the intro tour (SlidingPagesActivity). */
public class page5 extends page1 {

	public page5() {
		super("Texts and voicemail", "Send and receive business texts. Voicemails arrive in the app.");
	}
}
