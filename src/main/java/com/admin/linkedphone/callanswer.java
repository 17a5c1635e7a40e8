package com.admin.linkedphone;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * The incoming-call alert's answer action: "userAnswer" 1 answers the ringing call, any other value ends it. Either
 * way the alert (id 5) goes, and the session flags are set as Screenpop1Activity's accept and decline set them.
 */
public class callanswer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SessionManager session = new SessionManager(context);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5);
		boolean answer = intent.getIntExtra("userAnswer", 0) == 1;
		session.setgreetingtype("oncall", "false");
		session.setgreetingtype("endcaller", answer ? "true" : "false");
		session.setgreetingtype("callend", answer ? "false" : "true");
		TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		try {
			if (answer && Build.VERSION.SDK_INT >= 26) {
				telecom.acceptRingingCall();
			} else if (!answer && Build.VERSION.SDK_INT >= 28) {
				telecom.endCall();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
