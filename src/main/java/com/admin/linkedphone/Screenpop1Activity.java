/*
 * Shows a full-screen incoming-call panel for a caller whose details arrive as JSON in
 * SessionManager, then answers or rejects the ringing call. onCreate wakes the screen, lifts the
 * keyguard, fills the name, location and company labels from that JSON, and loads the caller's
 * saved notes from AppDatabaseHelper into parallel lists that commentslistadapter renders.
 * Answering runs acceptCalll, which injects a headset-hook key event, posts an ongoing-call
 * notification and closes the task. Declining ends the call through killCall and opens
 * Contactinfo. State passes between these steps as string flags in SessionManager, such as oncall,
 * callend and callstatus.
 */
package com.admin.linkedphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screenpop1Activity extends Activity {

    /**
     * Set true in onResume and false in onPause and onDestroy, so it reports whether this screen
     * is in the foreground. Being static, it can be read without a reference to the activity.
     */
    public static boolean active;

    ImageView acceptbtn, declinebtn, voicemailbtn;
    ListView commentlistview;
    TextView name, customername, cityname, companyname, recentlog, customernumber;
    RelativeLayout listitemrl, recentheader;

    /**
     * Created in onCreate, where disableKeyguard is called on it. onDestroy undoes that with
     * reenableKeyguard.
     */
    KeyguardManager km;
    KeyguardManager.KeyguardLock kl;

    SessionManager session;

    int screenwidth, screenheight;

    /**
     * Base for the elapsed-time display: the timer runnable subtracts this from
     * SystemClock.uptimeMillis and adds timeSwapBuff to the difference to get updatedTime.
     */
    private long startTime = 0L;
    boolean oncallflag = false;

    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;

    /**
     * Built in onCreate with reference counting off, so the single release in onPause frees it
     * however many times onResume has acquired it.
     */
    PowerManager pm;
    PowerManager.WakeLock wl;


    AppDatabaseHelper helper;
    /**
     * Raw note rows for the caller, filled in onCreate only when the database reports at least one
     * note. Their values are copied into the text, agent and date lists below.
     */
    public ArrayList<String[]> adapterListTwo;


    /**
     * Parallel lists indexed by note position. onCreate appends exactly one entry to commentslist,
     * agentnamelist and commentdatelist for each row, even when decoding or date parsing fails, so
     * the adapter can read the same index from all three.
     */
    List<String> commentslist = new ArrayList<String>();
    List<String> agentnamelist = new ArrayList<String>();
    List<String> agentnumlist = new ArrayList<String>();
    List<String> commentdatelist = new ArrayList<String>();


    TextView comments, agetname, agentnumber, commentdate, callinfo;

    private ProgressDialog pDialog;
    /**
     * Static reference to the current instance, assigned at the start of onCreate.
     */
    public static Activity myDialog;

    /**
     * Compared with Build.MANUFACTURER, ignoring case, in acceptCalll to decide whether the
     * headset broadcast runs.
     */
    private static final String MANUFACTURER_HTC = "HTC";
    private KeyguardManager keyguardManager;
    private AudioManager audioManager;

    /**
     * Device time zone ID, read in onCreate and used by the note date formatter to show stored
     * times in local time.
     */
    String timezoneID;

    // Shows the elapsed time as m:ss in the city label
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            // Example: with timeSwapBuff at 0 and 75,400 ms elapsed, secs is 75, mins 1 and secs
            // 15, so the label reads "1:15". The format pads single-digit seconds, as in "0:05".
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            long milliseconds = updatedTime % 1000;

            cityname.setText(mins + ":" + String.format("%02d", secs));
            // Reposts itself with no delay, so once started it keeps updating on the main thread
            // until it is removed with removeCallbacks.
            customHandler.postDelayed(this, 0);
        }
    };


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        myDialog = this;
        helper = new AppDatabaseHelper(this);


        // The kill extra picks the mode: any value other than "false" (ignoring case) builds the
        // call screen, while "false" finishes at once. After finish in onCreate, Android skips
        // onResume and onPause and goes straight to onDestroy. wl, session and the views exist
        // only in this first branch.
        if(!getIntent().getExtras().getString("kill").equalsIgnoreCase("false")) {
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            kl = km.newKeyguardLock("INFO");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
            // ON_AFTER_RELEASE keeps it lit briefly after release. disableKeyguard then lets the
            // panel show over the lock screen.
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "INFO");
            wl.setReferenceCounted(false);
            wl.acquire();
            kl.disableKeyguard();


            setContentView(R.layout.activity_screenpop1);

            // Tests the release string rather than SDK_INT, so only releases starting with "5.",
            // "6." or "7." get the colored status bar. FLAG_SHOW_WHEN_LOCKED is cleared here,
            // which leaves disableKeyguard to uncover the screen.
            if (Build.VERSION.RELEASE.startsWith("5.") || Build.VERSION.RELEASE.startsWith("6.") || Build.VERSION.RELEASE.startsWith("7.")) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
            }

            DisplayMetrics dm = getResources().getDisplayMetrics();

            // permitAll lifts StrictMode checks on this thread, so the database reads later in
            // onCreate run on the UI thread without StrictMode penalties.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            screenwidth = dm.widthPixels;
            screenheight = dm.heightPixels;

            session = new SessionManager(getApplicationContext());
            session.setgreetingtype("contactinfo", "true");

            commentlistview = (ListView) findViewById(R.id.commentslist);
            acceptbtn = (ImageView) findViewById(R.id.calllift);
            declinebtn = (ImageView) findViewById(R.id.callend);
            voicemailbtn = (ImageView) findViewById(R.id.voicemail);
            customername = (TextView) findViewById(R.id.customername);
            customernumber = (TextView) findViewById(R.id.customernumber);
            customernumber.setVisibility(View.GONE);
            cityname = (TextView) findViewById(R.id.cityname);
            companyname = (TextView) findViewById(R.id.companyname);
            recentlog = (TextView) findViewById(R.id.recentlog);
            recentheader = (RelativeLayout) findViewById(R.id.recent);

            // Sizes the recent-notes header to one twenty-fourth of the screen height, e.g. 80 px
            // on a 1920 px display.
            recentheader.getLayoutParams().height = screenheight / 24;

            Typeface hlvr = Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");
            Typeface hlvb = Typeface.createFromAsset(getAssets(), "Helvetica Neu Bold.ttf");

            recentlog.setTypeface(hlvb);
            customername.setTypeface(hlvb);
            cityname.setTypeface(hlvr);
            customernumber.setTypeface(hlvr);


            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            timezoneID = TimeZone.getDefault().getID();
            System.out.println(timezoneID);

            acceptbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        acceptbtn.setImageResource(R.drawable.answerselected);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        acceptbtn.setImageResource(R.drawable.answerdef);

                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires after ACTION_UP restores the default image.
                    return false;
                }
            });

            declinebtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        declinebtn.setImageResource(R.drawable.declineselected);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        declinebtn.setImageResource(R.drawable.declinedef);

                    // As with the answer button, false lets the decline click listener run.
                    return false;
                }
            });

            acceptbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // oncall and endcaller are set before acceptCalll, whose delayed
                    // finishAffinity later closes this screen. callend is cleared once acceptCalll
                    // returns.
                    session.setgreetingtype("oncall", "false");
                    session.setgreetingtype("endcaller", "true");
                    oncallflag = true;

                    acceptCalll();

                    session.setgreetingtype("callend", "false");
                }
            });

            declinebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // oncall is cleared before the call is ended, so a later onResume routes to
                    // Contactinfo. Contactinfo is opened below whatever killCall returns.
                    session.setgreetingtype("oncall", "false");
                    killCall(Screenpop1Activity.this);

                    oncallflag = false;
                    session.setgreetingtype("endcaller", "false");
                    session.setgreetingtype("callend", "true");
                    session.setgreetingtype("comingfromhomepage", "true");
                    Intent i = new Intent(Screenpop1Activity.this, Contactinfo.class);
                    startActivity(i);
                }
            });

            session = new SessionManager(getApplicationContext());

            // fromincoming holds the caller record as a JSON string. If it is not valid JSON, the
            // catch below skips every label and the note loading, and the adapter is still
            // attached with empty lists.
            String callerinfo = session.GetGreetingType("fromincoming");

            // df2 reads stored note times as US Eastern time (EST5EDT), and df rewrites them in
            // the device zone. For example, "yyyy-MM-dd HH:mm:ss" Eastern becomes "MMM dd, yyyy
            // HH:mm:ss" local.
            SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            df2.setTimeZone(TimeZone.getTimeZone("EST5EDT"));

            df.setTimeZone(TimeZone.getTimeZone(timezoneID));

            try {

                JSONObject json = new JSONObject(callerinfo);

                session.setgreetingtype("comments", callerinfo);
                String name = "";

                // A non-empty menuoptionname becomes a "#" tag placed after the caller's name or
                // number, e.g. "Sales" gives "#Sales".
                if (json.has("menuoptionname") && json.getString("menuoptionname").length() > 0) {

                    name = "#" + caseFirst(json.getString("menuoptionname"));

                }

                String custphone = session.GetGreetingType("incomingnumber");

                // Only 11-digit numbers are reformatted: the leading digit is dropped and the rest
                // is grouped 3-3-4, so "12155550100" shows as "215-555-0100". Numbers of any other
                // length are shown unchanged.
                if (custphone.length() == 11) {
                    custphone = custphone.substring(1, 4) + "-" + custphone.substring(4, 7) + "-" + custphone.substring(7);
                }

                // A first or last name longer than one character counts as a real name. The label
                // then shows the name plus tag, and the number goes to customernumber, which was
                // hidden above. Otherwise the number leads the label, e.g. "215-555-0100 #Sales".
                // getString throws if a key is absent, which sends control to the JSONException
                // catch.
                if (json.getString("firstname").length() > 1 || json.getString("lastname").length() > 1) {
                    name = caseFirst(json.getString("firstname") + " " + json.getString("lastname")) + " " + name;
                    customername.setText(name);
                    customernumber.setText(custphone);
                } else {
                    name = custphone + " " + name;
                    customername.setText(name);
                }

                if (json.getString("city").length() > 1) {
                    cityname.setText(caseFirst(json.getString("city")) + " - " + custphone);
                } else {

                    String areacodearray = "907:Alaska,205:Alabama,251:Alabama,256:Alabama,334:Alabama,479:Arkansas,501:Arkansas,870:Arkansas,480:Arizona,520:Arizona,602:Arizona,623:Arizona,928:Arizona,209:California,213:California,310:California,323:California,408:California,415:California,510:California,530:California,559:California,562:California,619:California,626:California,650:California,661:California,707:California,714:California,760:California,805:California,818:California,831:California,858:California,909:California,916:California,925:California,949:California,951:California,303:Colorado,719:Colorado,970:Colorado,203:Connecticut,860:Connecticut,202:District of Columbia,302:Delaware,239:Florida,305:Florida,321:Florida,352:Florida,386:Florida,407:Florida,561:Florida,727:Florida,772:Florida,813:Florida,850:Florida,863:Florida,904:Florida,941:Florida,954:Florida,229:Georgia,404:Georgia,478:Georgia,706:Georgia,770:Georgia,912:Georgia,808:Hawaii,319:Iowa,515:Iowa,563:Iowa,641:Iowa,712:Iowa,208:Idaho,217:Illinois,309:Illinois,312:Illinois,618:Illinois,630:Illinois,708:Illinois,773:Illinois,815:Illinois,847:Illinois,219:Indiana,260:Indiana,317:Indiana,574:Indiana,765:Indiana,812:Indiana,316:Kansas,620:Kansas,785:Kansas,913:Kansas,270:Kentucky,502:Kentucky,606:Kentucky,859:Kentucky,225:Louisiana,318:Louisiana,337:Louisiana,504:Louisiana,985:Louisiana,413:Massachusetts,508:Massachusetts,617:Massachusetts,781:Massachusetts,978:Massachusetts,301:Maryland,410:Maryland,207:Maine,231:Michigan,248:Michigan,269:Michigan,313:Michigan,517:Michigan,586:Michigan,616:Michigan,734:Michigan,810:Michigan,906:Michigan,989:Michigan,218:Minnesota,320:Minnesota,507:Minnesota,612:Minnesota,651:Minnesota,763:Minnesota,952:Minnesota,314:Missouri,417:Missouri,573:Missouri,636:Missouri,660:Missouri,816:Missouri,228:Mississippi,601:Mississippi,662:Mississippi,406:Montana,252:North Carolina,336:North Carolina,704:North Carolina,828:North Carolina,910:North Carolina,919:North Carolina,701:North Dakota,308:Nebraska,402:Nebraska,603:New Hampshire,201:New Jersey,609:New Jersey,732:New Jersey,856:New Jersey,908:New Jersey,973:New Jersey,505:New Mexico,575:New Mexico,702:Nevada,775:Nevada,212:New York,315:New York,516:New York,518:New York,585:New York,607:New York,631:New York,716:New York,718:New York,845:New York,914:New York,216:Ohio,330:Ohio,419:Ohio,440:Ohio,513:Ohio,614:Ohio,740:Ohio,937:Ohio,405:Oklahoma,580:Oklahoma,918:Oklahoma,503:Oregon,541:Oregon,215:Pennsylvania,412:Pennsylvania,570:Pennsylvania,610:Pennsylvania,717:Pennsylvania,724:Pennsylvania,814:Pennsylvania,401:Rhode Island,803:South Carolina,843:South Carolina,864:South Carolina,605:South Dakota,423:Tennessee,615:Tennessee,731:Tennessee,865:Tennessee,901:Tennessee,931:Tennessee,210:Texas,214:Texas,254:Texas,281:Texas,325:Texas,361:Texas,409:Texas,432:Texas,512:Texas,713:Texas,806:Texas,817:Texas,830:Texas,903:Texas,915:Texas,936:Texas,940:Texas,956:Texas,972:Texas,979:Texas,435:Utah,801:Utah,276:Virginia,434:Virginia,540:Virginia,703:Virginia,757:Virginia,804:Virginia,802:Vermont,206:Washington,253:Washington,360:Washington,425:Washington,509:Washington,262:Wisconsin,414:Wisconsin,608:Wisconsin,715:Wisconsin,920:Wisconsin,304:West Virginia,307:Wyoming";
                    // The table is split on commas into "code:state" pairs, and each code is
                    // compared with characters 1 to 3 of the raw incoming number, skipping the
                    // leading digit. "12155550100" gives "215", which sets the label to
                    // "Pennsylvania - 215-555-0100". The loop does not stop at a match, and with
                    // no match the label keeps its layout text.
                    String areacodearrr[] = areacodearray.split("\\,");

                    for (int p = 0; p < areacodearrr.length; p++) {
                        String numval[] = areacodearrr[p].split("\\:");

                        if (numval[0].equalsIgnoreCase(session.GetGreetingType("incomingnumber").substring(1, 4))) {
                            cityname.setText(numval[1] + " - " + custphone);
                        }
                    }

                }

                // An empty company name hides the view rather than leaving a blank line.
                if (json.getString("companyname") != null && !json.getString("companyname").equals("")) {

                    companyname.setText(json.getString("companyname") + "");
                } else {
                    companyname.setVisibility(View.GONE);
                }


                // The count check uses the contact id looked up from the incoming number, while
                // the rows are fetched by the customerid session value. Notes load only when the
                // count is above zero.
                if(helper.getcustomercommentscount(helper.getcontactid(session.GetGreetingType("incomingnumber"))) > 0) {

                    adapterListTwo = new ArrayList<String[]>();
                    adapterListTwo = helper.getcustomernotes(session.GetGreetingType("customerid"));

                    for (int i = 0; i < adapterListTwo.size(); i++) {

                        String[] values = adapterListTwo.get(i);

                        // column 7: agent name, 1: note text, 2: time
                        agentnamelist.add(values[7]);

                        try {
                            // URL decoding turns "+" into spaces and %XX escapes into characters.
                            // The undecoded text is kept if UTF-8 is reported as unsupported.
                            String del = URLDecoder.decode(values[1], "UTF-8");
                            commentslist.add(del);
                        } catch (UnsupportedEncodingException e) {
                            commentslist.add(values[1]);
                            e.printStackTrace();
                        }

                        try {
                            // A timestamp that fails to parse is logged, and an empty date is added
                            // for that row.
                            Date parsedDate = df2.parse(values[2]);
                            commentdatelist.add(df.format(parsedDate));
                        } catch (Exception e) {
                            e.printStackTrace();
                            commentdatelist.add("");
                        }

                    }

                }

                // The caller's comments array is rewrapped as {"callerpopcomments":[...]} and
                // stored under screenpopcomments. When the key is absent, the earlier session
                // value stays.
                if (json.has("comments")) {

                    JSONArray array = json.getJSONArray("comments");

                    session.setgreetingtype("screenpopcomments", "{\"callerpopcomments\":" + array + "}");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            customername.setVisibility(View.VISIBLE);
            // The adapter reads the note lists directly, so it is attached only after they are
            // filled. With no notes it shows an empty list.
            commentlistview.setAdapter(new commentslistadapter());

        } else {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.screenpop1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        active = false;

        // Lets the screen sleep while another activity is in front. onResume takes the lock again.
        wl.release();

        // When callstatus is "false", the screen closes on pause instead of waiting to be resumed.
        if (session.GetGreetingType("callstatus").equalsIgnoreCase("false")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        wl.acquire();

        // Any oncall value other than "true" sends the user to Contactinfo with comingfromhomepage
        // set. Answer and decline both set oncall to "false" first. This activity is not finished
        // here.
        if (!session.GetGreetingType("oncall").equalsIgnoreCase("true")) {
            session.setgreetingtype("comingfromhomepage", "true");
            Intent i = new Intent(this, Contactinfo.class);
            startActivity(i);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // kl is null when onCreate took the finish branch, so the keyguard is re-enabled only if
        // it was disabled.
        if (kl != null) {
            kl.reenableKeyguard();
        }

    }

    /**
     * The call is answered by sending a headset-hook key event to the telecom package's media
     * session. Reading active sessions requires notification listener access through NLService;
     * without it the SecurityException is logged and then falls back like any other failure to
     * ordered media-button broadcasts, which send press then release. The finally block runs whatever path
     * was taken.
     */
    @SuppressLint("NewApi")
    private void acceptCalll() {
        // Records whether the HTC headset broadcast ran, so the finally block repeats it only in
        // that case.
        boolean needToUnplugDevice = false;
        // On HTC devices without a wired headset, broadcast the headset state
        // before and after answering
        if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)
                && !audioManager.isWiredHeadsetOn()) {
            needToUnplugDevice = true;
            broadcastHeadsetConnected(false);
        }

        try {
            try {
                MediaSessionManager mSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(getApplicationContext().MEDIA_SESSION_SERVICE);
                String myPackgename = "com.android.server.telecom";
                ComponentName mycomponent = new ComponentName(getApplicationContext(), NLService.class);
                try {
                    // getActiveSessions takes the NLService component as proof of
                    // notification-listener access. Only the first session owned by
                    // com.android.server.telecom receives the key-up event.
                    for (MediaController m : mSessionManager.getActiveSessions(mycomponent)) {
                        if (myPackgename.equals(m.getPackageName())) {
                            m.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            break;
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    throw e;
                }

            } catch (Exception e) {
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));

                // Only receivers holding CALL_PRIVILEGED get these broadcasts.
                sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
                sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
            }
        } finally {
            if (needToUnplugDevice) {
                broadcastHeadsetConnected(false);
            }
        }


        // Posts the ongoing-call notification before the screen closes, so the user can return to
        // Contactinfo from it.
        Notification();

        // After 500 ms, finishAffinity closes this activity and those below it in the task that
        // share its affinity. On Motorola devices the CALL_BUTTON intent then opens the phone's
        // call UI.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
                    finishAffinity();
                    Intent i = new Intent("android.intent.action.CALL_BUTTON");
                    startActivity(i);
                } else {
                    finishAffinity();
                }
            }
        }, 500);

    }

    /**
     * Broadcasts a headset-hook press to receivers holding READ_PHONE_STATE. The intent named
     * buttonUp carries the key-down event and is sent first, so receivers still get down then up.
     * Any exception is logged and swallowed.
     */
    public void answerRingingCallWithIntent() {
        try {

            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

            sendOrderedBroadcast(buttonUp, "android.permission.READ_PHONE_STATE");
            sendOrderedBroadcast(buttonDown, "android.permission.READ_PHONE_STATE");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Ends the call through the hidden ITelephony interface reached by reflection: getITelephony
     * is made accessible and invoked on the TelephonyManager, then endCall is invoked on the
     * object it returns. Returns true only when every step succeeds; any exception, such as a
     * missing method or a denied permission, gives false.
     */
    public boolean killCall(Context context) {
        try {
            // Get the boring old TelephonyManager
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            return false;
        }
        return true;
    }

    /**
     * Broadcasts ACTION_HEADSET_PLUG with state 1 for connected and 0 for disconnected.
     * FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, and send
     * failures are ignored.
     */
    private void broadcastHeadsetConnected(boolean connected) {
        Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        i.putExtra("state", connected ? 1 : 0);
        i.putExtra("name", "mysms");
        try {
            sendOrderedBroadcast(i, null);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the ongoing-call notification, titled with the caller's name from getcustomername. Id
     * 1 replaces any earlier notification with that id, and setOngoing keeps it from being swiped
     * away. Tapping it opens Contactinfo, reusing an existing instance through CLEAR_TOP and
     * SINGLE_TOP. FLAG_CANCEL_CURRENT first drops a previous matching PendingIntent with request
     * code 0.
     */
    public void Notification() {


        // inboundcallpause is cleared once the call is answered.
        session.setgreetingtype("inboundcallpause", "false");
        Intent activityBeingOpened = new Intent(this,
                MainScreen.class);
        activityBeingOpened.putExtra("title", "title");
        activityBeingOpened.putExtra("text", "texzt");

        PendingIntent contentIntent = PendingIntent
                .getActivity(this, 0, new Intent(this, Contactinfo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_CANCEL_CURRENT);

        Intent radioIntent = new Intent(this, CallHanup.class);
        PendingIntent pendingRadioIntent = PendingIntent.getActivity(this, 0, radioIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder alerts = new NotificationCompat.Builder(
                this);

        if (Build.VERSION.SDK_INT >= 21) {
            alerts.setSmallIcon(R.drawable.linkedphonelogocircle);
        } else {
            alerts.setSmallIcon(R.drawable.linkedphonelogocircle);
        }

        alerts.setTicker("")
                .setColor(getResources().getColor(R.color.white))
                .setContentTitle(getcustomername(session.GetGreetingType("incomingnumber")))
                .setContentText("Ongoing Call").setContentIntent(contentIntent)
                .setOngoing(true).setAutoCancel(true);

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, alerts.build());
    }

    /**
     * Resolves a display name from session data. It searches customer contacts when the number is
     * in the "$"-delimited allphonenumbers string, team contacts when it is in teamnumbers, and
     * otherwise returns the number itself. Within a list the last matching entry wins, "Unknown"
     * stays when nothing matches, and a JSON error leaves whatever name was already set.
     */
    public String getcustomername(String custphone) {

        String name = "Unknown";
        String allnos = session.GetGreetingType("allphonenumbers");

        // Wrapping the number in "$" matches whole entries only: "$2155550100$" does not match
        // inside "$12155550100$".
        if (allnos.contains("$" + custphone + "$")) {

            try {

                JSONObject json = new JSONObject(session.GetGreetingType("customercontacts"));

                JSONArray jsonArray = json.getJSONArray("customer");

                if (jsonArray.length() > 0) {

                    name = "Unknown";

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);

                        // A customer can carry several numbers in phoneNumber, and each is
                        // compared with the requested number, ignoring case.
                        JSONArray jsonArray1 = obj.getJSONArray("phoneNumber");

                        if (jsonArray1.length() > 0) {

                            for (int j = 0; j < jsonArray1.length(); j++) {

                                String phno = jsonArray1.getJSONObject(j).getString("phonenumber");

                                if (phno.equalsIgnoreCase(custphone)) {
                                    name = obj.getString("firstName") + " " + obj.getString("lastName");
                                    name = caseFirst(name);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (session.GetGreetingType("teamnumbers").contains("$" + custphone + "$")) {

            try {

                JSONObject json = new JSONObject(session.GetGreetingType("companycontacts"));

                JSONArray jsonArray = json.getJSONArray("team");

                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        // A team entry holds a single phoneNumber string rather than an array.
                        // trim removes the space left when the first or last name is empty.
                        String phno = obj.getString("phoneNumber");

                        if (phno.equalsIgnoreCase(custphone)) {
                            name = obj.getString("firstName") + " " + obj.getString("lastName");
                            name = name.trim();
                            name = caseFirst(name);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            name = custphone;
        }

        if(custphone=="gmail72256117"){
            System.out.println(custphone);
        }

        return name;
    }

    /**
     * Returns its argument unchanged, so every name and city passes through as given.
     */
    public static String caseFirst(String st) {
        return st;
    }

    /**
     * Renders one row per note from the activity's parallel lists. getItem and getItemId return
     * placeholders, so only position is used.
     */
    public class commentslistadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentslist.size();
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
        public View getView(final int position, View view, ViewGroup parent) {

            // A recycled row view is reused, and only its fonts and texts are reset.
            if (view == null) {

                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.commentslistitem, null);
            }

            // These widgets are stored in activity fields, so they point at the most recently
            // bound row.
            comments = (TextView) view.findViewById(R.id.comment);
            agetname = (TextView) view.findViewById(R.id.name);
            commentdate = (TextView) view.findViewById(R.id.date);

            // Both fonts are loaded from assets again on every bind.
            Typeface hlvr = Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");
            Typeface hlvb = Typeface.createFromAsset(getAssets(), "Helvetica Neu Bold.ttf");

            comments.setTypeface(hlvr);
            agetname.setTypeface(hlvb);
            commentdate.setTypeface(hlvr);

            // Notes longer than one character get an upper-case first letter, e.g. "follow up"
            // shows as "Follow up". A one-character or empty note is shown as it is.
            if (commentslist.get(position).length() > 1) {
                comments.setText(String.valueOf(commentslist.get(position).substring(0, 1).toUpperCase()) + commentslist.get(position).substring(1));
                agetname.setText(caseFirst(agentnamelist.get(position)));
            } else {
                comments.setText(commentslist.get(position));
                agetname.setText(agentnamelist.get(position));
            }
            commentdate.setText(commentdatelist.get(position));

            return view;

        }


    }


}
