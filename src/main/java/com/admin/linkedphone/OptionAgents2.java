/*
 * Lets the user pick which agents take calls for one menu option of a call-routing menu, whose
 * whole tree is a JSON string kept in the session. onCreate builds parallel per-row lists from the
 * local agent table plus the session's own agent, ticks rows already attached to the option, and
 * seeds two "$"-separated name strings: the live selection and the starting one. Row taps edit the
 * live string. Save compares the two with checkagents and, if they differ, posts the names from a
 * worker thread; setagentstooption then writes the returned agents into the session JSON before
 * onBackPressed opens the next screen.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.CricleProgressBarCustom;
import com.admin.linkedphone.util.ServiceHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen state: the per-row parallel lists read by CustomAdapterCallRecipients, the two
 * selection strings, and the dialog and bitmap that later steps close or recycle.
 */
public class OptionAgents2 extends Activity {

    /**
     * Session store read with GetGreetingType and written with setgreetingtype; it carries the
     * menu JSON under "virtualreceptionistdata", the selected menu and option keys, and the flags
     * that decide where onBackPressed goes.
     */
    SessionManager session;
    ListView callrecipientslistview;
    RelativeLayout adduserrl, closelayout, savelayout, donerl;
    TextView titleview;
    ImageView vmgreeting_iv, vmreceipents_iv;
    ImageView vmgreeting_iv2, vmreceipents_iv2;
    /**
     * Seven hex colours for the initials badges; getcolorfont picks one per capital letter, in
     * groups of four letters for A to T and three letters each for U to W and X to Z.
     */
    String fontcolor1 = "#F72A18";
    String fontcolor2 = "#F78A18";
    String fontcolor3 = "#3D9970";
    String fontcolor4 = "#367BD4";
    String fontcolor5 = "#BD37FE";
    String fontcolor6 = "#FD6E6E";
    String fontcolor7 = "#CB1471";
    CricleProgressBarCustom progressbar1;
    /**
     * agentid, agentfirstname, agentlastname, contactstatus and agentexists each get one entry per
     * row, in the same order, so index i in each describes the same row; getView reads them all by
     * position.
     */
    List<String> agentid = new ArrayList<>();
    List<String> agentfirstname = new ArrayList<>();
    List<String> agentlastname = new ArrayList<>();
    List<String> contactstatus = new ArrayList<>();
    List<String> agentstatus = new ArrayList<>();
    List<String> agentexists = new ArrayList<>();
    List agentNamesList = new ArrayList();

    /**
     * Display size in pixels, used to size the footer and the save button and to stretch both
     * dialogs over the full screen.
     */
    int screenwidth, screenheight;
    /**
     * Blocking dialog from buffering(), shown before the save request starts and cancelled on the
     * UI thread once the response arrives.
     */
    private Dialog dialogcall;
    AppDatabaseHelper helper;
    /**
     * Holds the most recently decoded and circle-cropped avatar; onDestroy recycles it.
     */
    Bitmap bmap;
    /**
     * Live selection: lowercase names, each followed by "$", behind a leading "$", e.g. "$ann
     * lee$bob$". The leading "$" lets a whole name be matched as "$name$". Row taps and
     * agetnexistsforoption both append to it.
     */
    String selectedAgents = "$";
    /**
     * Same format, but only agetnexistsforoption appends to it, so it records the agents already
     * attached to the option when the screen opened; save compares it with selectedAgents.
     */
    String selectedAgents2 = "$";
    /**
     * Rows from the agent table: index 0 is the id, 1 the first name, 2 the last name, 3 the
     * status text, and 4 the flag that is compared with "true" to allow a stored photo.
     */
    public ArrayList<String[]> adapterListTwo;

    /**
     * Wires up the views, sizes them from the display, fills the row lists, attaches the adapter
     * and sets the button and row listeners. The lists must be complete before the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_agents2);
        //Initialize Object
        session = new SessionManager(getApplicationContext());
        helper = new AppDatabaseHelper(this);

        progressbar1 = (CricleProgressBarCustom) findViewById(R.id.progressbar1);
        closelayout = (RelativeLayout) findViewById(R.id.closelayout);
        savelayout = (RelativeLayout) findViewById(R.id.savelayout);
        callrecipientslistview = (ListView) findViewById(R.id.callrecipientslistview);
        titleview = (TextView) findViewById(R.id.titleview);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenwidth = displayMetrics.widthPixels;
        screenheight = displayMetrics.heightPixels;

        // Applies on every release from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // With translucent status cleared and system bar backgrounds drawn, the colour set
            // below is painted behind the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
            }
        }
        // Starts with the progress bar hidden and close, save and the list enabled.
        setenabled();
        // The "advanced" entry path shows a fixed title. Otherwise the option name is shown with
        // hyphens turned into spaces, e.g. "sales-team" becomes "sales team", and caseFirst leaves
        // it as it is.
        if (session.GetGreetingType("comingfrom_agent").equalsIgnoreCase("advanced")) {
            titleview.setText("Route Call");
        } else {
            titleview.setText(caseFirst((session.GetGreetingType("tempoptionname")).replaceAll("-", " ")));
        }
        vmreceipents_iv = (ImageView) findViewById(R.id.recipients_iv);
        vmgreeting_iv = (ImageView) findViewById(R.id.vmgreeting_iv);

        // Converts 80dp to pixels with rounding: density 2.0 gives 80 * 2.0 + 0.5 = 160.5, cast to
        // 160. Both icons get the same size in both directions.
        vmgreeting_iv.getLayoutParams().width = (int) (80 * getResources().getDisplayMetrics().density
                + 0.5f);
        vmgreeting_iv.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density
                + 0.5f);
        vmreceipents_iv.getLayoutParams().width = (int) (80 * getResources().getDisplayMetrics().density
                + 0.5f);
        vmreceipents_iv.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density
                + 0.5f);

        ((LinearLayout) findViewById(R.id.footer)).getLayoutParams().height = (int) (screenheight / (12.5));
        // Save button is a tenth of the width high and two fifths of it wide; with a width of 1080
        // that is 108 by (1080 / 5) * 2 = 432, since the integer division happens first.
        savelayout.getLayoutParams().height = screenwidth / 10;
        savelayout.getLayoutParams().width = ((screenwidth / 5) * 2);

        vmgreeting_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before opening the greeting screen, marks the session as coming from this
                // screen, turns off server loading and the greeting pause, and stores the live
                // selection string under "selectedagentss", including taps not yet saved.
                session.setgreetingtype("comingfrom_optionagents", "agents");
                session.setgreetingtype("loadfromserver", "false");
                session.setgreetingtype("greetingpage", "agent");
                session.setgreetingtype("inboundcallcompnygreetingpause", "false");
                session.setgreetingtype("selectedagentss", selectedAgents);

                Intent intent = new Intent(OptionAgents2.this,CompanyGreeting.class);
                    startActivity(intent);
            }
        });
        vmreceipents_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the same origin flag and the live selection string as the greeting button
                // does, then opens the recipients screen.
                session.setgreetingtype("comingfrom_optionagents", "agents");
                session.setgreetingtype("selectedagentss", selectedAgents);
                startActivity(new Intent(OptionAgents2.this, VoicemailRecipients.class));
            }
        });

        closelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close runs the same navigation as back, so it starts the screen chosen from the
                // session flags.
                onBackPressed();
            }
        });
        // Fresh lists replace the field initialisers, so row indices start at 0 each time onCreate
        // runs.
        agentid = new ArrayList();
        agentfirstname = new ArrayList();
        agentlastname = new ArrayList();
        contactstatus = new ArrayList();
        agentstatus = new ArrayList();
        agentexists = new ArrayList();
        adapterListTwo = new ArrayList<>();
        // Database rows come first, one per stored agent, in the order getagents returns them.
        if (helper.getagentscount() > 0) {
            adapterListTwo = helper.getagents();
            for (int k = 0; k < adapterListTwo.size(); k++) {

                // The name is first and last name joined by a space and trimmed, so an empty last
                // name gives just the first name. When it finds that name on the option, the check
                // also appends it to both selection strings, which is how preselected rows start
                // ticked and counted.
                if (agetnexistsforoption(session.GetGreetingType("virtualreceptionistdata"),
                        session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent",
                        (adapterListTwo.get(k)[1] + " " + adapterListTwo.get(k)[2]).trim())) {
                    agentexists.add("true");
                } else {
                    agentexists.add("false");
                }
                agentid.add(adapterListTwo.get(k)[0]);
                agentfirstname.add(adapterListTwo.get(k)[1]);
                agentlastname.add(adapterListTwo.get(k)[2]);
                // Status text maps ignoring case: Ready or Enabled to Online, Disabled to Offline,
                // Busy to Busy. Any other value adds no entry to agentstatus.
                if ((adapterListTwo.get(k)[3]).equalsIgnoreCase("Ready")
                        || (adapterListTwo.get(k)[3]).equalsIgnoreCase("Enabled")) {
                    agentstatus.add("Online");
                } else if ((adapterListTwo.get(k)[3]).equalsIgnoreCase("Disabled")) {
                    agentstatus.add("Offline");
                } else if ((adapterListTwo.get(k)[3]).equalsIgnoreCase("Busy")) {
                    agentstatus.add("Busy");
                }
                // getView later compares this flag with "true" to decide whether a stored photo
                // may be shown for the row.
                contactstatus.add(adapterListTwo.get(k)[4]);
            }
        }

        // The session's own agent is appended as the last row and checked the same way by its
        // trimmed name. It is added even when the agent table is empty.
        if (agetnexistsforoption(session.GetGreetingType("virtualreceptionistdata"),
                session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent",
                (session.GetGreetingType("agentname")).trim())) {
            agentexists.add("true");
        } else {
            agentexists.add("false");
        }
        agentid.add(session.GetGreetingType("agentid"));
        // The whole name goes into the first-name list with an empty last name, so its row label
        // is that name and its badge shows one initial at most.
        agentfirstname.add(session.GetGreetingType("agentname"));
        agentlastname.add("");

        // Same status mapping as for database rows, read from the session.
        if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Ready")) {
            agentstatus.add("Online");
        } else if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Enabled")) {

            agentstatus.add("Online");
        } else if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Disabled")) {
            agentstatus.add("Offline");
        } else if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy")) {
            agentstatus.add("Busy");
        }
        // The contact flag for the session agent comes from the session, keeping contactstatus the
        // same length as agentid.
        contactstatus.add(session.GetGreetingType("agentsprofilestatus"));

        try {
            // The adapter sizes itself by agentid and reads every list by position.
            CustomAdapterCallRecipients customAdapterRecipients = new CustomAdapterCallRecipients();
            callrecipientslistview.setAdapter(customAdapterRecipients);
            customAdapterRecipients.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        savelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips one leading and one trailing "$" from a copy of the live selection, e.g.
                // "$ann$bob$" becomes "ann$bob". selectedAgents2 is trimmed in place the same way,
                // so both strings have the same shape for checkagents.
                String agentnames = selectedAgents;
                if (agentnames.startsWith("$")) {
                    agentnames = agentnames.substring(1, agentnames.length());
                }
                if (agentnames.endsWith("$")) {
                    agentnames = agentnames.substring(0, agentnames.length() - 1);
                }
                if (selectedAgents2.startsWith("$")) {
                    selectedAgents2 = selectedAgents2.substring(1, selectedAgents2.length());
                }
                if (selectedAgents2.endsWith("$")) {
                    selectedAgents2 = selectedAgents2.substring(0, selectedAgents2.length() - 1);
                }
                // An empty selection "$" trims to "" and fails this test, so the user is asked to
                // pick someone and nothing is sent.
                if (agentnames.length() > 1) {

                    // checkagents returns false only when both lists hold the same number of names
                    // and every live name is found in the starting list. In that case nothing has
                    // changed, and the screen just navigates back without a request.
                    if (checkagents(agentnames, selectedAgents2)) {
                        // Copied into a final local because the worker thread's anonymous class
                        // reads it.
                        final String agentlist = agentnames;
                        // The dialog is shown before the thread starts, so dialogcall is already
                        // set when the UI runnable later cancels it.
                        buffering();
                        // The network call runs on this worker thread, off the main thread; all
                        // dialog and navigation work is posted back with runOnUiThread.
                        final Thread uithread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    ServiceHandler servicehandler = new ServiceHandler();
                                    // The service password parameter is the session's profile key.
                                    String profilekey = session.GetGreetingType("profilekey");
                                    String dtmf = session.GetGreetingType("tempoptiondtmf");
                                    String optonname = session.GetGreetingType("tempoptionname");
                                    // The session key is the selected menu name plus
                                    // "openorclose". When that key holds "close", the menu name
                                    // gets a "closed" suffix, e.g. "main" becomes "mainclosed".
                                    // setagentstooption and agetnexistsforoption apply the same
                                    // rule, so all three address the same menu.
                                    String menuexitopen = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
                                    String menu_name = session.GetGreetingType("selectedmenuname");
                                    if (menuexitopen.equalsIgnoreCase("close")) {
                                        menu_name = menu_name + "closed";
                                    }
                                    // The names are URL-encoded, so the server gets them exactly as held.
                                    final String reult = servicehandler.makeServiceCall("https://admin.callrouting.example/Mobile_Android_Version9/AddAgents2Android?servicepwd=" + profilekey + "&dtmf=" + dtmf + "&optionname=" + URLEncoder.encode(optonname, "UTF-8") + "&menuname=" + URLEncoder.encode(menu_name, "UTF-8") + "&agentnames=" + URLEncoder.encode(agentlist, "UTF-8"));

                                    OptionAgents2.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Any error from cancelling the dialog is printed,
                                                // and the response is still handled.
                                                dialogcall.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // A reply containing "true" anywhere takes this
                                            // branch. It is parsed as JSON, the agents are written
                                            // into the session when present, and the screen
                                            // navigates back either way. If parsing fails, the
                                            // error is printed and the user stays on this screen.
                                            if (reult.contains("true")) {
                                                try {
                                                    JSONObject resultobject = new JSONObject(reult);
                                                    if (resultobject.has("agents")) {
                                                        setagentstooption(session.GetGreetingType("virtualreceptionistdata"),
                                                                session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent",
                                                                resultobject, session.GetGreetingType("tempoptionname"));
                                                    }
                                                    // Marks the origin for the next screen before
                                                    // leaving.
                                                    session.setgreetingtype("comingfrom", "callrecipients");
                                                    onBackPressed();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    // A reply without "true" still counts as applied
                                                    // when it parses and carries an "agents" array.
                                                    // Otherwise the dialog is already gone and the user
                                                    // stays on this screen.
                                                    JSONObject resultobject = new JSONObject(reult);
                                                    if (resultobject.has("agents")) {
                                                        setagentstooption(session.GetGreetingType("virtualreceptionistdata"),
                                                                session.GetGreetingType("selectedmenuname"), session.GetGreetingType("tempoptiondtmf"), "agent",
                                                                resultobject, session.GetGreetingType("tempoptionname"));
                                                        session.setgreetingtype("comingfrom", "callrecipients");
                                                        onBackPressed();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        uithread.start();
                    } else {
                        onBackPressed();
                    }
                } else {
                    customdialog("Select at least one call recipient.");
                }
            }
        });
        // Tapping a row toggles its name in the live selection string and swaps the tick image on
        // that row view; agentexists is not updated.
        callrecipientslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long id) {
                // The name is read from the row label, which getView sets to the trimmed full
                // name. agetnexistsforoption appends the same form, so both paths spell names
                // alike.
                String name = ((TextView) v.findViewById(R.id.agentname)).getText().toString();
                ImageView iv = (ImageView) v.findViewById(R.id.iconimage);
                Log.d("name ", name + " " + id);
                // Matching ignores case and needs the whole name, through the "$" on both sides,
                // e.g. "$ann$" inside "$ann$bob$".
                if (selectedAgents.toLowerCase().contains("$" + name.toLowerCase() + "$")) {
                    iv.setImageResource(R.drawable.deselect);
                    // Removal drops the name and its trailing "$": removing bob from "$ann$bob$"
                    // leaves "$ann$".
                    selectedAgents = selectedAgents.replace(name.toLowerCase() + "$", "");
                } else {
                    // Adding appends the lowercase name and a "$", which keeps the leading-"$"
                    // format.
                    selectedAgents = selectedAgents + name.toLowerCase() + "$";
                    iv.setImageResource(R.drawable.select);
                }

            }
        });
    }

    /**
     * Row adapter over the parallel lists; a row's position is its index in each list.
     */
    class CustomAdapterCallRecipients extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows agentid, which has one entry per row.
            return agentid.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, which the click listener logs.
            return i;
        }

        /**
         * All lookups and binding happen inside the view == null branch. A view passed back for
         * reuse is returned unchanged, which works because getItemViewType gives each position its
         * own type.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            View vi = view;
            if (view == null) {
                LayoutInflater vi1 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi1.inflate(R.layout.optionagentsnew, null, false);
                TextView firstnamefont = (TextView) vi.findViewById(R.id.firstnamefont);
                TextView lastnamefont = (TextView) vi.findViewById(R.id.lastnamefont);
                TextView nicktext = (TextView) vi.findViewById(R.id.agentname);
                ImageView iconimage = (ImageView) vi.findViewById(R.id.iconimage);
                ImageView agentpic = (ImageView) vi.findViewById(R.id.agentpic);
                RelativeLayout agent_rl = (RelativeLayout) vi.findViewById(R.id.agent_rl);

                // The photo is 40dp square and the initials box 42dp square, both converted to
                // pixels with rounding as in onCreate.
                agentpic.getLayoutParams().height = (int) (40 * getResources().getDisplayMetrics().density
                        + 0.5f);
                agentpic.getLayoutParams().width = (int) (40 * getResources().getDisplayMetrics().density
                        + 0.5f);

                agent_rl.getLayoutParams().height = (int) (42 * getResources().getDisplayMetrics().density
                        + 0.5f);
                agent_rl.getLayoutParams().width = (int) (42 * getResources().getDisplayMetrics().density
                        + 0.5f);
                // Rows whose trimmed name is empty or the text "null" are returned inflated but
                // unbound, with no label and no tick state set.
                String name = (agentfirstname.get(i) + " " + agentlastname.get(i)).trim();
                if (!(name.equalsIgnoreCase("")) && (!(name.equalsIgnoreCase("null")))) {
                    // A stored photo is tried only when the row's contact flag is "true" and
                    // external storage write permission is granted. Otherwise the initials branch
                    // below runs.
                    int check_externalpermission = ContextCompat.checkSelfPermission(OptionAgents2.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (contactstatus.get(i).equalsIgnoreCase("true") && check_externalpermission == PackageManager.PERMISSION_GRANTED) {
                        agentpic.setVisibility(View.VISIBLE);
                        agent_rl.setVisibility(View.GONE);
                        try {
                            // The file name is the company name with spaces removed, then the
                            // agent id, then ".png": company "ab cd" with id 17 gives "abcd17.png"
                            // in the hidden agent folder.
                            if (picexists("agent", session.getcompanyname().replace(" ", "") + agentid.get(i) + ".png")) {

                                bmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath() + "/LinkedPhone/.agent/" + session.getcompanyname().replace(" ", "") + agentid.get(i) + ".png");
                                // The bitmap is decoded and then cropped to a circle.
                                // getCircleBitmap recycles the uncropped one, so bmap ends up
                                // holding only the cropped result.
                                bmap = getCircleBitmap(bmap);
                                agentpic.setImageBitmap(bmap);
                            } else {
                                // With no photo file, the initials box is shown. Each initial is
                                // the uppercased first character, coloured by getcolorfont. An
                                // empty name makes charAt(0) throw, which blanks that letter, so
                                // the session agent's row shows only a first initial.
                                agentpic.setVisibility(View.GONE);
                                agent_rl.setVisibility(View.VISIBLE);
                                try {
                                    char firstchar = Character.toUpperCase(agentfirstname.get(i).charAt(0));
                                    firstnamefont.setTextColor(Color.parseColor(getcolorfont("" + firstchar)));
                                    firstnamefont.setText("" + (Character.toUpperCase(agentfirstname.get(i).trim().charAt(0))));
                                } catch (Exception e) {
                                    firstnamefont.setText("");
                                    e.printStackTrace();
                                }
                                try {
                                    char lastchar = Character.toUpperCase(agentlastname.get(i).charAt(0));
                                    lastnamefont.setTextColor(Color.parseColor(getcolorfont("" + lastchar)));
                                    lastnamefont.setText("" + (Character.toUpperCase(agentlastname.get(i).trim().charAt(0))));
                                } catch (Exception e) {
                                    lastnamefont.setText("");
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any error while checking, decoding or cropping falls back to the
                            // same initials box as a missing file.
                            agentpic.setVisibility(View.GONE);
                            agent_rl.setVisibility(View.VISIBLE);
                            try {
                                char firstchar = Character.toUpperCase(agentfirstname.get(i).charAt(0));
                                firstnamefont.setTextColor(Color.parseColor(getcolorfont("" + firstchar)));
                                firstnamefont.setText("" + (Character.toUpperCase(agentfirstname.get(i).trim().charAt(0))));
                            } catch (Exception qq) {
                                firstnamefont.setText("");
                                qq.printStackTrace();
                            }
                            try {
                                char lastchar = Character.toUpperCase(agentlastname.get(i).charAt(0));
                                lastnamefont.setTextColor(Color.parseColor(getcolorfont("" + lastchar)));
                                lastnamefont.setText("" + (Character.toUpperCase(agentlastname.get(i).trim().charAt(0))));
                            } catch (Exception qq) {
                                lastnamefont.setText("");
                                qq.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // Without a photo, the initials depend on which names are non-empty: both
                        // letters, the first only, or the last only.
                        agentpic.setVisibility(View.GONE);
                        agent_rl.setVisibility(View.VISIBLE);
                        try {
                            if (agentfirstname.get(i).length() > 0 && (agentlastname.get(i).trim().length() > 0)) {
                                char firstchar = Character.toUpperCase(agentfirstname.get(i).charAt(0));
                                firstnamefont.setTextColor(Color.parseColor(getcolorfont("" + firstchar)));
                                firstnamefont.setText("" + (Character.toUpperCase(agentfirstname.get(i).trim().charAt(0))));
                                char lastchar = Character.toUpperCase(agentlastname.get(i).charAt(0));
                                lastnamefont.setTextColor(Color.parseColor(getcolorfont("" + lastchar)));
                                lastnamefont.setText("" + (Character.toUpperCase(agentlastname.get(i).trim().charAt(0))));
                            } else if (agentfirstname.get(i).length() > 0 && (agentlastname.get(i).length() < 1)) {
                                char firstchar = Character.toUpperCase(agentfirstname.get(i).charAt(0));
                                firstnamefont.setTextColor(Color.parseColor(getcolorfont("" + firstchar)));
                                firstnamefont.setText("" + (Character.toUpperCase(agentfirstname.get(i).trim().charAt(0))));
                            } else if (agentfirstname.get(i).length() < 1 && (agentlastname.get(i).length() > 0)) {
                                char lastchar = Character.toUpperCase(agentlastname.get(i).charAt(0));
                                lastnamefont.setTextColor(Color.parseColor(getcolorfont("" + lastchar)));
                                lastnamefont.setText("" + (Character.toUpperCase(agentlastname.get(i).trim().charAt(0))));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The label is the trimmed full name. The tick comes from agentexists as
                        // computed in onCreate, not from the live selection.
                        nicktext.setText(OptionAgents2.caseFirst(name.trim()));
                        if (agentexists.get(i).equalsIgnoreCase("true")) {
                            iconimage.setImageResource(R.drawable.select);
                        } else {
                            iconimage.setImageResource(R.drawable.deselect);
                        }

                    } catch (Exception exception) {
                        Log.e("Exception : ", exception.toString());
                    }
                }
            }
            return vi;
        }

        @Override
        public int getViewTypeCount() {
            // one view type per row, so a row view is only reused for its own position
            return agentid.size();
        }

        /**
         * Returning the position itself keeps every type below getViewTypeCount, as the list
         * requires.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Makes the screen usable: progress bar hidden, and close, list and save enabled.
     */
    void setenabled() {
        progressbar1.setVisibility(View.GONE);
        closelayout.setEnabled(true);
        callrecipientslistview.setEnabled(true);
        savelayout.setEnabled(true);
    }

    /**
     * Opposite of setenabled: shows the progress bar and disables close, list and save.
     */
    void setdisabled() {
        progressbar1.setVisibility(View.VISIBLE);
        closelayout.setEnabled(false);
        callrecipientslistview.setEnabled(false);
        savelayout.setEnabled(false);
    }

    /**
     * Writes the server's agent list into the option that matches optiondtmf and optiontype in the
     * session's menu JSON. It creates the option, or the option list, when either is missing, then
     * saves the whole tree back under "virtualreceptionistdata". It returns "" in every case; if
     * the tree cannot be parsed, the error is printed and the session is left unchanged.
     */
    public String setagentstooption(String virutalreceptionistdata, String menuname, String optiondtmf,
                                    String optiontype, JSONObject agentsjson, String optionname) {
        JSONArray jmenuoptions;
        JSONObject jobjagentobj;
        try {
            JSONObject mainobject = new JSONObject(virutalreceptionistdata);
            JSONArray jarraymenus = mainobject.getJSONArray("menus");
            String menu_name = menuname;
            // The "closed" suffix depends on the session's selected menu, not on the menuname
            // argument; the callers shown pass that same selected menu.
            String menuexitopen = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
            if (menuexitopen.equalsIgnoreCase("close")) {
                menu_name = menu_name + "closed";
            }
            if (jarraymenus.length() > 0) {
                for (int i = 0; i < jarraymenus.length(); i++) {
                    JSONObject jobjmenu = jarraymenus.getJSONObject(i);
                    // Menu names match after trimming, ignoring case; the break further down stops
                    // after the first matching menu.
                    if ((jobjmenu.getString("menuname").trim()).equalsIgnoreCase(menu_name)) {
                        if (jobjmenu.has("menuoptions")) {
                            jmenuoptions = jobjmenu.getJSONArray("menuoptions");
                            try {
                                boolean optionexists = false;
                                if (jmenuoptions.length() > 0) {
                                    for (int j = 0; j < jmenuoptions.length(); j++) {
                                        jobjagentobj = jmenuoptions.getJSONObject(j);
                                        // optString gives "" for a missing key, so an option
                                        // without these fields simply fails to match instead of
                                        // throwing.
                                        if ((jobjagentobj.optString("optiondtmf").trim()).equalsIgnoreCase(optiondtmf) &&
                                                (jobjagentobj.optString("optiontype").trim()).equalsIgnoreCase(optiontype)) {
                                            optionexists = true;
                                            // Every matching option, not just the first, is reset:
                                            // callqueue becomes "0" and its agent array is rebuilt
                                            // from the reply.
                                            jobjagentobj.put("callqueue", "0");
                                            if (jobjagentobj.has("agents")) {
                                                jobjagentobj.remove("agents");
                                            }
                                            JSONArray jarrayagents = new JSONArray();
                                            // A reply without an "agents" array throws here and
                                            // lands in the catch below.
                                            JSONArray jarryagentdata = agentsjson.getJSONArray("agents");
                                            // Emails are joined with commas, skipping any already
                                            // contained in the string: agents with emails a, b, a
                                            // give "a,b".
                                            String emails = "";
                                            if (jarryagentdata.length() > 0) {
                                                // activeagents holds the agent count as a number, or
                                                // the string "0" when the reply's list is empty.
                                                jobjagentobj.put("activeagents", jarryagentdata.length());
                                                for (int k = 0; k < jarryagentdata.length(); k++) {
                                                    JSONObject jarrayagentobj = jarryagentdata.getJSONObject(k);

                                                    if (emails.length() > 0) {
                                                        if (!emails.contains(jarrayagentobj.getString("agentemail")))
                                                            emails = emails + "," + jarrayagentobj.getString("agentemail");
                                                    } else {
                                                        emails = jarrayagentobj.getString("agentemail");
                                                    }
                                                    JSONObject jarrayobjects = new JSONObject();
                                                    // Only these six fields are copied from each reply
                                                    // entry, and getString throws if any of them is
                                                    // missing.
                                                    jarrayobjects.put("agentname", jarrayagentobj.getString("agentname"));
                                                    jarrayobjects.put("userfirstname", jarrayagentobj.getString("userfirstname"));
                                                    jarrayobjects.put("userlastname", jarrayagentobj.getString("userlastname"));
                                                    jarrayobjects.put("agenttype", jarrayagentobj.getString("agenttype"));
                                                    jarrayobjects.put("agentemail", jarrayagentobj.getString("agentemail"));
                                                    jarrayobjects.put("extension", jarrayagentobj.getString("extension"));
                                                    jarrayagents.put(jarrayobjects);
                                                }
                                            } else {
                                                jobjagentobj.put("activeagents", "0");
                                            }
                                            jobjagentobj.put("agents", jarrayagents);
                                            // An existing optionreceipients value is kept; the
                                            // joined emails are written only when the key is
                                            // absent.
                                            if (!jobjagentobj.has("optionreceipients")) {
                                                jobjagentobj.put("optionreceipients", emails);
                                            }
                                        }

                                    }
                                }

                                // When no option matched, a new one is appended to the menu's
                                // options, with an empty id, prompt and transcription, the given
                                // option name, and the reply's agents.
                                if (!optionexists) {
                                    String emails = "";
                                    JSONArray jarray = jobjmenu.getJSONArray("menuoptions");
                                    JSONObject jobjoption = new JSONObject();
                                    jobjoption.put("menuoptionid", "");
                                    jobjoption.put("optiondtmf", optiondtmf);
                                    jobjoption.put("optiontype", optiontype);
                                    jobjoption.put("optionprompt", "");
                                    jobjoption.put("optionmenuname", optionname);
                                    jobjoption.put("transcriptiontext", "");
                                    jobjoption.put("callqueue", "0");
                                    JSONArray jarrayagents = new JSONArray();
                                    JSONArray jarryagentdata = agentsjson.getJSONArray("agents");
                                    if (jarryagentdata.length() > 0) {
                                        jobjoption.put("activeagents", jarryagentdata.length());
                                        for (int k = 0; k < jarryagentdata.length(); k++) {
                                            JSONObject jarrayagentobj = jarryagentdata.getJSONObject(k);
                                            if (emails.length() > 0) {
                                                if (!emails.contains(jarrayagentobj.getString("agentemail")))
                                                    emails = emails + "," + jarrayagentobj.getString("agentemail");
                                            } else {
                                                emails = jarrayagentobj.getString("agentemail");
                                            }
                                            JSONObject jarrayobjects = new JSONObject();
                                            jarrayobjects.put("agentname", jarrayagentobj.getString("agentname"));
                                            jarrayobjects.put("userfirstname", jarrayagentobj.getString("userfirstname"));
                                            jarrayobjects.put("userlastname", jarrayagentobj.getString("userlastname"));
                                            jarrayobjects.put("agenttype", jarrayagentobj.getString("agenttype"));
                                            jarrayobjects.put("agentemail", jarrayagentobj.getString("agentemail"));
                                            jarrayobjects.put("extension", jarrayagentobj.getString("extension"));
                                            jarrayagents.put(jarrayobjects);
                                        }
                                    } else {
                                        jobjoption.put("activeagents", "0");
                                    }
                                    jobjoption.put("agents", jarrayagents);
                                    if (!jobjoption.has("optionreceipients")) {
                                        jobjoption.put("optionreceipients", emails);
                                    }
                                    jarray.put(jobjoption);

                                }
                            } catch (JSONException e) {
                                // the existing options could not be updated: replace them with this option only
                                String emails = "";
                                if (jobjmenu.has("menuoptions")) {
                                    jobjmenu.remove("menuoptions");
                                }
                                JSONArray jarray = new JSONArray();
                                JSONObject jobjoption = new JSONObject();
                                jobjoption.put("menuoptionid", "");
                                jobjoption.put("optiondtmf", optiondtmf);
                                jobjoption.put("optiontype", optiontype);
                                jobjoption.put("optionprompt", "");
                                jobjoption.put("optionmenuname", optionname);
                                jobjoption.put("transcriptiontext", "");
                                jobjoption.put("callqueue", "0");
                                JSONArray jarrayagents = new JSONArray();
                                // The rebuild reads agentsjson again, so a reply lacking "agents"
                                // throws here too, this time to the outer catch, and the session
                                // is not written.
                                JSONArray jarryagentdata = agentsjson.getJSONArray("agents");
                                if (jarryagentdata.length() > 0) {
                                    jobjoption.put("activeagents", jarryagentdata.length());
                                    for (int k = 0; k < jarryagentdata.length(); k++) {
                                        JSONObject jarrayagentobj = jarryagentdata.getJSONObject(k);
                                        if (emails.length() > 0) {
                                            if (!emails.contains(jarrayagentobj.getString("agentemail")))
                                                emails = emails + "," + jarrayagentobj.getString("agentemail");
                                        } else {
                                            emails = jarrayagentobj.getString("agentemail");
                                        }
                                        JSONObject jarrayobjects = new JSONObject();
                                        jarrayobjects.put("agentname", jarrayagentobj.getString("agentname"));
                                        jarrayobjects.put("userfirstname", jarrayagentobj.getString("userfirstname"));
                                        jarrayobjects.put("userlastname", jarrayagentobj.getString("userlastname"));
                                        jarrayobjects.put("agenttype", jarrayagentobj.getString("agenttype"));
                                        jarrayobjects.put("agentemail", jarrayagentobj.getString("agentemail"));
                                        jarrayobjects.put("extension", jarrayagentobj.getString("extension"));
                                        jarrayagents.put(jarrayobjects);
                                    }
                                } else {
                                    jobjoption.put("activeagents", "0");
                                }
                                jobjoption.put("agents", jarrayagents);
                                if (!jobjoption.has("optionreceipients")) {
                                    jobjoption.put("optionreceipients", emails);
                                }
                                jarray.put(jobjoption);
                                jobjmenu.put("menuoptions", jarray);
                                e.printStackTrace();
                            }
                        } else {
                            // A menu with no options key gets a new list holding only this option.
                            JSONArray jarray = new JSONArray();
                            JSONObject jobjoption = new JSONObject();
                            jobjoption.put("menuoptionid", "");
                            jobjoption.put("optiondtmf", optiondtmf);
                            jobjoption.put("optiontype", optiontype);
                            jobjoption.put("optionprompt", "");
                            jobjoption.put("optionmenuname", optionname);
                            jobjoption.put("transcriptiontext", "");
                            jobjoption.put("callqueue", "0");
                            JSONArray jarrayagents = new JSONArray();
                            JSONArray jarryagentdata = agentsjson.getJSONArray("agents");
                            String emails = "";
                            if (jarryagentdata.length() > 0) {
                                jobjoption.put("activeagents", jarryagentdata.length());

                                for (int k = 0; k < jarryagentdata.length(); k++) {
                                    JSONObject jarrayagentobj = jarryagentdata.getJSONObject(k);
                                    if (emails.length() > 0) {
                                        if (!emails.contains(jarrayagentobj.getString("agentemail")))
                                            emails = emails + "," + jarrayagentobj.getString("agentemail");
                                    } else {
                                        emails = jarrayagentobj.getString("agentemail");
                                    }
                                    JSONObject jarrayobjects = new JSONObject();
                                    jarrayobjects.put("agentname", jarrayagentobj.getString("agentname"));
                                    jarrayobjects.put("userfirstname", jarrayagentobj.getString("userfirstname"));
                                    jarrayobjects.put("userlastname", jarrayagentobj.getString("userlastname"));
                                    jarrayobjects.put("agenttype", jarrayagentobj.getString("agenttype"));
                                    jarrayobjects.put("agentemail", jarrayagentobj.getString("agentemail"));
                                    jarrayobjects.put("extension", jarrayagentobj.getString("extension"));
                                    jarrayagents.put(jarrayobjects);
                                }
                            } else {
                                jobjoption.put("activeagents", "0");
                            }
                            jobjoption.put("agents", jarrayagents);
                            if (!jobjoption.has("optionreceipients")) {
                                jobjoption.put("optionreceipients", emails);
                            }
                            jarray.put(jobjoption);
                            jobjmenu.put("menuoptions", jarray);
                        }
                        // Only the first menu with a matching name is changed.
                        break;

                    }
                }
            }

            // The whole tree is serialised back, so later reads of the session, including
            // agetnexistsforoption, see the new agents.
            session.setgreetingtype("virtualreceptionistdata", mainobject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // check Agent Exists For Menu Option
    public boolean agetnexistsforoption(String greetings, String menuname, String optiondtmf,
                                        String optiontype, String agentname) {
        // Finds the menu (with the "closed" rule), then the first option with matching dtmf and
        // type, and reports whether that option's agents include agentname, ignoring case. A match
        // also appends the lowercase name to both selection strings. A missing key or bad JSON is
        // printed and gives false.
        boolean exists = false;
        try {
            JSONObject mainobject = new JSONObject(greetings);
            JSONArray jarraymenus = mainobject.getJSONArray("menus");
            String menu_name = menuname;
            String menuexitopen = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
            if (menuexitopen.equalsIgnoreCase("close")) {
                menu_name = menu_name + "closed";
            }
            if (jarraymenus.length() > 0) {
                for (int i = 0; i < jarraymenus.length(); i++) {
                    JSONObject jobjmenu = jarraymenus.getJSONObject(i);
                    if ((jobjmenu.getString("menuname").trim()).equalsIgnoreCase(menu_name)) {
                        // getJSONArray throws when the menu has no "menuoptions", which ends in
                        // the catch and returns false.
                        JSONArray jarray = jobjmenu.getJSONArray("menuoptions");
                        if (jarray.length() > 0) {
                            for (int j = 0; j < jarray.length(); j++) {
                                JSONObject jobjoption = jarray.getJSONObject(j);
                                // getString is used here, so an option lacking optiondtmf or
                                // optiontype throws and the whole check returns false, unlike the
                                // optString match in setagentstooption.
                                if ((jobjoption.getString("optiondtmf").trim()).equalsIgnoreCase(optiondtmf) &&
                                        (jobjoption.getString("optiontype").trim()).equalsIgnoreCase(optiontype)) {
                                    if (jobjoption.has("agents")) {
                                        JSONArray jarrayagents = jobjoption.getJSONArray("agents");
                                        if (jarrayagents.length() > 0) {
                                            for (int k = 0; k < jarrayagents.length(); k++) {
                                                JSONObject jarrayagentobj = jarrayagents.getJSONObject(k);
                                                if (jarrayagentobj.getString("agentname").equalsIgnoreCase(agentname)) {
                                                    exists = true;
                                                    // Each call that finds the name appends it again, so
                                                    // a name checked twice appears twice in both
                                                    // strings.
                                                    selectedAgents = selectedAgents + agentname.toLowerCase() + "$";
                                                    selectedAgents2 = selectedAgents2 + agentname.toLowerCase() + "$";
                                                    break;
                                                }
                                            }
                                        } else {
                                            exists = false;
                                        }

                                    } else {
                                        exists = false;
                                    }
                                    // Only the first matching option is examined.
                                    break;
                                }
                            }
                        }
                        // Stops at the first menu whose name matches, whether or not a matching
                        // option was found in it.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;

    }

    /**
     * Clears the inbound pause flag, then starts the next screen chosen from session flags: the
     * wizard first, then the advanced menu, otherwise the main screen. It does this instead of the
     * default back handling.
     */
    public void onBackPressed() {
        session.setgreetingtype("inboundcallpause", "false");
        if (session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {
            startActivity(new Intent(OptionAgents2.this, OptionsWizard.class));
        } else if (session.GetGreetingType("comingfrom_agent").equalsIgnoreCase("advanced")) {
            startActivity(new Intent(OptionAgents2.this, AdvancedMenu.class));
        } else {
            startActivity(new Intent(OptionAgents2.this, MainScreen.class));
        }
        // Slide transition for the screen just started.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Shows a full-screen dialog with the given message; tapping its ok area cancels it.
     */
    public void customdialog(String data) {
        final Typeface font = Typeface.createFromAsset(this.getAssets(),
                "helveticaneue-regular-webfont.ttf");
        final Typeface font2 = Typeface.createFromAsset(this.getAssets(),
                "HelveticaNeue Medium.ttf");
        final Dialog dialog3 = new Dialog(this,
                R.style.ransparent);
        dialog3.setContentView(R.layout.customwhiteralert);
        dialog3.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout = (RelativeLayout) dialog3.findViewById(R.id.popoklayout);
        TextView txt = (TextView) dialog3.findViewById(R.id.popuptext);
        txt.setText(data);
        dialog3.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog3.cancel();
            }
        });

    }


    public void buffering() {
        // Full-screen dialog shown during the save request; the save runnable's
        // dialogcall.cancel() is what closes it.
        dialogcall = new Dialog(this, R.style.ransparent);
        dialogcall.setContentView(R.layout.buffering);
        dialogcall.getWindow().setLayout(screenwidth, screenheight);
        dialogcall.show();
        dialogcall.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // consume every key so the dialog cannot be dismissed
                return true;

            }
        });
    }

    /**
     * Crops a bitmap to the oval that fits its bounds. A mask oval is drawn on a transparent
     * bitmap of the same size, then the source is drawn with SRC_IN so only pixels inside the oval
     * remain. The input is recycled, so callers must use only the returned bitmap.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output;
        if (bitmap == null) {
            final Bitmap logo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.callerpoplogo);
            output = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(output);
        // The colour only forms the mask: SRC_IN keeps source pixels wherever the oval has alpha,
        // so any opaque colour gives the same result.
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the oval stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same, so the image is drawn at full size without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();
        return output;
    }

    /**
     * Reports whether the named file exists in the hidden folder for the given type on external
     * storage. mkdirs creates that folder when it is missing, so each call can have that side
     * effect.
     */
    public boolean picexists(String type, String name) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/LinkedPhone/." + type);
        myDir.mkdirs();
        String fname = name;
        File file = new File(myDir, fname);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps one character to a badge colour. Each pattern ends with "?", so it also matches the
     * empty string, which gets the first colour. Lowercase letters, digits and other characters
     * fall through to the first colour too. E.g. "M" gives fontcolor4 and "Y" gives fontcolor6.
     */
    public String getcolorfont(String letter) {
        if (Pattern.matches("[ABCD]?", letter)) {
            return fontcolor1;
        } else if (Pattern.matches("[EFGH]?", letter)) {
            return fontcolor2;
        } else if (Pattern.matches("[IJKL]?", letter)) {
            return fontcolor3;
        } else if (Pattern.matches("[MNOP]?", letter)) {
            return fontcolor4;
        } else if (Pattern.matches("[QRST]?", letter)) {
            return fontcolor5;
        } else if (Pattern.matches("[UVW]?", letter)) {
            return fontcolor7;
        } else if (Pattern.matches("[XYZ]?", letter)) {
            return fontcolor6;
        }
        return fontcolor1;
    }


    /**
     * Returns true when the two "$"-separated name lists differ: the counts differ, or some name
     * in the first is not found in the second, ignoring case. E.g. "ann$bob" and "bob$ann" give
     * false, while "ann" against "" (nothing preselected) splits to one entry each, "ann" is not
     * found, and the result is true.
     */
    public boolean checkagents(String string, String string2) {
        boolean iscontinue = true;
        String[] proarray = string.split("\\$");
        String[] proarray2 = string2.split("\\$");
        if (proarray.length == proarray2.length) {
            iscontinue = false;
            // iscontinue is reset to true for each name and only a match sets it back to false, so
            // the outer loop stops at the first name that is not found.
            for (int j = 0; j < string.split("\\$").length && !iscontinue; j++) {
                iscontinue = true;
                for (int k = 0; k < string2.split("\\$").length; k++) {
                    if (string.split("\\$")[j].equalsIgnoreCase(string2.split("\\$")[k])) {
                        iscontinue = false;
                        break;
                    }
                }
            }
        }
        return iscontinue;
    }


    /**
     * Recycles only the bitmap last held in bmap, then asks the runtime for a garbage collection.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (bmap != null) {
            bmap.recycle();
            bmap = null;
        }
        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns its argument unchanged; no change of case is made.
     */
    public static String caseFirst(String string) {
        return string;
    }

}
