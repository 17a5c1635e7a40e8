/*
 * Watches incoming SMS for a verification code while the session's "detectsms" is not "true". A
 * single-part message from the stored "codesendernumber" that arrives within 60 seconds after the
 * stored "senttime" and starts with the expected prefix has its last five characters saved as
 * "smscode". "fromsms" is then set and the sender cleared. Other messages are ignored.
 */
package com.admin.linkedphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.Calendar;

public class SMSBReceiver extends BroadcastReceiver {


    SessionManager session;

    @Override
    public void onReceive(Context context, Intent intent) {

        session = new SessionManager(context);

        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;

        try {
            if (!session.GetGreetingType("detectsms").equalsIgnoreCase("true")) {
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];

                    // Messages made of more than one PDU are skipped.
                    if (msgs.length == 1) {


                        msgs[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);

                        Calendar cal = Calendar.getInstance();
                        long milisecndnow_ = cal.getTimeInMillis();

                        String senttime = session.GetGreetingType("senttime");
                        // With no stored time, the window is 0 to 60000 ms after the epoch, which
                        // the current time never falls in, so no code is taken.
                        if ("".equals(session.GetGreetingType("senttime"))) {           //no send time stored yet
                            senttime = "0";
                        }


                        long mimiseconstart = Long.parseLong(senttime);
                        long mimiselast = Long.parseLong(senttime) + 60000;

                        if (cal.getTimeInMillis() < mimiselast && cal.getTimeInMillis() > mimiseconstart) {


                            // Non-digits are stripped from the sender before comparing, e.g. "+1
                            // (555) 123" becomes "1555123".
                            if (session.GetGreetingType("codesendernumber").equalsIgnoreCase(msgs[0].getOriginatingAddress().replaceAll("[^0-9]", ""))) {


                                if (msgs[0].getMessageBody().toString().startsWith("Your CallerPop Verification code is :")) {


                                    session.setgreetingtype("fromsms", "true");
                                    // Clearing the sender means later matching messages are
                                    // ignored until it is stored again.
                                    session.setgreetingtype("codesendernumber", "");
                                    session.setgreetingtype("smscode", msgs[0].getMessageBody().toString().substring(msgs[0].getMessageBody().toString().length() - 5));

                                }

                            }

                        }
                    }
                }
            }
        } catch (NumberFormatException ex) {
            // Only a non-numeric "senttime" is caught here.
            ex.printStackTrace();
        }
    }
}
