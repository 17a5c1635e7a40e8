/*
 * Lets the user finish setting up the selected call menu by choosing between three paths: help,
 * Done and Cancel or Back. The menu data is a JSON document kept in SessionManager under
 * "virtualreceptionistdata". Each method reads its "menus" array, finds the menu named by
 * "selectedmenuname", adds "closed" to that name when the menu's open-or-close flag is "close",
 * and then reads or edits that menu's "menuoptions". Done deletes the option keyed "N", first on
 * the server (Deleteoption) and then locally (deleteoption), before going on to OptionNumber.
 * Cancel or Back, when the menu has no "N" option, sends the selected agent names to the server
 * under a buffering dialog; createnoinput then merges the agents it gets back into the stored JSON
 * with setagentstooption.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no menu data of its own: every change goes through the session JSON string, which is
 * parsed fresh on each read and written back as a whole after each edit.
 */
public class ConfigureCallMenu extends Activity {
   /**
    * Display size in pixels, taken once in onCreate, used to size the footer and Done button and
    * to make the buffering dialog fill the screen.
    */
   int screenwidth, screenheight;
    RelativeLayout donelayout, cancellayout, infolayout;
    RelativeLayout nextlayout;
    RelativeLayout progress_rl;
    /**
     * Created anew by each buffering call and cancelled only from the UI-thread callback in
     * createnoinput, so it must be set before that callback runs.
     */
    Dialog dialogcall;
    SessionManager session;
    /**
     * Rows from AppDatabaseHelper.getagents; index 1 and index 2 of each row are joined to form
     * one agent's name.
     */
    public ArrayList<String[]> adapterListTwo;
    AppDatabaseHelper helper;
    /**
     * Starts as the session's "agentname" value; each Cancel or Back without an "N" option appends
     * "$" plus one trimmed name per stored agent row, and the whole string is sent to the server.
     */
    String selectedAgents = "";

    /**
     * Sizes the layout from the screen metrics and wires the three buttons; none of the menu JSON
     * is read until a button is pressed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_call_menu);
        session = new SessionManager(getApplicationContext());
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        helper = new AppDatabaseHelper(this);
        selectedAgents = session.GetGreetingType("agentname");

        // The progress overlay is hidden from the start; the wait shown during the network call is
        // the separate dialog made in buffering.
        progress_rl = (RelativeLayout) findViewById(R.id.progress_rl);
        progress_rl.setVisibility(View.GONE);
        donelayout = (RelativeLayout) findViewById(R.id.donelayout);
        cancellayout = (RelativeLayout) findViewById(R.id.cancellayout);
        infolayout = (RelativeLayout) findViewById(R.id.infolayout);

        LinearLayout footer0 = (LinearLayout) findViewById(R.id.footer);

        ViewGroup.LayoutParams nextparams0 = footer0.getLayoutParams();
        // The footer is one 12.5th of the screen height, cast down to whole pixels, e.g. 1920 /
        // 12.5 = 153.6, giving 153 px.
        nextparams0.height = (int) (screenheight / 12.5);
        // Done is one tenth of the width high and two fifths wide; with a 1080 px width, 1080 / 10
        // = 108 high and (1080 / 5) * 2 = 216 * 2 = 432 wide.
        donelayout.getLayoutParams().height = screenwidth / 10;
        donelayout.getLayoutParams().width = (screenwidth / 5) * 2;
        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets "callmenuhelp" to "callmenuconfigure" before opening CallMenuOptions, so
                // that the next screen can see which screen opened the help.
                session.setgreetingtype("callmenuhelp", "callmenuconfigure");
                Intent mainactivity = new Intent(ConfigureCallMenu.this, CallMenuOptions.class);
                startActivity(mainactivity);
            }
        });

        cancellayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getdtmfs joins the menu's key values with "$"; after upper-casing, any value
                // holding an "N" or "n" takes this branch, e.g. "1$2$n" becomes "1$2$N" and
                // matches.
                if (getdtmfs().toUpperCase().contains("N")){
                    // Only this Cancel path clears "inboundcallpause" before returning to
                    // MainScreen; the Back path leaves it unchanged.
                    session.setgreetingtype("inboundcallpause", "false");
                    Intent mainactivity = new Intent(ConfigureCallMenu.this, MainScreen.class);
                    startActivity(mainactivity);
                }
                else {
                    adapterListTwo = new ArrayList<>();
                    if (helper.getagentscount() > 0) {
                        adapterListTwo = helper.getagents();
                        for (int i = 0; i < adapterListTwo.size(); i++) {
                            String[] values = adapterListTwo.get(i);
                            // The two name parts are joined with nothing between them and only the
                            // ends are trimmed, e.g. {"7", "Bob ", "Lee"} gives "Bob Lee", so
                            // selectedAgents "Ann" becomes "Ann$Bob Lee".
                            String agent = values[1] + values[2];
                            selectedAgents = selectedAgents + "$" + agent.trim();
                        }
                    }
                    // Runs only when the menu has no "N" key; shows the blocking dialog and starts
                    // the network request.
                    createnoinput();
                }
            }
        });
        // Swaps the pressed and normal backgrounds on down and up; it returns false so the touch
        // is not consumed and the click listener below still fires.
        donelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
                }
                return false;
            }
        });
        donelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags the configuration as done before either branch, so it is set even if the
                // delete request later fails.
                session.setgreetingtype("configurecallmenu", "true");
                // A non-empty name means the menu has an option keyed "N": it is deleted on the
                // server and then locally, and Deleteoption opens OptionNumber when it finishes.
                if (getoptionname().length() > 0) {
                    new Deleteoption().execute();
                } else {
                    // With no "N" option there is nothing to delete, so the wizard flags are set
                    // and OptionNumber opens at once, as it does at the end of deleteoption.
                    session.setgreetingtype("optionswizard", "true");
                    session.setgreetingtype("tempoptiontype", "");
                    Intent openportal = new Intent(ConfigureCallMenu.this, OptionNumber.class);
                    startActivity(openportal);
                }


            }
        });
    }

    /**
     * super is not called, so Back never just closes the screen: it either opens
     * WhatIsVirtualReceptionist or runs the same agent upload as Cancel.
     */
    @Override
    public void onBackPressed() {
        if (getdtmfs().toUpperCase().contains("N")){
            Intent mainactivity = new Intent(ConfigureCallMenu.this, WhatIsVirtualReceptionist.class);
            startActivity(mainactivity);
        }
        else {
            // Unlike the Cancel handler, adapterListTwo is not replaced with a new list first; it
            // is refilled only when agents exist.
            if (helper.getagentscount() > 0) {
                adapterListTwo = helper.getagents();
                for (int i = 0; i < adapterListTwo.size(); i++) {
                    String[] values = adapterListTwo.get(i);
                    String agent = values[1] + values[2];
                    selectedAgents = selectedAgents + "$" + agent.trim();
                }
            }
            createnoinput();
        }
    }
    /**
     * Removes, from the selected menu, the first option whose trimmed optionmenuname equals the
     * given name, ignoring case, then saves the JSON and opens OptionNumber.
     */
    void deleteoption(String optionname) {
        String selectedmenu = session.GetGreetingType("selectedmenuname");
        // The flag key is the plain menu name plus "openorclose", e.g. menu "Main" with
        // "Mainopenorclose" set to "close" is looked up as "Mainclosed".
        String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
        if (openorclose.equalsIgnoreCase("close")) {
            selectedmenu = selectedmenu + "closed";
        }
        try {
            JSONObject jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
            JSONArray menus = jsonobject.getJSONArray("menus");
            if (menus.length() > 0) {
                for (int m = 0; m < menus.length(); m++) {
                    JSONObject menu = menus.getJSONObject(m);
                    String menuname = menu.getString("menuname").trim();
                    // Only the first menu whose trimmed name matches is edited; the break after
                    // this block stops the search even if that menu has no options.
                    if (menuname.equalsIgnoreCase(selectedmenu)) {
                        JSONObject selectedMenu = menus.getJSONObject(m);
                        if (selectedMenu.has("menuoptions")) {
                            JSONArray menuoptions = selectedMenu.getJSONArray("menuoptions");
                            if (menuoptions.length() > 0) {
                                for (int z = 0; z < menuoptions.length(); z++) {
                                    JSONObject menuoptobj = menuoptions.getJSONObject(z);
                                    String optionmenuname = menuoptobj.getString("optionmenuname").trim();
                                    if (optionmenuname.equalsIgnoreCase(optionname)) {
                                        // Removing by index shifts the later entries down; the
                                        // break straight after it keeps the loop from reading the
                                        // shifted array.
                                        menuoptions.remove(z);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // The data is saved and OptionNumber opens even when no menu or option matched; only a
            // JSON failure, such as a missing "menus" key, skips both.
            session.setgreetingtype("virtualreceptionistdata", jsonobject.toString());
            session.setgreetingtype("optionswizard", "true");
            session.setgreetingtype("tempoptiontype", "");
            Intent openportal = new Intent(ConfigureCallMenu.this,
                    OptionNumber.class);
            startActivity(openportal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the optionmenuname of the option whose trimmed optiondtmf is "N" (any case) in the
     * selected menu, or "" when there is none or the JSON cannot be read.
     */
    public String getoptionname() {
        String optionname = "";
        String selectedmenu = session.GetGreetingType("selectedmenuname");
        String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
        if (openorclose.equalsIgnoreCase("close")) {
            selectedmenu = selectedmenu + "closed";
        }
        try {
            JSONObject jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
            JSONArray menus = jsonobject.getJSONArray("menus");
            if (menus.length() > 0) {
                for (int m = 0; m < menus.length(); m++) {
                    JSONObject menu = menus.getJSONObject(m);
                    String menuname = menu.getString("menuname").trim();
                    if (menuname.equalsIgnoreCase(selectedmenu)) {
                        JSONObject selectedMenu = menus.getJSONObject(m);
                        if (selectedMenu.has("menuoptions")) {
                            JSONArray menuoptions = selectedMenu.getJSONArray("menuoptions");
                            if (menuoptions.length() > 0) {
                                for (int z = 0; z < menuoptions.length(); z++) {
                                    JSONObject menuoptobj = menuoptions.getJSONObject(z);
                                    String dtmf = menuoptobj.getString("optiondtmf").trim();
                                    // The loop does not break on a match, so if several options
                                    // have key "N" the last one's name is returned.
                                    if (dtmf.equalsIgnoreCase("N")) {
                                        optionname = menuoptobj.getString("optionmenuname");
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return optionname;
    }
    /**
     * Returns the selected menu's optiondtmf values joined by "$" in array order, e.g. "1$2$N",
     * untrimmed; "" when the menu is missing, has no options or the JSON fails to parse.
     */
    public String getdtmfs() {
        String dtmfs="";
        String selectedmenu = session.GetGreetingType("selectedmenuname");
        try {
            JSONObject jsonobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
            JSONArray menus = jsonobject.getJSONArray("menus");
            String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
            if (openorclose.equalsIgnoreCase("close")) {
                 selectedmenu = selectedmenu + "closed";
            }
            if (menus.length() > 0) {
                for (int m = 0; m < menus.length(); m++) {
                    JSONObject menu = menus.getJSONObject(m);
                    String menuname = menu.getString("menuname").trim();
                    if (menuname.equalsIgnoreCase(selectedmenu)) {
                        JSONObject selectedMenu = menus.getJSONObject(m);
                        if (selectedMenu.has("menuoptions")) {
                            JSONArray menuoptions = selectedMenu.getJSONArray("menuoptions");
                            if (menuoptions.length() > 0) {
                                for (int z = 0; z < menuoptions.length(); z++) {
                                    JSONObject menuoptobj = menuoptions.getJSONObject(z);
                                    // The separator goes only between values, so a single option
                                    // gives "N" and not "$N".
                                    if (dtmfs.length() > 0)
                                        dtmfs = dtmfs + "$" + menuoptobj.getString("optiondtmf");
                                    else
                                        dtmfs = menuoptobj.getString("optiondtmf");
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dtmfs;
    }
    /**
     * Shows the blocking dialog, makes the request on a plain background thread, and then handles
     * the reply and closes the dialog on the UI thread, where views and startActivity must be
     * used.
     */
    public void createnoinput() {
        buffering();
        Thread thread = new Thread() {
            public void run() {
                try {
                    ServiceHandler sh = new ServiceHandler();
                    String selectedmenu = session.GetGreetingType("selectedmenuname");
                    String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
                    if (openorclose.equalsIgnoreCase("close")) {
                        selectedmenu = selectedmenu + "closed";
                    }

                    // The menu name with its "closed" suffix and the "$"-joined agent string are
                    // percent-encoded by Uri.encode, so spaces and "$" cannot break the query
                    // string; the key is fixed as "N" and the option name as SettingsRouteCall.
                    final String result = sh.makeServiceCall("https://service.example/Mobile_Android_Version9/AddAgents3Android?servicepwd=" + session.GetGreetingType("profilekey") + "&dtmf=N&optionname=SettingsRouteCall&menuname=" + Uri.encode(selectedmenu) + "&agentnames=" + Uri.encode(selectedAgents));
                    // setagentstooption adds the "closed" suffix itself, so it gets the plain name.
                    final String finalMenuname = session.GetGreetingType("selectedmenuname");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is judged by "true" appearing anywhere in the reply; in that
                            // case "updatedvmgreeting" is set and the screen moves on whether or
                            // not the reply has an "agents" key.
                            if (result.contains("true")) {
                                try {
                                    session.setgreetingtype("updatedvmgreeting", "true");
                                    JSONObject jsonobject = new JSONObject(result);
                                    if (jsonobject.has("agents")) {
                                         setagentstooption(session.GetGreetingType("virtualreceptionistdata"), finalMenuname, "N", "agent", jsonobject, "none");
                                    }
                                    Intent mainactivity = new Intent(ConfigureCallMenu.this, WhatIsVirtualReceptionist.class);
                                    startActivity(mainactivity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // When "true" is absent, the agents are merged and the screen
                                // changes only if the reply still parses as JSON with an "agents"
                                // key; otherwise the user stays here.
                                try {
                                    JSONObject jsonobject = new JSONObject(result);
                                    if (jsonobject.has("agents")) {
                                         setagentstooption(session.GetGreetingType("virtualreceptionistdata"), finalMenuname, "N", "agent", jsonobject, "none");
                                        Intent mainactivity = new Intent(ConfigureCallMenu.this, WhatIsVirtualReceptionist.class);
                                        startActivity(mainactivity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Runs after either branch, and each branch catches its own errors, so
                            // the dialog is released once the reply has been handled.
                            try {
                                dialogcall.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Merges the server's agent list into the option of the named menu whose key and type match,
     * or adds a new option, and saves the updated JSON to the session. It always returns "", and
     * it saves nothing if any step fails.
     */
    public String setagentstooption(String virtualreceptionistdata, String menuname, String optiondtmf, String optiontype, JSONObject agentsobj, String optionmenuname) {

        try {
            JSONObject jsonobject = new JSONObject(virtualreceptionistdata);
            JSONArray dnis = jsonobject.getJSONArray("menus");
            // The "closed" suffix is added here, so callers pass the plain menu name.
            String selectedmenu = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
            // The suffix check uses the session's selected menu, not the menuname parameter, so it
            // is correct only when that parameter is the selected menu's plain name.
            if (selectedmenu.equalsIgnoreCase("close")) {
                menuname = menuname + "closed";
            }
            if (dnis.length() > 0) {
                for (int s = 0; s < dnis.length(); s++) {
                    JSONObject dnisobjecttwo = dnis.getJSONObject(s);
                    String menu = dnisobjecttwo.getString("menuname");
                    if (menu.trim().equalsIgnoreCase(menuname)) {
                        JSONObject menuoptionsobject = dnis.getJSONObject(s);
                        if (menuoptionsobject.has("menuoptions")) {
                            JSONArray menuoptions = menuoptionsobject.getJSONArray("menuoptions");
                            try {
                                boolean isnewoption = true;
                                if (menuoptions.length() > 0) {
                                    for (int z = 0; z < menuoptions.length(); z++) {
                                        JSONObject menuoptobj = menuoptions.getJSONObject(z);
                                        // optString turns a missing field into "", so an option
                                        // without a key or type never matches. There is no break,
                                        // so every option with the same key and type is updated.
                                        if (menuoptobj.optString("optiondtmf").trim().equalsIgnoreCase(optiondtmf)
                                                && menuoptobj.optString("optiontype").trim().equalsIgnoreCase(optiontype)) {
                                            // Each match has its queue reset to "0" and its agents
                                            // array replaced outright, so no earlier agent entries
                                            // remain.
                                            menuoptobj.put("callqueue", "0");
                                            if (menuoptobj.has("agents")) {
                                                menuoptobj.remove("agents");
                                            }
                                            JSONArray agentsarray = new JSONArray();
                                            JSONArray agents = agentsobj.getJSONArray("agents");
                                            String receipients = "";
                                            if (agents.length() > 0) {
                                                // activeagents is stored as a number when agents
                                                // exist but as the string "0" when the list is
                                                // empty.
                                                menuoptobj.put("activeagents", agents.length());
                                                for (int q = 0; q < agents.length(); q++) {
                                                    JSONObject obj = agents.getJSONObject(q);
                                                    if (receipients.length() > 0) {
                                                        // Wrapping both sides in commas makes the test match
                                                        // whole addresses only, e.g. ",ann@x,bob@x,"
                                                        // contains ",ann@x," but ",ban@x," does not, so each
                                                        // email is listed once.
                                                        if (!("," + receipients + ",").contains("," + obj.getString("agentemail") + ",")) {
                                                            receipients = receipients + "," + obj.getString("agentemail");
                                                        }
                                                    } else {
                                                        receipients = obj.getString("agentemail");
                                                    }
                                                    JSONObject agentobject = new JSONObject();
                                                    // Only these six fields are copied from each server
                                                    // agent, and getString throws if one of them is
                                                    // missing, which sends control to the catch below.
                                                    agentobject.put("agentname", obj.getString("agentname"));
                                                    agentobject.put("userfirstname", obj.getString("userfirstname"));
                                                    agentobject.put("userlastname", obj.getString("userlastname"));
                                                    agentobject.put("agenttype", obj.getString("agenttype"));
                                                    agentobject.put("agentemail", obj.getString("agentemail"));
                                                    agentobject.put("extension", obj.getString("extension"));
                                                    agentsarray.put(agentobject);
                                                }
                                            } else {
                                                menuoptobj.put("activeagents", "0");
                                            }
                                            // An existing recipient list is kept; the new
                                            // comma-joined list is used only when the option has
                                            // none yet.
                                            if (!menuoptobj.has("optionreceipients")) {
                                                menuoptobj.put("optionreceipients", receipients);
                                            }
                                            menuoptobj.put("agents", agentsarray);
                                            isnewoption = false;
                                        }
                                    }
                                }
                                // No option had this key and type, so a new one is appended, with
                                // an empty id, prompt and transcription and the given
                                // optionmenuname.
                                if (isnewoption) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("menuoptionid", "");
                                    jsonObject.put("optiondtmf", optiondtmf);
                                    jsonObject.put("optiontype", optiontype);
                                    jsonObject.put("optionprompt", "");
                                    jsonObject.put("optionmenuname", optionmenuname);
                                    jsonObject.put("transcriptiontext", "");
                                    jsonObject.put("callqueue", "0");
                                    JSONArray agentsarray = new JSONArray();
                                    JSONArray agents = agentsobj.getJSONArray("agents");
                                    String receipients = "";
                                    if (agents.length() > 0) {
                                        jsonObject.put("activeagents", agents.length());
                                        for (int q = 0; q < agents.length(); q++) {
                                            JSONObject obj = agents.getJSONObject(q);
                                            if (receipients.length() > 0) {
                                                if (!("," + receipients + ",").contains("," + obj.getString("agentemail") + ",")) {
                                                    receipients = receipients + "," + obj.getString("agentemail");
                                                }
                                            } else {
                                                receipients = obj.getString("agentemail");
                                            }
                                            JSONObject agentobject = new JSONObject();
                                            agentobject.put("agentname", obj.getString("agentname"));
                                            agentobject.put("userfirstname", obj.getString("userfirstname"));
                                            agentobject.put("userlastname", obj.getString("userlastname"));
                                            agentobject.put("agenttype", obj.getString("agenttype"));
                                            agentobject.put("agentemail", obj.getString("agentemail"));
                                            agentobject.put("extension", obj.getString("extension"));
                                            agentsarray.put(agentobject);
                                        }
                                    } else {
                                        jsonObject.put("activeagents", "0");
                                    }
                                    jsonObject.put("agents", agentsarray);
                                    if (!jsonObject.has("optionreceipients")) {
                                        jsonObject.put("optionreceipients", receipients);
                                    }
                                    menuoptions.put(jsonObject);
                                }
                            } catch (JSONException e) {
                                // the existing options could not be updated, so they are replaced by this one option
                                if (menuoptionsobject.has("menuoptions")) {
                                    menuoptionsobject.remove("menuoptions");
                                }
                                // The rebuilt option uses the same fields as the new option above;
                                // if getString throws here too, the outer catch runs and nothing
                                // is saved.
                                JSONArray newmenuoptions = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("menuoptionid", "");
                                jsonObject.put("optiondtmf", optiondtmf);
                                jsonObject.put("optiontype", optiontype);
                                jsonObject.put("optionprompt", "");
                                jsonObject.put("optionmenuname", optionmenuname);
                                jsonObject.put("transcriptiontext", "");
                                jsonObject.put("callqueue", "0");
                                JSONArray agentsarray = new JSONArray();
                                JSONArray agents = agentsobj.getJSONArray("agents");
                                String receipients = "";
                                if (agents.length() > 0) {
                                    jsonObject.put("activeagents", agents.length());
                                    for (int q = 0; q < agents.length(); q++) {
                                        JSONObject obj = agents.getJSONObject(q);
                                        if (receipients.length() > 0) {
                                            if (!("," + receipients + ",").contains("," + obj.getString("agentemail") + ",")) {
                                                receipients = receipients + "," + obj.getString("agentemail");
                                            }
                                        } else {
                                            receipients = obj.getString("agentemail");
                                        }
                                        JSONObject agentobject = new JSONObject();
                                        agentobject.put("agentname", obj.getString("agentname"));
                                        agentobject.put("userfirstname", obj.getString("userfirstname"));
                                        agentobject.put("userlastname", obj.getString("userlastname"));
                                        agentobject.put("agenttype", obj.getString("agenttype"));
                                        agentobject.put("agentemail", obj.getString("agentemail"));
                                        agentobject.put("extension", obj.getString("extension"));
                                        agentsarray.put(agentobject);
                                    }
                                } else {
                                    jsonObject.put("activeagents", "0");
                                }
                                jsonObject.put("agents", agentsarray);
                                if (!jsonObject.has("optionreceipients")) {
                                    jsonObject.put("optionreceipients", receipients);
                                }
                                newmenuoptions.put(jsonObject);
                                menuoptionsobject.put("menuoptions", newmenuoptions);
                                e.printStackTrace();
                            }
                        } else {
                            // The menu had no "menuoptions" key, so a new array is created holding
                            // just this one option.
                            JSONArray newmenuoptions = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("menuoptionid", "");
                            jsonObject.put("optiondtmf", optiondtmf);
                            jsonObject.put("optiontype", optiontype);
                            jsonObject.put("optionprompt", "");
                            jsonObject.put("optionmenuname", optionmenuname);
                            jsonObject.put("transcriptiontext", "");
                            jsonObject.put("callqueue", "0");
                            JSONArray agentsarray = new JSONArray();

                             // dnis now holds the agents and no longer the menus, which is
                             // harmless only because the break below ends the menu loop at once.
                             dnis = agentsobj.getJSONArray("agents");
                            String receipients ="";
                            if (dnis.length() > 0) {
                                jsonObject.put("activeagents", dnis.length());
                                for (int q = 0; q < dnis.length(); q++) {
                                    JSONObject obj = dnis.getJSONObject(q);
                                    if (receipients.length() > 0) {
                                        if (!("," + receipients + ",").contains("," + obj.getString("agentemail") + ",")) {
                                            receipients = receipients + "," + obj.getString("agentemail");
                                        }
                                    } else {
                                        receipients = obj.getString("agentemail");
                                    }
                                    JSONObject agentobject = new JSONObject();
                                    agentobject.put("agentname", obj.getString("agentname"));
                                    agentobject.put("userfirstname", obj.getString("userfirstname"));
                                    agentobject.put("userlastname", obj.getString("userlastname"));
                                    agentobject.put("agenttype", obj.getString("agenttype"));
                                    agentobject.put("agentemail", obj.getString("agentemail"));
                                    agentobject.put("extension", obj.getString("extension"));
                                    agentsarray.put(agentobject);
                                }
                            } else {
                                jsonObject.put("activeagents", "0");
                            }
                            jsonObject.put("agents", agentsarray);


                            if (!jsonObject.has("optionreceipients"))
                            {
                                jsonObject.put("optionreceipients",receipients);
                            }
                            newmenuoptions.put(jsonObject);
                            menuoptionsobject.put("menuoptions", newmenuoptions);
                        }
                        break;
                    }
                }
            }
            // Written back even when no menu matched, in which case the stored JSON is left as it
            // was.
            session.setgreetingtype("virtualreceptionistdata", jsonobject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Shows a dialog that fills the screen; its key listener consumes every key, Back included, so
     * only createnoinput's dialogcall.cancel can close it.
     */
    public void buffering() {
        // The style name is used exactly as it is declared in resources.
        dialogcall = new Dialog(ConfigureCallMenu.this, R.style.ransparent);
         dialogcall.setContentView(R.layout.buffering);
        dialogcall.getWindow().setLayout(screenwidth, screenheight);
        dialogcall.show();
        dialogcall.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // swallow all keys while the dialog is showing
                return true;
            }
        });
    }
    /**
     * Runs the server delete of the "N" option off the UI thread, then does the local delete and
     * navigation in onPostExecute on the UI thread.
     */
    class Deleteoption extends AsyncTask<String, String,
            String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Resolves the same suffixed menu name that getoptionname and deleteoption use.
            String selectedmenu = session.GetGreetingType("selectedmenuname");
            String openorclose = session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
            if (openorclose.equalsIgnoreCase("close")) {
                selectedmenu = selectedmenu + "closed";
            }
            ServiceHandler sh = new ServiceHandler();
            try {
                // The result of the request is ignored. The menu name carries the "closed" suffix
                // computed above, as the local removal does.
                sh.makeServiceCall("https://service.example/Mobile_Android_Version9/DeleteOption2?servicepwd=" + session.GetGreetingType("profilekey") +
                        "&dtmf=N&menuname=" + Uri.encode(selectedmenu));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The option name is read again from the session JSON here, after the request; if it
            // is now "", deleteoption matches no option but still saves and opens OptionNumber.
            super.onPostExecute(result);
            try {
                deleteoption(getoptionname());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
