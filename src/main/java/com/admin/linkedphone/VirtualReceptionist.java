/*
 * Shows a phone menu's options for either open or closed hours and lets the user switch between
 * the two modes. onCreate fills a fixed list of twelve keys, wires the tab and button listeners,
 * and attaches CustomAdapterMenuOptions, which turns each key into a row. The shared field
 * selectedhours is set by the two tab click handlers and read by the adapter, so it has to change
 * before a new adapter is installed. LoadAlbums is a background task that shows a progress dialog
 * and requests the options of the session's selected virtual number from a web service.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.ServiceHandler;

import java.util.ArrayList;

public class VirtualReceptionist extends Activity {
    RelativeLayout openhourslayout, closedhourslayout, newcallmenuoptionlayout;
    TextView openhours, closedhours, done;
    /**
     * Holds "open" or "closed". It starts as "open", so the open tab's touch and click handlers do
     * nothing until the closed tab has been chosen.
     */
    String selectedhours = "open";
    /**
     * Raw list of key strings, filled once in onCreate. The adapter takes both its row count and
     * each row's content from this list by position.
     */
    ArrayList optionslist = new ArrayList();
    ListView optionslistview;
    ImageView backbutton;
    LinearLayout hourslayout;
    SessionManager session;
    /**
     * Created in LoadAlbums.onPreExecute and kept on the activity rather than on the task.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_receptionist);
        // Both the back button listener and LoadAlbums read and write values through this session.
        session = new SessionManager(getApplicationContext());
        openhours = (TextView) findViewById(R.id.openhours);
        closedhours = (TextView) findViewById(R.id.closedhours);
        done = (TextView) findViewById(R.id.done);
        backbutton = (ImageView) findViewById(R.id.backbutton);
        hourslayout = (LinearLayout) findViewById(R.id.hourslayout);
        newcallmenuoptionlayout = (RelativeLayout) findViewById(R.id.newcallmenuoptionlayout);
        openhourslayout = (RelativeLayout) findViewById(R.id.openhourslayout);
        closedhourslayout = (RelativeLayout) findViewById(R.id.closedhourslayout);
        optionslistview = (ListView) findViewById(R.id.optionslistview);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores "inboundcallpause" as "false" in the session before MainScreen is
                // started.
                session.setgreetingtype("inboundcallpause", "false");
                Intent intent = new Intent(com.admin.linkedphone.VirtualReceptionist.this, MainScreen.class);
                startActivity(intent);
            }
        });
        // The order of insertion is the on-screen order: G, 1 to 9, 0, N. Twelve rows in all.
        optionslist.add("G");
        optionslist.add("1");
        optionslist.add("2");
        optionslist.add("3");
        optionslist.add("4");
        optionslist.add("5");
        optionslist.add("6");
        optionslist.add("7");
        optionslist.add("8");
        optionslist.add("9");
        optionslist.add("0");
        optionslist.add("N");
        CustomAdapterMenuOptions adapter = new CustomAdapterMenuOptions();
        optionslistview.setAdapter(adapter);
        // Gives pressed feedback only while open hours is not the selected mode. A hashed oval is
        // shown on ACTION_DOWN and the plain oval comes back on ACTION_UP.
        openhourslayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!selectedhours.equalsIgnoreCase("open")) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // From Lollipop on, the themed getDrawable overload is used. Older
                        // versions take the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            openhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_hash_oval, getTheme()));
                        } else {
                            openhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_hash_oval));
                        }
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            openhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2, getTheme()));
                        } else {
                            openhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2));
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires after ACTION_UP.
                return false;
            }
        });
        openhourslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already selected changes nothing. Otherwise the green
                // background and white text move to this tab, and the other tab goes back to
                // black.
                if (!selectedhours.equalsIgnoreCase("open")) {
                    selectedhours = "open";
                    openhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercoder_green));
                    closedhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2));
                    closedhours.setTextColor(getResources().getColor(R.color.black));
                    openhours.setTextColor(getResources().getColor(R.color.white));
                    // A fresh adapter makes the list ask again for every visible row, so text that
                    // includes selectedhours is rebuilt. For example, "Sales closed" becomes
                    // "Sales open".
                    com.admin.linkedphone.VirtualReceptionist.CustomAdapterMenuOptions adapter = new com.admin.linkedphone.VirtualReceptionist.CustomAdapterMenuOptions();
                    optionslistview.setAdapter(adapter);
                }
            }
        });
        closedhourslayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same pressed feedback as the open tab, active only while closed hours is not
                // selected.
                if (!selectedhours.equalsIgnoreCase("closed")) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            closedhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_hash_oval, getTheme()));
                        } else {
                            closedhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_hash_oval));
                        }
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            closedhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2, getTheme()));
                        } else {
                            closedhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2));
                        }
                    }
                }
                return false;
            }
        });
        closedhourslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the open tab: it sets selectedhours first, swaps the colours, then
                // rebuilds the rows through a new adapter.
                if (!selectedhours.equalsIgnoreCase("closed")) {
                    selectedhours = "closed";
                    openhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval2));
                    closedhourslayout.setBackground(getResources().getDrawable(R.drawable.bordercoder_green));
                    closedhours.setTextColor(getResources().getColor(R.color.white));
                    openhours.setTextColor(getResources().getColor(R.color.black));
                    com.admin.linkedphone.VirtualReceptionist.CustomAdapterMenuOptions adapter = new com.admin.linkedphone.VirtualReceptionist.CustomAdapterMenuOptions();
                    optionslistview.setAdapter(adapter);
                }
            }
        });
        // Switches between light and full green while the layout is pressed.
        newcallmenuoptionlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    newcallmenuoptionlayout.setBackgroundResource(R.drawable.bordercoder_green_light);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    newcallmenuoptionlayout.setBackgroundResource(R.drawable.bordercoder_green);
                }
                // Returning true consumes every event, so the view's own touch handling, including
                // any click listener on it, does not run.
                return true;
            }
        });
    }

    /**
     * onPreExecute runs on the UI thread and shows a modal dialog that cannot be cancelled.
     * doInBackground does the request off the UI thread. onPostExecute then receives
     * doInBackground's return value, which is null.
     */
    class LoadAlbums extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VirtualReceptionist.this, 5);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Requests the menu options of the selected virtual number.
         */
        protected String doInBackground(String... args) {
            // The selected virtual number is read from the session and appended to the query as it
            // is. closedmenuname is sent with no value.
            String menuoptionsurl = "https://service.example/Ivrpop_Webservice_new/VirtualNumOptionsNew?virtualnum=" + session.GetGreetingType("selectedvirtualnumber") + "&closedmenuname=";
            ServiceHandler sh = new ServiceHandler();
            sh.makeServiceCall(menuoptionsurl);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
        }
    }

    /**
     * Builds rows only in getView. getItem and getItemId return null and 0 for every position.
     */
    class CustomAdapterMenuOptions extends BaseAdapter {
        @Override
        public int getCount() {
            int totaloptions = 0;
            totaloptions = optionslist.size();
            // The row count is the size of optionslist, twelve after onCreate.
            return optionslist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the application context's inflater, so rows are inflated without the activity's
            // theme.
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated only when no recycled convertView is given. Every row is then
            // filled in for its position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menuoptionrow, null, false);
            }
                // Looked up again on every call, whether the row is new or recycled.
                TextView optionname = (TextView) convertView.findViewById(R.id.optionname);
                TextView optiontype = (TextView) convertView.findViewById(R.id.optiontype);
                TextView optiontype2 = (TextView) convertView.findViewById(R.id.optiontype2);
                TextView dtmf = (TextView) convertView.findViewById(R.id.dtmf);
                int optiontypenumber = 0;
                // String concatenation turns a null entry into the text "null" instead of
                // throwing.
                String code = optionslist.get(position) + "";
                // Entries that are empty or read "null" skip both switches. The row is then
                // returned untouched, which for a recycled view keeps whatever text it showed
                // before.
                if (!optionslist.get(position).toString().equalsIgnoreCase("") && !optionslist.get(position).toString().equalsIgnoreCase("null")) {
                    try {
                        // keys without a row layout map to -1 and leave the row blank
                        switch (code) {
                            // Maps each key to a row type: G gives 0, keys 1 to 4 give 1 to 4, and
                            // 0 gives 5. The keys 5 to 9, N and anything else give -1. For
                            // example, position 10 holds "0", which gives type 5, the Voicemail
                            // row.
                            case "G": {
                                optiontypenumber = 0;
                                break;
                            }
                            case "1": {
                                optiontypenumber = 1;
                                break;
                            }
                            case "2": {
                                optiontypenumber = 2;
                                break;
                            }
                            case "3": {
                                optiontypenumber = 3;
                                break;
                            }
                            case "4": {
                                optiontypenumber = 4;
                                break;
                            }
                            case "5": {
                                optiontypenumber = -1;
                                break;
                            }
                            case "6": {
                                optiontypenumber = -1;
                                break;
                            }
                            case "7": {
                                optiontypenumber = -1;
                                break;
                            }
                            case "8": {
                                optiontypenumber = -1;
                                break;
                            }
                            case "9": {
                                optiontypenumber = -1;
                                break;
                            }
                            case "0": {
                                optiontypenumber = 5;
                                break;
                            }
                            default: {
                                optiontypenumber = -1;
                                break;
                            }
                        }
                        // The -1 case gets a freshly inflated row, so those rows keep the text from
                        // menuoptionrow.
                        switch (optiontypenumber) {
                            // Each shown case sets all four text views, including an empty
                            // optiontype2, so a recycled row never keeps a line from its previous
                            // position. With selectedhours "closed", this row reads "Company
                            // Greeting closed".
                            case 0: {
                                dtmf.setText("G");
                                optionname.setText("Company Greeting " + selectedhours);
                                optiontype.setText("Type : Play Message");
                                optiontype2.setText("");
                                break;
                            }
                            case 1: {
                                dtmf.setText("1");
                                optionname.setText("Hours & Location");
                                optiontype.setText("Type : Play Message");
                                optiontype2.setText("");
                                break;
                            }
                            case 2: {
                                dtmf.setText("2");
                                optionname.setText("Customer Service");
                                // These queue and line counts are fixed text, the same in both
                                // modes.
                                optiontype.setText("Call Queue: 5");
                                optiontype2.setText("Active Lines: 8");
                                break;
                            }
                            case 3: {
                                dtmf.setText("3");
                                optionname.setText("Sales " + selectedhours);
                                optiontype.setText("Call Queue: 2");
                                optiontype2.setText("Active Lines: 1");
                                break;
                            }
                            case 4: {
                                dtmf.setText("4");
                                optionname.setText("Directory");
                                optiontype.setText("Type: Directory");
                                optiontype2.setText("");
                                break;
                            }
                            case 5: {
                                // The row type is 5, but the key shown to the user is "0".
                                dtmf.setText("0");
                                optionname.setText("Voicemail " + selectedhours);
                                optiontype.setText("Type: Voicemail");
                                optiontype2.setText("");
                                break;
                            }
                            default: {
                                // Positions 5 to 9 and 11 end up here, six of the twelve rows. The
                                // view passed in is replaced by a newly inflated row, and this
                                // method returns the new view.
                                convertView = inflater.inflate(R.layout.menuoptionrow, null, false);
                                break;
                            }

                        }

                    } catch (Exception exception) {
                        // The exception is only logged. The row goes back with whatever text was
                        // set before the failure.
                        Log.e("Exception : ", exception.toString());

                    }
                }
            // In the default case this is the newly inflated view, not the recycled one passed in.
            return convertView;
        }
    }
}
