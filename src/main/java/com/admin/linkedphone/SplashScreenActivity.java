/*
 * Shows the splash logo, resets a set of session flags, and after one second routes the user to a
 * screen chosen from stored session values. A logged-in user starts a background contact sync that
 * writes into the AppDatabaseHelper store, and may have offline messages fetched before MainScreen
 * opens. A logged-out user has cached files under the LinkedPhone folder removed and goes to
 * SlidingPagesActivity. In parallel, LoadAlbums downloads a sample audio file into external
 * storage when it is not stored yet. The session and helper fields are shared by the UI thread,
 * the delayed runnable and the worker threads, so onCreate sets them before any of these start.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    /**
     * Database store that both sync methods write into; it is created in onCreate, so it is null
     * before then.
     */
    AppDatabaseHelper helper;
    /**
     * Kept so onDestroy can cancel the download task if it is still running.
     */
    LoadAlbums loadalbums;
    ImageView logo;
    /**
     * Session store read and written by every step here; onResume replaces it with a fresh
     * SessionManager each time.
     */
    SessionManager session;
    public static String URLL;
    private WebView webView;

    final static String SERVER_URL = "https://admin.voicedesk.example/gcm-demo";
    final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    final static String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    final static String EXTRA_MESSAGE = "message";
    /**
     * Back presses counted since the last exit to home; one press only warns, and the next press
     * leaves.
     */
    int backButtonCount = 0;

    /**
     * Creates a new SessionManager over the application context each time the activity returns to
     * the foreground, so later reads and writes go through that new instance.
     */
    protected void onResume() {
        this.session = new SessionManager(getApplicationContext());
        super.onResume();
    }

    /**
     * Builds the splash view, resets session defaults, starts the audio download task and posts
     * the routing decision to run one second later. The order matters: session and helper are
     * created before the download starts and before the delayed runnable can read them.
     */
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        Window window;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Allows every operation on this thread under StrictMode, so disk or network work done on
        // the main thread is not flagged or penalised.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        this.logo = (ImageView) findViewById(R.id.logo);
        // Sets the logo to 250 dp in pixels, rounded to the nearest whole pixel: at density 2.0,
        // 250 × 2.0 + 0.5 = 500.5, which the cast truncates to 500; at density 1.5 it gives 375.5,
        // cast to 375.
        this.logo.getLayoutParams().height = (int) ((250.0f * this.logo.getResources().getDisplayMetrics().density) + 0.5f);
        this.logo.getLayoutParams().width = (int) ((250.0f * this.logo.getResources().getDisplayMetrics().density) + 0.5f);
        getResources().getDisplayMetrics();
        try {
            Calendar.getInstance().getTimeZone().getDisplayName(true, 0).replaceAll("[^0-9+:]", "").replaceAll("\\+", "plus").replaceAll("\\-", "minus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.session = new SessionManager(getApplicationContext());
        this.helper = new AppDatabaseHelper(this);
        Calendar cal = Calendar.getInstance();
        cal.getTimeInMillis();
        cal.getTime();
        getResources().getConfiguration().locale.getCountry();
        String deviceName = Build.MANUFACTURER + "--" + Build.MODEL;
        // Matches on the SDK level, so every release from API 21 on gets the status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        // Copies the stored selectedvirtualnumber value into selectedmenuname, then builds a key
        // from that value: if it is X, the key Xopenorclose is set to open.
        this.session.setgreetingtype("selectedmenuname", this.session.GetGreetingType("selectedvirtualnumber"));
        SessionManager sessionManager = this.session;
        StringBuilder sb = new StringBuilder();
        sb.append(this.session.GetGreetingType("selectedmenuname"));
        sb.append("openorclose");
        sessionManager.setgreetingtype(sb.toString(), "open");
        // Resets these session keys on every creation, before the delayed routing reads the
        // session: refresh and origin flags go to false, the three pull flags go to true, the tab
        // becomes dialpad with the keypad shown, and each list position goes back to 0.
        this.session.setgreetingtype("agentscontactsrefreshing", "false");
        this.session.setgreetingtype("customercontactsrefreshing", "false");
        this.session.setgreetingtype("runloadingimage", "true");
        this.session.setgreetingtype("fromserver", "false");
        this.session.setgreetingtype("checkedstatus", "true");
        this.session.setgreetingtype("contactstype", "contacts");
        this.session.setgreetingtype("screenpopalert", "true");
        this.session.setgreetingtype("currenttab", "dialpad");
        this.session.setgreetingtype("keypadorhistory", "keypad");
        this.session.setgreetingtype("controlfromchat", "false");
        this.session.setgreetingtype("chatbubbleisopen", "false");
        this.session.setgreetingtype("stopsearchinglogs", "true");
        this.session.setgreetingtype("fromchat", "false");
        this.session.setgreetingtype("fromcontact", "false");
        this.session.setgreetingtype("fromhistory", "false");
        this.session.setgreetingtype("clientselected", "true");
        this.session.setgreetingtype("smspush", "false");
        this.session.setgreetingtype("pullmessagesfromserver", "true");
        this.session.setgreetingtype("pullcommentsfromserver", "true");
        this.session.setgreetingtype("pulloptionsfromserver", "true");
        this.session.setgreetingtype("oncall", "false");
        this.session.setgreetingtype("messagerefresh", "false");
        this.session.setgreetingtype("msgcurrentposition", "0");
        this.session.setgreetingtype("notescurrentposition", "0");
        this.session.setgreetingtype("noteslistcurrentposition", "0");
        this.session.setgreetingtype("contactslistcurrentposition", "0");
        this.session.setgreetingtype("callhistorycurrentposition", "0");
        this.session.setgreetingtype("logscurrentposition", "0");
        this.session.setgreetingtype("historyupdate", "true");
        this.session.setgreetingtype("Isvisible", "false");
        this.session.setgreetingtype("notificationaccess", "false");
        // Both constants are non-null literals, so these checks pass; a null would stop onCreate
        // with a NullPointerException.
        checkNotNull(SERVER_URL, "SERVER_URL");
        checkNotNull(SENDER_ID, "SENDER_ID");
        // Clears the id of a just-created customer, so a value stored during an earlier run does
        // not carry into this launch.
        this.session.setgreetingtype("justcreatedcustomerid", "");
        // Starts the sample audio download in the background; the delayed routing below does not
        // wait for it.
        this.loadalbums = new LoadAlbums();
        LoadAlbums loadAlbums = this.loadalbums;
        String[] noArgs = new String[0];
        loadAlbums.execute(noArgs);
        // The Handler is created on the main thread, so this runnable runs there after 1000 ms.
        // Only the logged-out branch calls finish; the other branches open their screen and leave
        // this activity in place.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (SplashScreenActivity.this.session.isLoggedIn()) {
                    try {
                        // Starts the contact sync on its own thread and returns at once, so the
                        // routing below continues while the sync is still running.
                        SplashScreenActivity.this.getcontactsfromserver();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Routing for a logged-in user is checked in this order: fromlogin true, then
                    // endcaller true, then completedsignup true, otherwise AdminProfile. For
                    // example, fromlogin true with completedsignup false opens AdminProfile, while
                    // fromlogin false with endcaller true opens MainScreen without fetching
                    // messages.
                    if (SplashScreenActivity.this.session.GetGreetingType("fromlogin").equalsIgnoreCase("true")) {
                        if (SplashScreenActivity.this.session.GetGreetingType("completedsignup").equalsIgnoreCase("true")) {
                            // A voicemailpush value shorter than two characters means messages are
                            // fetched first, and getmessagesfromserver opens MainScreen from its
                            // response handler; a longer value opens MainScreen directly.
                            if (SplashScreenActivity.this.session.GetGreetingType("voicemailpush").length() < 2) {
                                SplashScreenActivity.this.getmessagesfromserver();
                            } else {
                                // Only this path from login raises inbountpushalert; the endcaller
                                // path and the later completedsignup path set just
                                // inboundcallpause.
                                SplashScreenActivity.this.session.setgreetingtype("inbountpushalert", "true");
                                SplashScreenActivity.this.session.setgreetingtype("inboundcallpause", "false");
                                SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainScreen.class));
                            }
                        } else {
                            SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, AdminProfile.class));
                        }
                    } else if (SplashScreenActivity.this.session.GetGreetingType("endcaller").equalsIgnoreCase("true")) {
                        SplashScreenActivity.this.session.setgreetingtype("inboundcallpause", "false");
                        SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainScreen.class));
                    } else if (SplashScreenActivity.this.session.GetGreetingType("completedsignup").equalsIgnoreCase("true")) {
                        if (SplashScreenActivity.this.session.GetGreetingType("voicemailpush").length() < 2) {
                            SplashScreenActivity.this.getmessagesfromserver();
                        } else {
                            SplashScreenActivity.this.session.setgreetingtype("inboundcallpause", "false");
                            SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainScreen.class));
                        }
                    } else {
                        SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, AdminProfile.class));
                    }
                } else {
                    // Not logged in: clear the cached files before showing the intro pages
                    try {
                        // File.delete removes only files and empty folders, so a non-empty
                        // .customer or .agent folder inside LinkedPhone survives this first loop;
                        // the next two loops then empty those folders.
                        StringBuilder sb = new StringBuilder();
                        sb.append(Environment.getExternalStorageDirectory());
                        sb.append("/LinkedPhone");
                        File cacheDir = new File(sb.toString());
                        // i is the index for the third loop only; the first two loops use their
                        // own counters.
                        int i = 0;
                        if (cacheDir.isDirectory()) {
                            String[] children = cacheDir.list();
                            for (int i2 = 0; i2 < children.length; i2++) {
                                new File(cacheDir, children[i2]).delete();
                            }
                        }
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(Environment.getExternalStorageDirectory());
                        sb2.append("/LinkedPhone/.customer");
                        File cacheDir2 = new File(sb2.toString());
                        if (cacheDir2.isDirectory()) {
                            String[] children2 = cacheDir2.list();
                            for (int i3 = 0; i3 < children2.length; i3++) {
                                new File(cacheDir2, children2[i3]).delete();
                            }
                        }
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(Environment.getExternalStorageDirectory());
                        sb3.append("/LinkedPhone/.agent");
                        File cacheDir3 = new File(sb3.toString());
                        if (cacheDir3.isDirectory()) {
                            String[] children3 = cacheDir3.list();
                            while (i < children3.length) {
                                new File(cacheDir3, children3[i]).delete();
                                i++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Opens the intro pages and finishes the splash, so back from there does not
                    // return to it.
                    SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, SlidingPagesActivity.class));
                    SplashScreenActivity.this.finish();
                }
            }
        }, 1000);
    }


    /**
     * The first press shows a warning and raises the counter. A second press sends a HOME intent,
     * which puts the app in the background without finishing this activity, and resets the
     * counter. The counter has no timeout, so two presses minutes apart still leave.
     */
    public void onBackPressed() {
        try {
            System.out.println("back pressed");
            if (this.backButtonCount >= 1) {
                this.backButtonCount = 0;
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                homeIntent.setFlags(268435456);
                startActivity(homeIntent);
                return;
            }
            Toast.makeText(this, "Press the back button once again to close the application.", 0).show();
            this.backButtonCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws a NullPointerException whose message is the error_config string formatted with the
     * given name; any non-null reference passes.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(getString(R.string.error_config, new Object[]{name}));
        }
    }

    /**
     * Reads the enabled_notification_listeners secure setting and returns true when the package
     * name occurs anywhere in that string; a setting that is not set reads as null and gives
     * false.
     */
    private boolean checkNotificationSetting() {
        String pkgName = getPackageName();
        String pkgNames = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return pkgNames != null && pkgNames.contains(pkgName);
    }

    /**
     * Opens a connection to the URL on the calling thread and decodes the response body as a
     * bitmap. Returns null when any step throws; otherwise it returns what decodeStream gives,
     * which is null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String myurl) {
        Bitmap myBitmap = null;
        try {
            Log.e("src", myurl);
            HttpURLConnection connection = (HttpURLConnection) new URL(myurl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            myBitmap = BitmapFactory.decodeStream(connection.getInputStream());
            Log.e("Bitmap", "returned");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
        return myBitmap;
    }

    /**
     * Sends a HEAD request and returns true only for status 200. Redirect following is turned off
     * for the whole process first, so a 301 or 302 gives false; a failed connection or any other
     * status also gives false.
     */
    public static boolean fileexists(String myurl) {
        boolean exists = false;
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(myurl).openConnection();
            con.setRequestMethod("HEAD");
            if (con.getResponseCode() == 200) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches messages newer than the last stored SMS time, stores them and then opens MainScreen.
     * It runs only when Utility.isOnline reports a connection; otherwise no thread starts and no
     * screen is opened. The request runs on a worker thread, and the response is handled on the UI
     * thread.
     */
    public void getmessagesfromserver() {
        if (Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            new Thread() {
                public void run() {
                    ServiceHandler sh = new ServiceHandler();
                    TimeZone tz = Calendar.getInstance().getTimeZone();
                    // If the zone's display name is GMT+05:30, upper-casing it and removing GMT
                    // leaves +05:30, which becomes plus05:30; a minus sign becomes minus, so
                    // GMT-04:00 gives minus04:00.
                    final String defaultTimeZoneStringthread = tz.getDisplayName(tz.inDaylightTime(new Date()), 0).toUpperCase().replaceAll("GMT", "").replaceAll("\\+", "plus").replaceAll("\\-", "minus");
                    final String lastsmstime = SplashScreenActivity.this.helper.getlastsmstime();
                    StringBuilder sb = new StringBuilder();
                    sb.append("https://admin.voicedesk.example/LinkedPhone_Mobile_Android_Version9/OffLineMessages3?Devicetype=android&timezone=");
                    sb.append(defaultTimeZoneStringthread);
                    sb.append("&companyname=");
                    // Only the company name is URI-encoded; the other values are appended as
                    // stored.
                    sb.append(Uri.encode(SplashScreenActivity.this.session.getcompanyname()));
                    sb.append("&servicepwd=");
                    sb.append(SplashScreenActivity.this.session.GetGreetingType("profilekey"));
                    sb.append("&date=");
                    sb.append(lastsmstime);
                    sb.append("&role=above");
                    sb.append("&agentnumber=");
                    sb.append((String) SplashScreenActivity.this.session.getUserDetails().get("phone"));
                    sb.append("&servicepwd2=");
                    sb.append(SplashScreenActivity.this.session.GetGreetingType("profilekey"));
                    final String result = sh.makeServiceCall(sb.toString());
                    // Parsing and all database writes for this response run on the UI thread,
                    // after the network call has returned.
                    SplashScreenActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject jsonobject = new JSONObject(result);
                                // On a missing "Success" key or any other JSON error, MainScreen
                                // is opened from the catch below.
                                if (jsonobject.getString("Success").equalsIgnoreCase("true")) {
                                    // This check reads voicemailpush before the new value is
                                    // written just below. A short stored value clears the messages
                                    // table, so the fetched list replaces it; a longer one keeps
                                    // the existing rows and adds to them.
                                    if (SplashScreenActivity.this.session.GetGreetingType("voicemailpush").length() < 2) {
                                        SplashScreenActivity.this.helper.deleteMessagesTable();
                                    }
                                    try {
                                        // If one of these keys is missing, the later ones in this
                                        // block are skipped, but the message list is still
                                        // processed.
                                        SplashScreenActivity.this.session.setgreetingtype("voicemailpush", String.valueOf(jsonobject.getString("voicemailpush")));
                                        SplashScreenActivity.this.session.setgreetingtype("textpush", String.valueOf(jsonobject.getString("textpush")));
                                        SplashScreenActivity.this.session.setgreetingtype("notespush", String.valueOf(jsonobject.getString("notespush")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JSONArray jsonroot = jsonobject.getJSONArray("messages");
                                    if (jsonroot.length() > 0) {
                                        // Walks the array from last to first, so the element at
                                        // the highest index is stored first; with three messages
                                        // the order is 2, 1, 0.
                                        for (int i = jsonroot.length() - 1; i >= 0; i--) {
                                            JSONObject jsonobject1 = jsonroot.getJSONObject(i);
                                            String message = "";
                                            String AgentName = "";
                                            String media_urls = "";
                                            String agentid = "";
                                            if (jsonobject1.has("agentid")) {
                                                agentid = jsonobject1.getString("agentid");
                                            }
                                            if (jsonobject1.has("AgentName")) {
                                                AgentName = jsonobject1.getString("AgentName");
                                            }
                                            // Only voicemail messages take media_urls here; other
                                            // types keep an empty string for this argument.
                                            if (jsonobject1.getString("messagetype").equalsIgnoreCase("voicemail")) {
                                                media_urls = jsonobject1.getString("media_urls");
                                            }
                                            // For a sent peer-to-peer message, the agentname
                                            // stored in the session replaces any AgentName from
                                            // the server.
                                            if (jsonobject1.getString("agentorcustomer").equalsIgnoreCase("p2p") && jsonobject1.getString("type").equalsIgnoreCase("sent")) {
                                                AgentName = SplashScreenActivity.this.session.GetGreetingType("agentname");
                                            }
                                            try {
                                                message = jsonobject1.getString("message");
                                            } catch (Exception e) {
                                                message = jsonobject1.getString("message");
                                                e.printStackTrace();
                                            }
                                            // media_urls is read again here; a message without
                                            // that key passes an empty string.
                                            SplashScreenActivity.this.helper.addmessages(AgentName, jsonobject1.getString("customernumber"), jsonobject1.getString("virtualnumber"), message, jsonobject1.getString("datetime"), jsonobject1.getString("type"), jsonobject1.getString("readflag"), media_urls, jsonobject1.getString("messagetype"), jsonobject1.optString("media_urls"), jsonobject1.getString("agentorcustomer"), agentid);
                                        }
                                    }
                                    // When Success is present but not true, neither this block nor
                                    // the catch runs, and no screen is opened.
                                    SplashScreenActivity.this.session.setgreetingtype("inbountpushalert", "true");
                                    SplashScreenActivity.this.session.setgreetingtype("inboundcallpause", "false");
                                    SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainScreen.class));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure still leads to MainScreen, with the same flags
                                // as a successful load.
                                SplashScreenActivity.this.session.setgreetingtype("inbountpushalert", "true");
                                SplashScreenActivity.this.session.setgreetingtype("inboundcallpause", "false");
                                SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainScreen.class));
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Syncs contacts changed since the stored customer_latesttime on a worker thread; nothing
     * waits for it or reports back to the UI. It runs only when online. The customer_latesttime
     * returned in the response is stored, so the next call asks from that point on.
     */
    private void getcontactsfromserver() {
        final boolean isnetonline = Utility.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        if (isnetonline) {
            new Thread() {
                public void run() {
                    ServiceHandler sh = new ServiceHandler();
                    StringBuilder sb = new StringBuilder();
                    sb.append("https://admin.voicedesk.example/LinkedPhone_Mobile_Android_Version9/GetLatestData?phoneNumber=");
                    sb.append((String) SplashScreenActivity.this.session.getUserDetails().get("phone"));
                    sb.append("&servicepwd=");
                    sb.append(SplashScreenActivity.this.session.GetGreetingType("profilekey"));
                    sb.append("&contacttime=");
                    sb.append(SplashScreenActivity.this.session.GetGreetingType("customer_latesttime"));
                    String result = sh.makeServiceCall(sb.toString());
                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        // This response uses a lower-case success key, unlike the upper-case
                        // Success in the message response.
                        if (jsonobject.getString("success").equalsIgnoreCase("true")) {
                            if (jsonobject.has("agentstatus")) {
                                SplashScreenActivity.this.session.setgreetingtype("agentsstatus", String.valueOf(jsonobject.getString("agentstatus")));
                            }
                            if (jsonobject.has("customer_latesttime")) {
                                SplashScreenActivity.this.session.setgreetingtype("customer_latesttime", String.valueOf(jsonobject.getString("customer_latesttime")));
                            }
                            try {
                                // If customerinfo is missing, this throws, and the catch below
                                // also skips the deletecustomer list.
                                JSONArray jsonroot = jsonobject.getJSONArray("customerinfo");
                                if (jsonroot.length() > 0) {
                                    for (int i2 = 0; i2 < jsonroot.length(); i2++) {
                                        JSONObject jsonobject1 = jsonroot.getJSONObject(i2);
                                        try {
                                        try {
                                            // Each contact is deleted by customerID and then
                                            // inserted again with its emails, addresses and phone
                                            // numbers, so a repeated customer replaces its old
                                            // rows.
                                            SplashScreenActivity.this.helper.delete_selected_contact(jsonobject1.getString("customerID"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // An error in a contact's fields skips the rest of that
                                        // contact only.
                                        SplashScreenActivity.this.helper.setcustomers(jsonobject1.getString("customerID"), jsonobject1.getString("firstName").trim(), jsonobject1.getString("lastName").trim(), jsonobject1.getString("profilestatus").trim(), jsonobject1.getString("designation").trim(), jsonobject1.getString("snippets").trim(), jsonobject1.getString("dateofbirth").trim(), jsonobject1.getString("photo"), jsonobject1.getString("notes").trim(), jsonobject1.getString("companyname").trim(), "contacts");
                                        JSONArray jsonroot_1 = jsonobject1.getJSONArray("email");
                                        if (jsonroot_1.length() > 0) {
                                            for (int j = 0; j < jsonroot_1.length(); j++) {
                                                JSONObject jsonobject111 = jsonroot_1.getJSONObject(j);
                                                SplashScreenActivity.this.helper.setcustomeremail(jsonobject1.getString("customerID"), jsonobject111.getString("email"), jsonobject111.getString("type"), jsonobject111.getString("id"));
                                            }
                                        }
                                        JSONArray jsonroot_2 = jsonobject1.getJSONArray("address");
                                        if (jsonroot_2.length() > 0) {
                                            for (int k = 0; k < jsonroot_2.length(); k++) {
                                                JSONObject jsonobject112 = jsonroot_2.getJSONObject(k);
                                                SplashScreenActivity.this.helper.setcustomeraddress(jsonobject1.getString("customerID"), jsonobject112.getString("appartementno"), jsonobject112.getString("street"), jsonobject112.getString("pincode"), jsonobject112.getString("city"), jsonobject112.getString("state"), jsonobject112.getString("country"), jsonobject112.getString("type"), jsonobject112.getString("id"));
                                            }
                                        }
                                        JSONArray jsonroot_3 = jsonobject1.getJSONArray("phoneNumber");
                                        if (jsonroot_3.length() > 0) {
                                            for (int l = 0; l < jsonroot_3.length(); l++) {
                                                JSONObject jsonobject113 = jsonroot_3.getJSONObject(l);
                                                SplashScreenActivity.this.helper.setcustomerphonenumbers(jsonobject1.getString("customerID"), jsonobject113.getString("phonenumber"), jsonobject113.getString("phoneid"), jsonobject113.getString("type"), jsonobject113.getString("sate"), "");
                                            }
                                        }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Deletions run after all inserts, so a customer listed in both
                                // customerinfo and deletecustomer ends up deleted.
                                try {
                                    if (jsonobject.has("deletecustomer")) {
                                        JSONArray jsonroot_4 = jsonobject.getJSONArray("deletecustomer");
                                        for (int i3 = 0; i3 < jsonroot_4.length(); i3++) {
                                            JSONObject jsonobject114 = jsonroot_4.getJSONObject(i3);
                                            try {
                                                SplashScreenActivity.this.helper.deletecontact(jsonobject114.getString("customerID"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * cancel(true) marks the download task cancelled and interrupts its thread; onPostExecute is
     * then not called.
     */
    protected void onDestroy() {
        super.onDestroy();
        LoadAlbums loadAlbums = this.loadalbums;
        if (loadAlbums != null) {
            loadAlbums.cancel(true);
        }
    }

    // Downloads the sample call menu audio once, if it is not stored yet
    class LoadAlbums extends AsyncTask<String, String, String> {
        LoadAlbums() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloads only when the local file is absent and a HEAD request for the remote file
         * returns 200. The body is copied in 1024-byte chunks until read returns -1 at the end of
         * the stream. Returns null in every case.
         */
        protected String doInBackground(String... args) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append("/linkedphone/callmenuexample.mp3");
                if (!new File(sb.toString()).exists() && SplashScreenActivity.fileexists("https://admin.voicedesk.example/IvrTRANSCRIPTIONS/callmenuexample.mp3")) {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL("https://admin.voicedesk.example/IvrTRANSCRIPTIONS/callmenuexample.mp3").openConnection();
                        c.setRequestMethod("GET");
                        c.setDoOutput(false);
                        c.connect();
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(Environment.getExternalStorageDirectory());
                        sb2.append("/linkedphone");
                        String myfolderPath = sb2.toString();
                        File folder = new File(myfolderPath);
                        // Creates the folder if needed; a partial file left by an error is
                        // deleted below, so a later run downloads it again.
                        folder.mkdirs();
                        FileOutputStream fos = new FileOutputStream(new File(folder, "callmenuexample.mp3"));
                        InputStream is = c.getInputStream();
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = is.read(buffer);
                            int len1 = read;
                            if (read == -1) {
                                break;
                            }
                            fos.write(buffer, 0, len1);
                        }
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new File(sb.toString()).delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            SplashScreenActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }
}
