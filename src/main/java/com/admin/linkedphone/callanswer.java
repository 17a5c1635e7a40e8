package com.admin.linkedphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class callanswer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
