/*
 * Shows the subscriber's previous virtual number and renewal plan, lets them pick a new country,
 * area code and number, and passes the choice on to UserPurchaseActivity. The selection moves
 * through SessionManager keys: onCreate seeds "selectednpa", "tempselectedvnumber" and
 * "selectedplanname" from the old number and package, the list handlers overwrite or clear them,
 * and the trial button reads them back before it starts the purchase. loadingnps fills the
 * parallel lists statename and statenpa, either from the built-in npaslist table or from a
 * background service call. CustomAdapterText2 renders whichever list was loaded last, using the
 * session flag "npa" to pick the row format. Messages to the user go through customdialog.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectedBusinessNumber extends Activity {

    RelativeLayout  progressbarview,phonenumberlayout,areacodeview,trialbutton_rl,headerrl,starttrail_rl;
     RelativeLayout phonenumberarrowlayout,areacodearrowlayout;
    ImageView usicon,canadaicon,usflag,canadaflag,backbutton;

    LinearLayout uslayout,canadalayout,footerrl;
     /**
      * One ListView serves both the area code list and the phone number list; the last loadingnps
      * call decides which one it shows.
      */
     ListView showlistview;
    TextView  freetrialbutton, areacode,phonenumber,footertext,subscription_tv,subscriptionprice_tv,planname_tv;
    private ProgressDialog pDialog;

    String selectedCountry = "us";
    String selectedarea = "";

    /**
     * Key-value store that carries the selection between this screen, its listeners and the
     * purchase screen; every value read here is handled as a string.
     */
    SessionManager session;
    /**
     * Full window size in pixels, taken in onCreate and used by customdialog to stretch each
     * dialog over the whole screen.
     */
    int screenwidth,screenheight;

    /**
     * Opens the phonenumber screen with a left-to-right slide instead of the default back
     * behavior; super is not called, so the back key does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SelectedBusinessNumber.this,phonenumber.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Steps run in a fixed order: views are bound first, then the old number and plan are shown
     * and written to the session, and then the footer links and the click listeners are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_business_number);
        session = new SessionManager(getApplicationContext());


        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;



        // The status bar is colored on every release from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_colornew));
            }
        }
        subscriptionprice_tv = (TextView) findViewById(R.id.subscriptionprice_tv);
        footertext = (TextView) findViewById(R.id.footertext);

        planname_tv= (TextView) findViewById(R.id.planname_tv);
        subscription_tv = (TextView) findViewById(R.id.subscription_tv);
        uslayout =(LinearLayout) findViewById(R.id.uslayout);
        canadalayout =(LinearLayout) findViewById(R.id.canadalayout);
        // Disabled views deliver no taps, so the listeners set below on the country rows, the area
        // code row and the phone number row run only while those views are enabled.
        canadalayout.setEnabled(false);
        uslayout.setEnabled(false);
        progressbarview = (RelativeLayout) findViewById(R.id.progressbarview);
        // Hidden until a phone number request is in flight; loadingnps shows it and the request's
        // UI callback hides it again.
        progressbarview.setVisibility(View.GONE);

        phonenumberlayout = (RelativeLayout) findViewById(R.id.phonenumberlayout);
        areacodearrowlayout = (RelativeLayout) findViewById(R.id.areacodearrowlayout);
        phonenumberarrowlayout = (RelativeLayout) findViewById(R.id.phonenumberarrowlayout);
        areacodeview = (RelativeLayout) findViewById(R.id.areacodeview);


        areacodearrowlayout.setEnabled(false);
        phonenumberarrowlayout.setEnabled(false);
        phonenumberlayout.setEnabled(false);
        areacodeview.setEnabled(false);


        usicon = (ImageView) findViewById(R.id.usicon);
        canadaicon = (ImageView) findViewById(R.id.canadaicon);

        usflag = (ImageView) findViewById(R.id.usflag);
        canadaflag = (ImageView) findViewById(R.id.canadaflag);
        backbutton = (ImageView) findViewById(R.id.backbutton);


        showlistview = (ListView) findViewById(R.id.showlistview);
        // The list starts hidden with the trial section visible, so the screen first shows only
        // the current number and plan.
        showlistview.setVisibility(View.GONE);
        freetrialbutton = (TextView) findViewById(R.id.freetrialbutton);
        starttrail_rl = (RelativeLayout) findViewById(R.id.starttrail_rl);
        starttrail_rl.setVisibility(View.VISIBLE);

        areacode = (TextView) findViewById(R.id.areacode);
        phonenumber = (TextView) findViewById(R.id.phonenumber);
        headerrl = (RelativeLayout) findViewById(R.id.headerrl);
        trialbutton_rl = (RelativeLayout) findViewById(R.id.trialbutton_rl);
        footerrl = (LinearLayout) findViewById(R.id.footerrl);


        final float scale = getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, rounding to nearest: at density 2.0 this is 50*2.0+0.5 =
        // 100.5, truncated to 100 px; at 1.5 it is 75.5, giving 75 px. Header and footer get the
        // same height.
        int footerheight = (int) (50 * scale + 0.5f);
        int headerheight = (int) (50 * scale + 0.5f);
        footerrl.getLayoutParams().height = footerheight;
        headerrl.getLayoutParams().height = headerheight;


        // These dp figures only feed the debug logs below and change nothing on screen.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;


       // The stored number is read as a leading country digit followed by ten digits, so index 0
       // is skipped: "12055551234" shows as "Area Code - 205" and "(205)-555-1234". A value
       // shorter than seven characters makes substring throw and aborts onCreate.
       String oldvirtualnumber = session.GetGreetingType("oldvirtualnumber");
       areacode.setText("Area Code - "+oldvirtualnumber.substring(1,4));
       phonenumber.setText("("+oldvirtualnumber.substring(1,4) +")-"+oldvirtualnumber.substring(4,7)+"-"+oldvirtualnumber.substring(7));



        DisplayMetrics displayMetrics = new DisplayMetrics();

        int densityHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        int densityheightWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);

        Log.d("dpHeight", dpHeight+"  "+densityHeight);
        Log.d("dpWidth", dpWidth+"  "+densityheightWidth);

        // Until the user picks another number, the old number and its area code count as the
        // selection, which lets the trial button go ahead.
        session.setgreetingtype("tempselectedvnumber",session.GetGreetingType("oldvirtualnumber"));
        session.setgreetingtype("selectednpa", oldvirtualnumber.substring(1,4));

        // Maps the old package to its renewal plan key, label and price. The comparisons ignore
        // case, and any value that matches none of the first three, including an unknown package,
        // falls through to the small team toll free renewal.
        if(session.GetGreetingType("oldpackage").equalsIgnoreCase("entrepreneur_local_plan")){
            session.setgreetingtype("selectedplanname", "entrepreneur_local_plan_renew");
            planname_tv.setText("Entrepreneur Plan");
            subscriptionprice_tv.setText("$19.99");
        }else if(session.GetGreetingType("oldpackage").equalsIgnoreCase("entrepreneur_toll_free_plan")){
            session.setgreetingtype("selectedplanname", "entrepreneur_toll_free_plan_renew");
            planname_tv.setText("Entrepreneur Plan");
            subscriptionprice_tv.setText("$39.99");
        }else   if(session.GetGreetingType("oldpackage").equalsIgnoreCase("small_team_local_plan")){
            session.setgreetingtype("selectedplanname", "small_team_local_plan_renew");
            planname_tv.setText("Small Team Plan");
            subscriptionprice_tv.setText("$49.99");
        }else{
            session.setgreetingtype("selectedplanname", "small_team_toll_free_plan_renew");
            planname_tv.setText("Small Team Plan");
            subscriptionprice_tv.setText("$99.99");
        }


        try {
            // Footer text whose policy phrases become tappable links; spans are set on this one
            // mutable copy, and the copy is handed to the TextView only after all three loops
            // finish.
            SpannableString spannable = new SpannableString("Charged to Google account at the end of the trail period. Subscriptions are subject to Dialbridge’s Terms of Service, Privacy Policy, and Reasonable Use Policy. Subscription automatically renews unless auto-renew is turned off at least 24-hours before end of current period. Account will be charged for renewal within 24-hours prior to the end of the current period at the price selected above. Manage your subscription and turn off auto-renewal through Google Play Store Account settings.");
            String tos1 = "Terms of Service";
            String pp1 = "Privacy Policy";
            String crp1 = "Reasonable Use Policy";

            // The three phrases contain no regex metacharacters, so they match literally, and each
            // occurs once in the footer text, so each loop below runs once.
            Pattern tos = Pattern.compile(tos1);
            Pattern pp = Pattern.compile(pp1);
            Pattern crp = Pattern.compile(crp1);

            Matcher tosm = tos.matcher(spannable);
            Matcher ppm = pp.matcher(spannable);
            Matcher crpm = crp.matcher(spannable);

            // highlight tos lines
            while (tosm.find()) {
                // Each match gets a red foreground span plus a clickable span over the same range.
                // The clickable span's updateDrawState sets its own color and does not call super,
                // so the default link underline is not applied.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), tosm.start(), tosm.end(), 0);
                // Tapping opens the terms page in a Custom Tab with a black toolbar and the
                // default share menu item; the privacy and reasonable-use spans below differ only
                // in the page they open.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://dialbridge.example/terms-of-service/";
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SelectedBusinessNumber.this, R.color.black));

// add share functionality
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(SelectedBusinessNumber.this, Uri.parse(url));
                    }

                    public void updateDrawState(TextPaint ds) {
                        // The getColor overload that takes a theme exists only from API 23, hence
                        // the version branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                        } else {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                };
                spannable.setSpan(clickableSpan, tosm.start(), tosm.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // highlight pp lines
            while (ppm.find()) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), ppm.start(), ppm.end(), 0);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://dialbridge.example/privacy-policy/";
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SelectedBusinessNumber.this, R.color.black));

// add share functionality
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(SelectedBusinessNumber.this,Uri.parse(url));
                    }

                    public void updateDrawState(TextPaint ds) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                        } else {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                };
                spannable.setSpan(clickableSpan, ppm.start(), ppm.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // highlight crp lines
            while (crpm.find()) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), crpm.start(), crpm.end(), 0);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://dialbridge.example/reasonable-use-policy/";
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SelectedBusinessNumber.this, R.color.black));

// add share functionality
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(SelectedBusinessNumber.this, Uri.parse(url));
                    }

                    public void updateDrawState(TextPaint ds) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                        } else {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                };
                spannable.setSpan(clickableSpan, crpm.start(), crpm.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            footertext.setText(spannable);
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans,
            // and the links would do nothing.
            footertext.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // If building the spans throws, a shorter plain footer without links is shown instead.
            footertext.setText("* Charged to Google account. Subscriptions are subject to Subscription Terms and Dialbridge’s Terms of Service, Privacy Policy, and Reasonable Use Policy.");
            e.printStackTrace();
        }


        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Starts the purchase only when the device is online and both session keys hold more than
        // one character. Right after onCreate both keys hold the old number's values, so the
        // button works at once. Choosing a country or reopening the area codes clears
        // "selectednpa", and picking an area code clears "tempselectedvnumber", so after that both
        // a new area code and a new number must be chosen.
        trialbutton_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if(Utility.isOnline(connMgr)){
                    String selectednpa=  session.GetGreetingType("selectednpa");

                    if(selectednpa.length() > 1 && session.GetGreetingType("tempselectedvnumber").length() > 1  ) {
                       // Marks the account as expired in the session, then passes "new" as the
                       // current plan and the renewal key chosen in onCreate as the new plan.
                       session.setgreetingtype("expiredaccount", "true");
                        Intent i = new Intent(SelectedBusinessNumber.this, UserPurchaseActivity.class);
                        i.putExtra("currentplan","new");
                        i.putExtra("newplan",session.GetGreetingType("selectedplanname"));

                        startActivity(i);
                    }else{
                        customdialog("Select area code and a phone number.");
                    }
                }else{
                    customdialog("Please connect to working Internet connection.");
                }

            }
        });

        // Switches to the United States: records the country both as a short code and as the name
        // loadingnps matches against the table, clears the area code, highlights the area code row
        // and reloads the area code list.
        uslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usicon.setBackgroundResource(R.drawable.select);
                canadaicon.setBackgroundResource(R.drawable.deselect);
                session.setgreetingtype("selectedcountrytemp", "us");
                session.setgreetingtype("selectednpa", "");
                session.setgreetingtype("selectedcountry", "United States");
                areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));

                loadingnps("npa");

            }
        });


        // Same steps as the US row, storing "ca" and "Canada" instead.
        canadalayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usicon.setBackgroundResource(R.drawable.deselect);
                canadaicon.setBackgroundResource(R.drawable.select);
                areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                session.setgreetingtype("selectedcountrytemp", "ca");
                session.setgreetingtype("selectedcountry", "Canada");
                session.setgreetingtype("selectednpa", "");
                loadingnps("npa");

            }
        });

        // Reopens the area code list for the country already stored. Any value other than
        // "canada", in any case, is treated as the United States, and the phone number row stays
        // hidden until a new area code is picked.
        areacodeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phonenumberlayout.setVisibility(View.GONE);
                session.setgreetingtype("selectednpa", "");
                areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                if(session.GetGreetingType("selectedcountry").equalsIgnoreCase("canada")){
                    usicon.setBackgroundResource(R.drawable.deselect);
                    canadaicon.setBackgroundResource(R.drawable.select);
                    session.setgreetingtype("selectedcountry", "Canada");
                    loadingnps("npa");
                }else{
                    usicon.setBackgroundResource(R.drawable.select);
                    canadaicon.setBackgroundResource(R.drawable.deselect);
                    session.setgreetingtype("selectedcountry", "United States");
                    loadingnps("npa");
                }
            }
        });

        // Handles taps on both kinds of rows and tells them apart by how many digits the row text
        // holds, not by the "npa" flag.
        showlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                TextView statenamex = (TextView) view.findViewById(R.id.statename);
                String name = statenamex.getText().toString();


                // more than three digits means a phone number row, otherwise an area code row
                int count = name.replaceAll("[^0-9]", "").length();

                // A number row shown as "+1 (205) 555-1234" strips to "12055551234", 11 digits,
                // and takes this branch; an area code row such as "Alabama" or "Toll Free" has no
                // digits and takes the else branch.
                if(count > 3){
                    areacodeview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                    phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                    phonenumber.setText(name);
                    showlistview.setVisibility(View.GONE);
                    starttrail_rl.setVisibility(View.VISIBLE);
                    // An 11-digit result is stored as is; a digit string of any other length gets
                    // "1" put in front, so "2055551234" would be stored as "12055551234".
                    if (name.replaceAll("[^0-9]", "").length() == 11) {
                        session.setgreetingtype("tempselectedvnumber", name.replaceAll("[^0-9]", ""));
                    }else{
                        session.setgreetingtype("tempselectedvnumber", "1"+name.replaceAll("[^0-9]", ""));
                    }
                }else{
                    areacodeview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                    phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                    // statenpa holds the code at the same index as the tapped name, so a row
                    // "Alabama" with code "205" gives the label "Alabama - 205". A new area code
                    // invalidates any earlier number, so "tempselectedvnumber" is cleared before
                    // numbers are requested.
                    areacode.setText(name+" - "+statenpa.get(i).toString());
                    selectedarea = name;
                    session.setgreetingtype("selectednpa", statenpa.get(i).toString());
                    session.setgreetingtype("tempselectedvnumber", "");

                    phonenumberlayout.setVisibility(View.VISIBLE);
                    loadingnps("numbers");
                }
            }
        });


        // Reopens the list that was loaded last, without reloading it.
        phonenumberlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // throws when no list has been loaded yet
                    statename.get(0);
                    if (statename.size() > 0) {
                        areacodeview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                        phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                        showlistview.setVisibility(View.VISIBLE);
                        starttrail_rl.setVisibility(View.GONE);
                    }
                }catch (IndexOutOfBoundsException e){
                        // An empty list hides both the list and the trial section, leaving only
                        // the selection rows.
                        showlistview.setVisibility(View.GONE);
                    starttrail_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * statename and statenpa are parallel lists: index i of statename is a row's label and index i
     * of statenpa is its area code. In phone number mode only statename is filled and statenpa
     * stays empty.
     */
    ArrayList stateslist = new ArrayList();
    ArrayList statename = new ArrayList();
    ArrayList statenpa = new ArrayList();

    /**
     * Reloads the list in one of two modes. "npa" builds area code rows synchronously from
     * npaslist for the stored country. Any other value fetches numbers for the stored area code on
     * a background thread and fills statename on the UI thread when the answer arrives.
     */
    private void loadingnps(String listtype){

        // New empty lists drop the previous mode's rows before the new ones are added; the adapter
        // reads these fields directly, so it sees the new lists.
        statename = new ArrayList();
        statenpa = new ArrayList();
        showlistview.setVisibility(View.VISIBLE);
        starttrail_rl.setVisibility(View.GONE);

        if(listtype.equalsIgnoreCase("npa")){

            progressbarview.setVisibility(View.GONE);
            // CustomAdapterText2.getView reads this flag to decide whether a row shows a region
            // and code or a formatted phone number.
            session.setgreetingtype("npa", "true");
            areacode.setText("Select Area Code");
            phonenumber.setText("Select Phone Number");
            phonenumberlayout.setVisibility(View.GONE);
            String npaslist[] = this.npaslist.split("\\$");

            for(int i =0; i < npaslist.length; i++){

                 // startsWith is case sensitive, so "selectedcountry" must be exactly "Canada" or
                 // "United States" for a table entry to match.
                 if(npaslist[i].startsWith(session.GetGreetingType("selectedcountry"))){
                     // Splitting "Canada:CA:1:800,Toll Free;..." on colons gives name, code and
                     // dial code at indexes 0 to 2 and the area code list at index 3; entries with
                     // fewer than four parts are skipped.
                     String npaslis[] = npaslist[i].split("\\:");
                     if (npaslis.length > 3) {
                         String countrynpa[] = npaslis[3].split("\\;");

                         for (int np = 0; np < countrynpa.length; np++) {
                             // Each pair splits on commas into code and region, so "403,Alberta"
                             // gives "403" and "Alberta". The entry "202,Washington, D.C" has an
                             // extra comma, so npass[1] is only "Washington", and code 202 gets
                             // its full name put back below.
                             String npass[] = countrynpa[np].split("\\,");

                             // When "vnumbertype" is "tollfree", only rows whose region contains
                             // "Toll Free" are kept; otherwise only the other rows are kept. A
                             // code listed more than once, such as 867 for three territories,
                             // gives one row each time.
                             if (session.GetGreetingType("vnumbertype").equalsIgnoreCase("tollfree")) {
                                 if (npass[1].contains("Toll Free")) {
                                     statename.add(npass[1]);
                                     statenpa.add(npass[0]);
                                 }
                             } else {
                                 if (!npass[1].contains("Toll Free")) {

                                     if(npass[0].equalsIgnoreCase("202")){
                                         npass[1] ="Washington, D.C.";
                                     }
                                     statename.add(npass[1]);
                                     statenpa.add(npass[0]);
                                 }
                             }
                         }
                     }
                 }
            }
            // The adapter is set only when there are rows. With no match, the list is emptied.
            if(statename.size()>0) {
                // Setting a new adapter makes the ListView discard recycled rows from the previous
                // list.
                CustomAdapterText2 cs = new CustomAdapterText2();
                showlistview.setAdapter(cs);
                cs.notifyDataSetChanged();
            }else{
                showlistview.setAdapter(null);
            }

        }else{

            // Number mode shows the spinner and empties the list at once, so area code rows can't
            // be tapped while the request runs.
            progressbarview.setVisibility(View.VISIBLE);
            session.setgreetingtype("npa", "false");
            showlistview.setAdapter(null);

            // The network call runs off the main thread; every view and list change happens inside
            // runOnUiThread below.
            Thread t = new Thread() {
                public void run() {
                    // Any stored country other than "United States", ignoring case, is requested
                    // as "CA".
                    String country = "";
                    if (session.GetGreetingType("selectedcountry").equalsIgnoreCase("United States")) {
                        country = "US";
                    } else {
                        country = "CA";
                    }
                    ServiceHandler sh = new ServiceHandler();
                    // The area code is sent with a leading "1", so area code 205 is requested as
                    // npa=1205.
                    String result =  sh.makeServiceCall("https://admin.dialbridge.example/Dialbridge_Mobile_Android_Version9/GetNumbersByCountry?"+
                            "country="+country+"&npa=1"+session.GetGreetingType("selectednpa")+"&servicepwd=YOUR_SERVICE_PASSWORD");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A reply of exactly "false", in any case, means no numbers: the
                            // spinner, list and trial section are hidden and a dialog asks for
                            // another area code.
                            if (result.equalsIgnoreCase("false")) {
                                progressbarview.setVisibility(View.GONE);
                                customdialog("There are currently no phone numbers available for this area code. Please select a different area code.");
                                showlistview.setVisibility(View.GONE);
                                starttrail_rl.setVisibility(View.GONE);
                            } else {
                                progressbarview.setVisibility(View.GONE);
                                // numbers are separated by '$', each entry's number comes before ':'
                                String countrynpa[] = result.split("\\$");

                                for (int np = 0; np < countrynpa.length; np++) {
                                    // A reply such as "12055551234:a$12055559876:b" yields the two
                                    // rows "12055551234" and "12055559876"; a piece without a
                                    // colon is used whole.
                                    String npass[] = countrynpa[np].split("\\:");
                                    statename.add(npass[0]);
                                }

                                CustomAdapterText2 cs = new CustomAdapterText2();
                                showlistview.setAdapter(cs);
                                cs.notifyDataSetChanged();

                            }

                        }
                    });
                }
            };
            t.start();
        }
    }


    /**
     * Draws whatever statename holds at draw time by reading the outer fields directly, so rows
     * follow the lists that loadingnps last built.
     */
    class CustomAdapterText2 extends BaseAdapter {

        public CustomAdapterText2()
        {

        }

        /**
         * Each position gets its own view type, so the ListView only hands getView a recycled view
         * that was built for that same position.
         */
        public int getViewTypeCount()
        {
            return statename.size();
        }
        public int getItemViewType(int position)
        {
            return position;
        }

        @Override
        public int getCount()
        {
            return statename.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup)
        {

            LayoutInflater inflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Row content is written only when a view is first inflated; with one view type per
            // position, a reused view already shows the right row.
            if(view == null)
            {

                view = inflator.inflate(R.layout.singletext, null, false);

                TextView statenames = (TextView) view.findViewById(R.id.statename);
                TextView statenpas = (TextView) view.findViewById(R.id.statenpa);
                // Concatenating with "" turns a null entry into the text "null", which the check
                // below treats as empty and leaves blank.
                String phonenumberlist = ""+   statename.get(i);

                if(phonenumberlist != null && !phonenumberlist.equalsIgnoreCase("") && !phonenumberlist.equalsIgnoreCase("null"))
                {
                    try
                    {
                        // In area code mode a row shows the region and its code; otherwise the
                        // code column is blanked and the stored digits go through numberformat.
                        if(session.GetGreetingType("npa").equalsIgnoreCase("true")){
                            statenames.setText(statename.get(i).toString());
                            statenpas.setText(statenpa.get(i).toString());
                        }else{

                            statenames.setText(numberformat(statename.get(i).toString()));
                            statenpas.setText("");
                        }

                    }
                    catch (Exception InEx) {

                        Log.e("Exception : ", InEx.toString());
                    }
                }
            }

            return view;
        }


    }

    /**
     * Formats a digit string for display; anything that contains a non-digit or has fewer than
     * three characters comes back unchanged. Each later length check sees the already formatted
     * string, 17 characters long, so at most one format applies.
     */
    public String numberformat(String number){

        if(number.matches("^[0-9]*$") && number.length() > 2){
            // Eleven digits: the first digit is dropped and "+1" is used, so "12055551234" becomes
            // "+1 (205) 555-1234".
            if(number.length() == 11){
                number= "+1"+" ("+number.substring(1,4)+") "+number.substring(4,7)+"-"+number.substring(7);
            }

            // Ten digits: "2055551234" becomes "+1 (205)-555-1234", with a dash after the area
            // code, unlike the eleven-digit form.
            if(number.length() == 10){
                number= "+1"+" ("+number.substring(0,3)+")-"+number.substring(3,6)+"-"+number.substring(6);
            }

            // Twelve digits: the first two are shown as the country code, so "441234567890"
            // becomes "+44 1234567890".
            if(number.length() == 12){
                number= "+"+number.substring(0,2)+" "+number.substring(2);
            }
        }
        return number;
    }

    /**
     * Shows a message in a dialog built from customwhiteralert with a single OK button that
     * cancels it; each call builds a new dialog.
     */
    public void customdialog(String texttext){


        final Dialog MyDialog = new Dialog(SelectedBusinessNumber.this, R.style.ransparent);
        MyDialog.setContentView(R.layout.customwhiteralert);
        // screenwidth and screenheight are set in onCreate, so this must run after onCreate.
        MyDialog.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout okbutton = (RelativeLayout) MyDialog.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) MyDialog.findViewById(R.id.popuptext);
        popuptext.setText(texttext);

        MyDialog.show();
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDialog.cancel();
            }
        });
    }





    // Countries separated by '$'; each is "Name:ISO:dial code:" followed by "npa,region" pairs separated by ';'
    String npaslist = "Canada:CA:1:800,Toll Free;844,Toll Free;855,Toll Free;866,Toll Free;877,Toll Free;888,Toll Free;403,Alberta;"+
            "587,Alberta;780,Alberta;604,British Columbia;778,British Columbia;236,British Columbia;250,British Columbia;204,Manitoba;431,Manitoba;"+
            "506,New Brunswick;709,Newfoundland;867,Northwest Territories;902,Nova Scotia;867,Nunavut;905,Ontario;289,Ontario;365,Ontario;519,Ontario;226,Ontario;"+
            "705,Ontario;249,Ontario;613,Ontario;343,Ontario;807,Ontario;416,Ontario;647,Ontario;437,Ontario;902,Prince Edward Island;418,Quebec;581,Quebec;450,Quebec;579,Quebec;"+
            "514,Quebec;438,Quebec;819,Quebec;873,Quebec;306,Saskatchewan;639,Saskatchewan;867,Yukon Territory"+
            "$United States:US:1:800,Toll Free;844,Toll Free;855,Toll Free;866,Toll Free;877,Toll Free;888,Toll Free;205,Alabama;251,Alabama;256,Alabama;334,Alabama;938,Alabama;480,Arizona;520,Arizona;"+
            "602,Arizona;623,Arizona;928,Arizona;479,Arkansas;501,Arkansas;870,Arkansas;209,California;213,California;310,California;323,California;408,California;415,California;424,California;442,California;"+
            "510,California;530,California;559,California;562,California;619,California;626,California;650,California;657,California;661,California;707,California;714,California;747,California;760,California;"+
            "805,California;818,California;831,California;858,California;909,California;916,California;925,California;949,California;951,California;303,Colorado;719,Colorado;720,Colorado;970,Colorado;203,Connecticut;"+
            "475,Connecticut;860,Connecticut;302,Delaware;239,Florida;305,Florida;321,Florida;352,Florida;386,Florida;407,Florida;561,Florida;727,Florida;754,Florida;772,Florida;786,Florida;813,Florida;850,"+
            "Florida;863,Florida;904,Florida;941,Florida;954,Florida;229,Georgia;404,Georgia;470,Georgia;478,Georgia;678,Georgia;706,Georgia;762,Georgia;770,Georgia;912,Georgia;208,Idaho;217,Illinois;224,"+
            "Illinois;309,Illinois;312,Illinois;331,Illinois;618,Illinois;630,Illinois;708,Illinois;773,Illinois;779,Illinois;815,Illinois;847,Illinois;872,Illinois;219,Indiana;260,Indiana;317,Indiana;574,Indiana;765,"+
            "Indiana;812,Indiana;316,Kansas;620,Kansas;785,Kansas;913,Kansas;270,Kentucky;502,Kentucky;606,Kentucky;859,Kentucky;225,Louisiana;318,Louisiana;337,Louisiana;504,Louisiana;"+
            "985,Louisiana;319,Iowa;515,Iowa;563,Iowa;712,Iowa;641,Iowa;207,Maine;240,Maryland;301,Maryland;410,Maryland;443,Maryland;339,Massachusetts;351,Massachusetts;413,Massachusetts;508,Massachusetts;"+
            "617,Massachusetts;774,Massachusetts;781,Massachusetts;857,Massachusetts;978,Massachusetts;231,Michigan;248,Michigan;269,Michigan;313,Michigan;517,Michigan;586,Michigan;616,Michigan;734,"+
            "Michigan;810,Michigan;906,Michigan;947,Michigan;989,Michigan;218,Minnesota;320,Minnesota;507,Minnesota;612,Minnesota;651,Minnesota;763,Minnesota;952,Minnesota;228,Mississippi;"+
            "601,Mississippi;662,Mississippi;769,Mississippi;314,Missouri;417,Missouri;573,Missouri;636,Missouri;660,Missouri;816,Missouri;406,Montana;308,Nebraska;402,Nebraska;702,Nevada;"+
            "775,Nevada;603,New Hampshire;201,New Jersey;551,New Jersey;609,New Jersey;732,New Jersey;848,New Jersey;856,New Jersey;862,New Jersey;908,New Jersey;973,New Jersey;505,New Mexico;"+
            "575,New Mexico;212,New York;315,New York;347,New York;516,New York;518,New York;585,New York;607,New York;631,New York;646,New York;716,New York;718,New York;845,New York;914,New York;"+
            "917,New York;929,New York;252,North Carolina;336,North Carolina;704,North Carolina;828,North Carolina;910,North Carolina;919,North Carolina;980,North Carolina;701,North Dakota;216,Ohio;234,"+
            "Ohio;330,Ohio;419,Ohio;440,Ohio;513,Ohio;567,Ohio;614,Ohio;740,Ohio;937,Ohio;405,Oklahoma;539,Oklahoma;580,Oklahoma;918,Oklahoma;458,Oregon;503,Oregon;541,Oregon;971,Oregon;215,"+
            "Pennsylvania;267,Pennsylvania;412,Pennsylvania;484,Pennsylvania;570,Pennsylvania;610,Pennsylvania;717,Pennsylvania;724,Pennsylvania;814,Pennsylvania;401,Rhode Island;803,South Carolina;"+
            "843,South Carolina;864,South Carolina;605,South Dakota;423,Tennessee;615,Tennessee;731,Tennessee;865,Tennessee;901,Tennessee;931,Tennessee;210,Texas;214,Texas;254,Texas;281,Texas;"+
            "325,Texas;361,Texas;409,Texas;430,Texas;432,Texas;469,Texas;512,Texas;682,Texas;713,Texas;806,Texas;817,Texas;830,Texas;832,Texas;903,Texas;915,Texas;936,Texas;940,Texas;956,Texas;972,Texas;979,Texas;385,Utah;"+
            "435,Utah;801,Utah;802,Vermont;340,Virgin Islands;276,Virginia;434,Virginia;540,Virginia;571,Virginia;703,Virginia;757,Virginia;804,Virginia;202,Washington, D.C;206,Washington;253,"+
            "Washington;360,Washington;425,Washington;509,Washington;304,West Virginia;681,West Virginia;262,Wisconsin;414,Wisconsin;608,Wisconsin;715,Wisconsin;920,Wisconsin;307,Wyoming";



}
