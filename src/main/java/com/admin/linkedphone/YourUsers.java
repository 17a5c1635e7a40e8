/*
 * Shows the account's users: the signed-in admin first, built from session values, then every
 * agent stored in the local database. Each row shows name, email, extension, routing number and an
 * Online or Offline icon. Tapping the icon sends the opposite state to a remote Status service on
 * a worker thread. On a success reply the returned state is saved to the session or database, and
 * loadingusers rebuilds the parallel lists and adapter. Done starts a background link request and
 * opens the main screen; the add button checks the plan limit before opening the new-user screen.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class YourUsers extends Activity {
    RelativeLayout doneview, footerrl;
    TextView done;
    SessionManager session;
    int screenwidth, screenheight;
    AppDatabaseHelper helper;
    /**
     * Receives the raw reply of the request started by Done; the task's own result is always the
     * empty string.
     */
    String resultss = "";
    /**
     * Kept as a field so onDestroy can cancel the request if it is still running.
     */
    setagentstonoinput setagentstonoinputbg;
    RelativeLayout newuserlayout;
    ListView userslistview;
    Typeface face_avenir;
    /**
     * Rows from helper.getagents; as read in loadingusers, index 0 is the id, 1 first name, 2 last
     * name, 3 server state, 4 contact status and 5 extension.
     */
    public ArrayList<String[]> adapterListTwo;
    ImageView userstatusicon, infobuttonview;
    /**
     * Shared between the status-icon click and its worker thread: the thread reads both when
     * building the request, and the reply handler overwrites statusname with the state the server
     * returns.
     */
    String statusname, usernumber;

    /**
     * Parallel lists with one entry per row and the admin at index 0. getView reads each with the
     * same position, so they must stay the same length.
     */
    List<String> agentid = new ArrayList<String>();
    List<String> agentfirstname = new ArrayList<String>();
    List<String> agentlastname = new ArrayList<String>();
    List<String> contactstatus = new ArrayList<String>();
    List<String> agentstatus = new ArrayList<String>();
    List<String> agentextention = new ArrayList<String>();
    List<String> agentsnumebr = new ArrayList<String>();
    List<String> agentsemail = new ArrayList<String>();


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_users);
        face_avenir = null;

        // The screen size in pixels sizes the footer, both buttons and the info dialog in
        // proportion to the display.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;


        helper = new AppDatabaseHelper(this);
        session = new SessionManager(getApplicationContext());


        newuserlayout = (RelativeLayout) findViewById(R.id.newuserlayout);
        doneview = (RelativeLayout) findViewById(R.id.doneview);
        userslistview = (ListView) findViewById(R.id.userslistview);
        done = (TextView) findViewById(R.id.done);
        infobuttonview = (ImageView) findViewById(R.id.infobuttonview);

        infobuttonview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customdialog("Users are the list of team members and phones that may receive and make calls from your LinkedPhone number. Only enabled users will receive calls. Set rules in your Virtual Receptionist to define when and how these users may receive business calls.");

            }
        });


        footerrl = (RelativeLayout) findViewById(R.id.footerview);

        // On a 1080 by 1920 screen the footer is 153 px tall (1920 / 12.5 = 153.6, truncated),
        // each button 96 px tall and 459 px wide (1080 / 2.35).
        footerrl.getLayoutParams().height = (int) (screenheight / 12.5);
        doneview.getLayoutParams().height = (int) (screenheight / 20);
        doneview.getLayoutParams().width = (int) (screenwidth / 2.35);
        newuserlayout.getLayoutParams().height = (int) (screenheight / 20);
        newuserlayout.getLayoutParams().width = (int) (screenwidth / 2.35);


        doneview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously and the activity moves on at once, without
                // waiting for its reply.
                try {
                    setagentstonoinputbg = new setagentstonoinput();
                    setagentstonoinputbg.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both session flags are cleared before the main screen opens.
                session.setgreetingtype("adminprofile", "false");
                session.setgreetingtype("splashscreen", "false");
                Intent j = new Intent(YourUsers.this, MainScreen.class);
                startActivity(j);

            }
        });


        // Called only after userslistview has been found, because loadingusers sets the adapter on
        // it.
        loadingusers();

        // Swaps the background while the button is pressed. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        newuserlayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newuserlayout.setBackground(getResources().getDrawable(R.drawable.bordercoder_green_light));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    newuserlayout.setBackground(getResources().getDrawable(R.drawable.bordercoder_green));
                }

                return false;
            }
        });


        newuserlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxagents set to 5, adding is allowed while at most 3 agents are stored (5
                // <= 4 is false) and blocked at 4 (5 <= 5). The admin plus the stored agents can
                // therefore reach maxagents but not exceed it. A non-numeric value makes parseInt
                // throw NumberFormatException.
                if ((Integer.parseInt(session.GetGreetingType("maxagents"))) <= (helper.getagentscount() + 1)) {
                    Utils.customdialog("Oops! You've exceeded the number of users included in your LinkedPhone plan. Please contact support@phoneapp.example or text us to customize a plan to meet your needs. If you received this message in error, again, please contact us.",
                            YourUsers.this, screenwidth, screenheight, face_avenir);
                } else {
                    // These session flags tell the new-user screen where it was opened from.
                    session.setgreetingtype("comingfromimport", "false");
                    session.setgreetingtype("newusercomingfrom", "yourusers");
                    Intent i = new Intent(YourUsers.this, NewUser.class);
                    startActivity(i);

                }

            }
        });


    }


    /**
     * Replaces every list with a new one instead of clearing it, then refills them. Runs from
     * onCreate and again after each successful status change.
     */
    void loadingusers() {
        agentid = new ArrayList<String>();
        agentfirstname = new ArrayList<String>();
        agentlastname = new ArrayList<String>();
        contactstatus = new ArrayList<String>();
        agentstatus = new ArrayList<String>();
        agentextention = new ArrayList<String>();
        agentsnumebr = new ArrayList<String>();
        agentsemail = new ArrayList<String>();

        // The admin row comes entirely from the session: its last name and contact status are
        // empty, and its phone comes from getUserDetails.
        agentid.add(session.GetGreetingType("agentid"));
        agentfirstname.add(session.GetGreetingType("agentname"));
        agentlastname.add("");
        // Maps the server state to a display label: "Ready" and "Enabled" become "Online",
        // "Disabled" becomes "Offline", and "Busy" is kept as is. Any other value becomes
        // "Offline".
        if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready") || session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled")) {
            agentstatus.add("Online");
        } else if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled")) {
            agentstatus.add("Offline");
        } else if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy")) {
            agentstatus.add("Busy");
        } else {
            agentstatus.add("Offline");
        }
        contactstatus.add("");
        agentextention.add(session.GetGreetingType("agentsextention"));
        agentsnumebr.add(session.getUserDetails().get("phone"));
        agentsemail.add(session.GetGreetingType("agentemail"));


        adapterListTwo = new ArrayList<String[]>();
        // When no agents are stored, adapterListTwo stays empty and only the admin row is shown.
        if (helper.getagentscount() > 0) {
            adapterListTwo = helper.getagents();
            for (int i = 0; i < adapterListTwo.size(); i++) {
                String[] sub_data_array = adapterListTwo.get(i);
                agentid.add(sub_data_array[0]);
                agentfirstname.add(sub_data_array[1]);
                agentlastname.add(sub_data_array[2]);
                // The same mapping as for the admin row, applied to column 3 of each stored agent.
                if (sub_data_array[3].equalsIgnoreCase("Ready") || sub_data_array[3].equalsIgnoreCase("Enabled")) {
                    agentstatus.add("Online");
                } else if (sub_data_array[3].equalsIgnoreCase("Disabled")) {
                    agentstatus.add("Offline");
                } else if (sub_data_array[3].equalsIgnoreCase("Busy")) {
                    agentstatus.add("Busy");
                } else {
                    agentstatus.add("Offline");
                }
                contactstatus.add(sub_data_array[4]);
                agentextention.add(sub_data_array[5]);
                // The phone number and email are looked up by agent id with separate helper calls,
                // not taken from the row array.
                agentsnumebr.add(helper.getagentphonenumberonly(sub_data_array[0]));
                agentsemail.add(helper.getagentemail(sub_data_array[0]));
            }
        }

        // A new adapter is set on each call, so the list redraws from the lists that were just
        // rebuilt.
        userslistview.setAdapter(new CustomAdapterCallRecipients());
        new CustomAdapterCallRecipients().notifyDataSetChanged();
    }


    /**
     * Reads the activity's parallel lists by position. getItem returns null, so any caller must
     * work from the position instead.
     */
    class CustomAdapterCallRecipients extends BaseAdapter {


        // every row has its own view type, so rows are never recycled across positions
        public int getViewTypeCount() {
            return agentid.size();
        }

        public int getItemViewType(int position) {
            return position;
        }

        public int getCount() {
            return agentid.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Text, icons and listeners are set only in the branch where a new row view is
            // inflated.
            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = convertView;
            if (vi == null) {
                vi = inflater.inflate(R.layout.youruserslistitem, null, false);


                final TextView adminview = (TextView) vi.findViewById(R.id.adminview);
                final TextView usernameview = (TextView) vi.findViewById(R.id.usernameview);
                final TextView extentionview = (TextView) vi.findViewById(R.id.extentionview);
                final TextView routingtoview = (TextView) vi.findViewById(R.id.routingtoview);
                final TextView emailview = (TextView) vi.findViewById(R.id.emailview);
                final TextView statusview = (TextView) vi.findViewById(R.id.statusview);
                final TextView edituser = (TextView) vi.findViewById(R.id.edituser);
                final ImageView userstatusiconview = (ImageView) vi.findViewById(R.id.userstatusiconview);

                // The name is built inside try, so a missing entry leaves it empty and the row's
                // fields are left unbound.
                String agentfullname = "";
                try {
                    agentfullname = agentfirstname.get(position) + " " + agentlastname.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!agentfullname.equalsIgnoreCase("") && !agentfullname.equalsIgnoreCase("null")) {
                    // The admin row is found by comparing ids with the session's agentid. It shows
                    // the admin label and hides the edit link; every other row hides the label.
                    if (agentid.get(position).equalsIgnoreCase(session.GetGreetingType("agentid"))) {
                        edituser.setVisibility(View.GONE);
                        adminview.setVisibility(View.VISIBLE);
                    } else {
                        adminview.setVisibility(View.GONE);
                    }

                    try {
                        emailview.setText(agentsemail.get(position));
                        usernameview.setText(caseFirst(agentfirstname.get(position) + " " + agentlastname.get(position)).trim());
                        // For example, extension 101 is shown as "Ext: *101".
                        extentionview.setText("Ext: *" + agentextention.get(position));
                        routingtoview.setText("Routing to: " + numberformat(agentsnumebr.get(position)));

                        // Only "Online" gets the enabled icon; "Busy" and "Offline" rows both show
                        // "Offline" here.
                        if (agentstatus.get(position).equalsIgnoreCase("online")) {
                            userstatusiconview.setBackgroundResource(R.drawable.enabled2);
                            statusview.setText("Online");
                        } else {
                            statusview.setText("Offline");
                            userstatusiconview.setBackgroundResource(R.drawable.disabled2);

                        }


                    } catch (Exception e) {
                        Log.e("Exception : ", e.toString());
                    }

                }

                // For the admin, the current state is the raw server value in the session, such as
                // "Ready". For others, it is the display label from agentstatus, such as "Online".
                // The toggle below accepts both, so "Busy" becomes "Enabled".
                userstatusiconview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (agentid.get(position).equals(session.GetGreetingType("agentid"))) {
                            statusname = (session.GetGreetingType("agentsstatus"));
                        } else {
                             statusname = agentstatus.get(position);
                        }

                        // toggle the current state
                        if (statusname.equalsIgnoreCase("online") || statusname.equalsIgnoreCase("ready") || statusname.equalsIgnoreCase("enabled")) {
                            statusname = "Disabled";
                        } else {
                            statusname = "Enabled";
                        }


                        // The phone number is what the Status service uses to identify whose state
                        // changes.
                        if (agentid.get(position).equals(session.GetGreetingType("agentid"))) {
                            usernumber = session.getUserDetails().get("phone");
                        } else {
                            usernumber = helper.getagentphonenumberonly(agentid.get(position));
                        }


                        // The network call runs on a plain thread. Its reply is handled through
                        // runOnUiThread because loadingusers replaces the list's adapter.
                        Thread loadthread = new Thread(new Runnable() {
                            public void run() {

                                ServiceHandler status = new ServiceHandler();
                                final String result = status.makeServiceCall("https://admin.phoneapp.example/Mobile_Android_Version9/Status?phonenumber=" + usernumber + "&statename=" + statusname + "&servicepwd=" + session.GetGreetingType("profilekey"));
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            // A reply of two characters or fewer is not parsed. On
                                            // any reply without Success "true", nothing is saved
                                            // and the list is left as it was.
                                            if (result.length() > 2) {
                                                // Before anything is saved, statusname is replaced
                                                // by the state the server reports, not the state
                                                // that was requested.
                                                JSONObject jsonresult = new JSONObject(result);

                                                String success = jsonresult.getString("Success");

                                                if (success.equalsIgnoreCase("true")) {
                                                    statusname = jsonresult.getString("status");

                                                } else {
                                                    return;
                                                }
                                            } else {
                                                return;
                                            }


                                            // The admin's state lives in the session; an agent's
                                            // state is updated in the database, keyed by that
                                            // agent's phone number.
                                            if (agentid.get(position).equals(session.GetGreetingType("agentid"))) {
                                                session.setgreetingtype("agentsstatus", statusname);
                                            }
                                            else{
                                                helper.updateagentstatus(statusname, helper.getagentphonenumberonly(agentid.get(position)));
                                            }



                                            // Rebuilding the lists and adapter is what makes the
                                            // changed icon appear.
                                            loadingusers();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });
                            }
                        });
                        loadthread.start();
                    }
                });


                // The target screen gets its context through the session: where it was opened from
                // and which agent id to edit.
                edituser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (agentid.get(position).equals(session.GetGreetingType("agentid"))) {
                            session.setgreetingtype("edituserfrom", "yourusersadmin");
                            session.setgreetingtype("teamagentid", session.GetGreetingType("agentid"));
                        }
                        else{
                            session.setgreetingtype("edituserfrom", "yourusers");
                            session.setgreetingtype("teamagentid", agentid.get(position));
                        }


                        Intent i = new Intent(YourUsers.this, EditUserProfile2.class);
                        startActivity(i);

                    }
                });

            }

            return vi;
        }
    }


    /**
     * Shows the message in a dialog stretched to the full screen size; tapping the OK area cancels
     * it.
     */
    public void customdialog(String msgtextdisplay) {

        final Dialog dialog = new Dialog(this, R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);
        dialog.getWindow().setLayout(screenwidth, screenheight);

        final RelativeLayout popoklayout = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
        final TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);

        popuptext.setText(msgtextdisplay);
        dialog.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }


    /**
     * Only all-digit strings longer than 2 characters are reformatted; anything else is returned
     * unchanged. Each branch's output is 17 characters or more, so a later length check cannot
     * match again.
     */
    public String numberformat(String phone) {

        if (phone.matches("^[0-9]*$") && phone.length() > 2) {
            if (phone.length() == 11) {
                // For 11 digits the leading digit is dropped: "15551234567" becomes "+1 (555)
                // 123-4567".
                phone = "+1 (" + phone.substring(1, 4) + ") " + phone.substring(4, 7) + "-" + phone.substring(7);
            }

            if (phone.length() == 10) {
                // For 10 digits the result has a dash after the bracket: "5551234567" becomes "+1
                // (555)-123-4567".
                phone = "+1 (" + phone.substring(0, 3) + ")-" + phone.substring(3, 6) + "-" + phone.substring(6);
            }

            if (phone.length() == 12) {
                // For 12 digits the first two digits form the prefix: "445551234567" becomes "+44
                // 5551234567".
                phone = "+" + phone.substring(0, 2) + " " + phone.substring(2);
            }
        }

        return phone;

    }


    // returns the text unchanged
    public static String caseFirst(String str)
    {
        return str;
    }

    /**
     * The back press is consumed without calling super, so leaving this screen goes through Done,
     * which opens the main screen.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Runs the request that links agents to the selected virtual number on a background thread.
     * Nothing happens after it finishes.
     */
    @SuppressLint("ShowToast")
    class setagentstonoinput extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        protected String doInBackground(String... args) {
            try {

                ServiceHandler uploadfile = new ServiceHandler();
                // Uses the virtual number and profile key stored in the session; the reply is kept
                // in resultss.
                resultss = uploadfile.makeServiceCall("https://admin.phoneapp.example/Mobile_Android_Version9/LinkAgentsToNoInput?virtualnumber=" + session.GetGreetingType("selectedvirtualnumber") + "&servicepwd=" + session.GetGreetingType("profilekey"));


            } catch (Exception e) {
                e.printStackTrace();

            }
            return "";
        }

        protected void onPostExecute(String result) {

        }
    }


    /**
     * Cancels the link request if Done started it; cancel(true) also interrupts the worker thread
     * if it is running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (setagentstonoinputbg != null) {
            setagentstonoinputbg.cancel(true);
        }

    }

    /**
     * Checks whether this app appears in the secure setting that lists enabled notification
     * listeners. It returns false when that setting is absent, and matches by a substring search
     * for the package name.
     */
    @SuppressLint("SettingNotFound")
    private boolean checkNotificationSetting() {
        String s = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        String name = getPackageName();
        return s != null && s.contains(name);
    }


}
