/*
 * Shows the agent's company name, company line with extension, routing phone number and voicemail
 * email, all read from SessionManager, and lets the agent switch between online and offline.
 * Tapping the option that is not selected shows its spinner and calls updatestatus. updatestatus
 * sends the requested state to the server off the UI thread and, on a success reply, stores the
 * returned state under "agentsstatus" and redraws both options. That stored "agentsstatus" is the
 * state shared by onCreate, updatestatus and restoreStatusLayouts, which all use it to decide
 * which option is selected. onPause and onResume use a session flag so that returning here while
 * the session marks an inbound call opens that caller's contact notes.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;

import org.json.JSONObject;

public class QuickSettings extends Activity {

    SessionManager session;
    TextView quicksetting, mynumber, compayname, compayline, routingcall, sendtovoicemailtv, onlinetextview, offlinetextview;
    ProgressBar onlineprogressbar, offlineprogressbar;
    ImageView onlineicon1, offlineicon1, onlineicon2, offlineicon2, cancel;
    RelativeLayout onlinelayout, offlinelayout;
    TextView routingcall2, sendtovoicemailtv2, compayname2, compayline2;

    Typeface face_avenir;
    AppDatabaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_settings);

        // The session is the source of every value shown and of the stored status; helper is only
        // used in onResume to look up a contact id.
        session = new SessionManager(getApplicationContext());
        helper = new AppDatabaseHelper(QuickSettings.this);
        face_avenir = null;
        quicksetting = (TextView) findViewById(R.id.quicksetting);
        quicksetting.setTypeface(face_avenir);

        onlineprogressbar = (ProgressBar) findViewById(R.id.onlineprogressbar);
        onlineprogressbar.setVisibility(View.GONE);

        offlineprogressbar = (ProgressBar) findViewById(R.id.offlineprogressbar);
        offlineprogressbar.setVisibility(View.GONE);

        mynumber = (TextView) findViewById(R.id.mynumber);
        mynumber.setTypeface(face_avenir);

        compayname = (TextView) findViewById(R.id.compayname);
        compayname.setTypeface(face_avenir);

        compayname2 = (TextView) findViewById(R.id.compayname2);
        compayname2.setTypeface(face_avenir);
        compayname2.setText(session.getcompanyname());

        compayline = (TextView) findViewById(R.id.compayline);
        compayline.setTypeface(face_avenir);

        compayline2 = (TextView) findViewById(R.id.compayline2);
        compayline2.setTypeface(face_avenir);
        // The company line joins the formatted virtual number, " ext *" and the extension, e.g.
        // "5551234567" and "12" give "+1 (555)-123-4567 ext *12".
        compayline2.setText(numberformat(session.GetGreetingType("selectedvirtualnumber")) + " ext *" + session.GetGreetingType("agentsextention"));

        routingcall = (TextView) findViewById(R.id.routingcall);
        routingcall.setTypeface(face_avenir);

        routingcall2 = (TextView) findViewById(R.id.routingcall2);
        routingcall2.setTypeface(face_avenir);

        sendtovoicemailtv = (TextView) findViewById(R.id.sendtovoicemailtv);
        routingcall.setTypeface(face_avenir);

        sendtovoicemailtv2 = (TextView) findViewById(R.id.sendtovoicemailtv2);

        // The same "phone" value is sent as the phonenumber parameter in updatestatus.
        routingcall2.setText(numberformat(session.getUserDetails().get("phone")));
        sendtovoicemailtv2.setText(session.GetGreetingType("agentemail"));

        onlinetextview = (TextView) findViewById(R.id.onlinetextview);
        onlinetextview.setTypeface(face_avenir);

        offlinetextview = (TextView) findViewById(R.id.offlinetextview);
        offlinetextview.setTypeface(face_avenir);

        onlineicon1 = (ImageView) findViewById(R.id.onlineicon1);
        onlineicon2 = (ImageView) findViewById(R.id.onlineicon2);
        offlineicon1 = (ImageView) findViewById(R.id.offlineicon1);
        offlineicon2 = (ImageView) findViewById(R.id.offlineicon2);

        onlinelayout = (RelativeLayout) findViewById(R.id.onlinelayout);
        offlinelayout = (RelativeLayout) findViewById(R.id.offlinelayout);

        // Online means "agentsstatus" is "Enabled" or "Ready", ignoring case; any other value,
        // including an empty one, shows offline. The selected option's layout is disabled so
        // tapping it sends nothing. restoreStatusLayouts applies the same rule, so the two must
        // change together.
        if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled") || session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready")) {
            //If online is selected
            onlinelayout.setEnabled(false);
            offlinelayout.setEnabled(true);

            onlineicon2.setBackground(getResources().getDrawable(R.drawable.select));
            offlineicon2.setBackground(getResources().getDrawable(R.drawable.deselectwhite));
        } else {
            //If offline is selected
            offlinelayout.setEnabled(false);
            onlinelayout.setEnabled(true);

            onlineicon2.setBackground(getResources().getDrawable(R.drawable.deselectwhite));
            // The selected offline marker uses the greyround drawable rather than select.
            offlineicon2.setBackground(getResources().getDrawable(R.drawable.greyround));
        }

        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon behaves exactly like the back key.
                onBackPressed();
            }
        });
        onlinelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is hidden again only by the catch below or by any server reply;
                // an offline device leaves it showing.
                onlineprogressbar.setVisibility(View.VISIBLE);
                try {
                    updatestatus("Enabled");
                } catch (Exception e) {
                    // This catch only sees exceptions thrown before updatestatus starts its worker
                    // thread. Failures inside the thread are handled there. Re-enabling the tapped
                    // layout lets the user try again.
                    onlinelayout.setEnabled(true);
                    onlineprogressbar.setVisibility(View.GONE);
                    offlineprogressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });

        offlinelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineprogressbar.setVisibility(View.VISIBLE);
                try {
                    // "Disabled" is the state name the server and the stored "agentsstatus" use
                    // for offline.
                    updatestatus("Disabled");
                } catch (Exception e) {
                    offlinelayout.setEnabled(true);
                    onlineprogressbar.setVisibility(View.GONE);
                    offlineprogressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns its argument unchanged.
     */
    public static String caseFirst(String str) {
        return str;
    }

    /**
     * Sends statusname ("Enabled" or "Disabled") to the status service on a worker thread and
     * applies the server's answer on the UI thread. Both layouts stay disabled until a reply
     * arrives; any reply other than "Success" true restores them from the stored status.
     */
    public void updatestatus(final String statusname) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Utility.isOnline(connectivityManager)) {
            // Both options stay disabled while a request is pending, so a second tap cannot start
            // another request. Every reply path in the UI runnable re-enables them.
            onlinelayout.setEnabled(false);
            offlinelayout.setEnabled(false);
            final Thread thread = new Thread(new Runnable() {
                public void run() {

                    ServiceHandler serviceHandler = new ServiceHandler();
                    // The call blocks, so it runs on this worker thread, because Android does not
                    // allow network access on the main thread. The query carries the user's phone,
                    // the requested state and the stored "profilekey".
                    final String session_result = serviceHandler.makeServiceCall("https://api.callapp.example/Mobile_Android_Version9/Status?phonenumber=" + session.getUserDetails().get("phone") + "&statename=" + statusname + "&servicepwd=" + session.GetGreetingType("profilekey"));
                    // Views may only be touched on the UI thread, so the reply is handled in
                    // runOnUiThread.
                    QuickSettings.this.runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                // A reply of two characters or fewer is skipped without parsing,
                                // and the layouts are restored from the stored status.
                                if (session_result.length() > 2) {
                                    JSONObject jo = new JSONObject(session_result);
                                    // getString coerces a JSON boolean to text, so both true and
                                    // "true" match. A missing "Success" or "status" key throws
                                    // JSONException, which the catch below handles.
                                    if (jo.getString("Success").equalsIgnoreCase("true")) {
                                        // The state returned by the server decides the result, not
                                        // the requested one. Any returned value other than
                                        // "Enabled" is stored as "Disabled".
                                        if (jo.getString("status").equalsIgnoreCase("Enabled")) {
                                            //Getting true that mean status is enabled so now checked the online radio button
                                            offlinelayout.setEnabled(true);
                                            onlinelayout.setEnabled(false);
                                            session.setgreetingtype("agentsstatus", "Enabled");
                                            onlineicon2.setBackground(getResources().getDrawable(R.drawable.select));
                                            offlineicon2.setBackground(getResources().getDrawable(R.drawable.deselectwhite));
                                        } else {
                                            //Getting true that mean status is disabled so now checked the offline radio button
                                            session.setgreetingtype("agentsstatus", "Disabled");
                                            offlinelayout.setEnabled(false);
                                            onlinelayout.setEnabled(true);
                                            onlineicon2.setBackground(getResources().getDrawable(R.drawable.deselectwhite));
                                            offlineicon2.setBackground(getResources().getDrawable(R.drawable.greyround));
                                        }
                                    } else {
                                        // On a refusal the stored status has not changed, so
                                        // restoring from it brings back the previous selection.
                                        restoreStatusLayouts();
                                        Toast.makeText(getApplicationContext(), "Unable to change status, please try again", Toast.LENGTH_LONG).show();
                                    }
                                    onlineprogressbar.setVisibility(View.GONE);
                                    offlineprogressbar.setVisibility(View.GONE);
                                } else {
                                    restoreStatusLayouts();
                                    onlineprogressbar.setVisibility(View.GONE);
                                    offlineprogressbar.setVisibility(View.GONE);
                                }
                            }
                            catch(Exception exx){
                                // A malformed reply, a missing key or a null reply all end here,
                                // restoring the previous selection and hiding both spinners.
                                restoreStatusLayouts();
                                onlineprogressbar.setVisibility(View.GONE);
                                offlineprogressbar.setVisibility(View.GONE);
                                exx.printStackTrace();
                            }
                        }
                    });
                }
            });
            thread.start();

        } else {

            Toast.makeText(getApplicationContext(), "Please connect to working Internet connection", Toast.LENGTH_LONG).show();

        }

    }

    public String numberformat(String actualnumber) {
        // Only all-digit strings longer than two characters are reformatted. For example,
        // "15551234567" becomes "+1 (555) 123-4567", "5551234567" becomes "+1 (555)-123-4567" and
        // "445551234567" becomes "+44 5551234567". A reformatted string is 17 characters long, so
        // the checks after it do not match again. Any other input is returned as it is.
        if (actualnumber.matches("^[0-9]*$") && actualnumber.length() > 2) {
            if (actualnumber.length() == 11) {
                actualnumber = "+1 (" + actualnumber.substring(1, 4) + ") " + actualnumber.substring(4, 7) + "-" + actualnumber.substring(7);
            }
            if (actualnumber.length() == 10) {
                actualnumber = "+1 (" + actualnumber.substring(0, 3) + ")-" + actualnumber.substring(3, 6) + "-" + actualnumber.substring(6);
            }

            if (actualnumber.length() == 12) {
                actualnumber = "+" + actualnumber.substring(0, 2) + " " + actualnumber.substring(2);
            }
        }
        return actualnumber;
    }

    /**
     * Reverses the disabling done in updatestatus, using the same online rule as onCreate. Only
     * the enabled flags change; the icons already show the stored status.
     */
    private void restoreStatusLayouts() {
        boolean online = session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled") || session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready");
        onlinelayout.setEnabled(!online);
        offlinelayout.setEnabled(online);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The pause flag is set by onPause and stored in the session, so it only matters after the
        // screen has been left. It is cleared first so the jump to the contact happens once per
        // pause.
        if (session.GetGreetingType("inboundcalling").equalsIgnoreCase("true") && session.GetGreetingType("inboundcallquciksettingspause").equalsIgnoreCase("true")) {
            session.setgreetingtype("inboundcallquciksettingspause", "false");
            session.setgreetingtype("selectedcustomernumber", session.GetGreetingType("selectedcustomernumberfrompush"));
            session.setgreetingtype("contactinfopagenotes", "false");
            session.setgreetingtype("noteslistcurrentposition", "0");
            session.setgreetingtype("contacttype", "customer");
            session.setgreetingtype("fromhome", "notes");
            session.setgreetingtype("currenttab", "notes");
            session.setgreetingtype("comingfromhomepage", "true");

            Intent contactIntent = new Intent(QuickSettings.this, Contactinfo.class);
            // The customer id is looked up in the local database by the pushed number before
            // Contactinfo starts, so it is in the session when that screen reads it.
            session.setgreetingtype("customerid", helper.getcontactid(session.GetGreetingType("selectedcustomernumberfrompush")));
            startActivity(contactIntent);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause and read by the next onResume.
        session.setgreetingtype("inboundcallquciksettingspause", "true");
    }
}
