/*
 * Lets the user pick a country, then an area code, then a phone number, and then start a
 * subscription purchase for that number. Area codes come from the embedded npaslist string and
 * fill the parallel lists statename and statenpa. Tapping an area code stores it in the session
 * and fetches that code's numbers from a server on a background thread, and those numbers then
 * refill statename. One adapter draws both kinds of list, and the session flag "npa" tells it
 * which kind it holds. The trial button only proceeds once the session holds both "selectednpa"
 * and "tempselectedvnumber", which the list clicks set in that order.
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
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.billing.BillingManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class SelectVirtualNumber extends Activity {

    private static final String TAG = "Main2Activity";
    SessionManager session;
    ImageView backbutton;
    TextView freetrialbutton;
    ListView showlistview;
    RelativeLayout headerrl,trialbutton_rl,phonenumberlayout,areacodearrowlayout,phonenumberarrowlayout,areacodeview;
    LinearLayout uslayout,canadalayout,footerrl;
    String selectedCountry="us",selectedarea="";
    ImageView usicon,canadaicon,areacodearrow_iv,numberarrow_iv,usflag,canadaflag;
    int screenwidth,screenheight;
    TextView areacode,phonenumber,subscriptionprice_tv,footertext,planname_tv,subscription_tv;
    ArrayList stateslist = new ArrayList();
    /**
     * statename and statenpa are parallel: in area-code mode index i of each holds a region name
     * and its code. In number mode only statename is filled, with raw numbers from the server.
     */
    ArrayList statename = new ArrayList();
    ArrayList statenpa = new ArrayList();
    private ProgressDialog pDialog;
    RelativeLayout progressbarview,starttrail_rl;
    /**
     * Created in onCreate with an UpdateListener and released in onDestroy; the trial button
     * reaches it through getBillingManager.
     */
    private BillingManager2 mBillingManager;


    public BillingManager2 getBillingManager() {
        return mBillingManager;
    }

    /**
     * Releases the billing manager before the activity goes; the null check covers a destroy that
     * happens before onCreate assigned it.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Countries are separated by "$" and each block has four ":" fields, with the fourth a ";"
     * list of "code,name" pairs. Some codes, such as 867 and 902, appear under several names, so
     * one code can show up as more than one row.
     */
    String npaslist="Canada:CA:1:800,Toll Free;844,Toll Free;855,Toll Free;866,Toll Free;877,Toll Free;888,Toll Free;403,Alberta;587,Alberta;780,Alberta;604,British Columbia;778,British Columbia;236,British Columbia;250,British Columbia;204,Manitoba;431,Manitoba;506,New Brunswick;709,Newfoundland;867,Northwest Territories;902,Nova Scotia;867,Nunavut;905,Ontario;289,Ontario;365,Ontario;519,Ontario;226,Ontario;705,Ontario;249,Ontario;613,Ontario;343,Ontario;807,Ontario;416,Ontario;647,Ontario;437,Ontario;902,Prince Edward Island;418,Quebec;581,Quebec;450,Quebec;579,Quebec;514,Quebec;438,Quebec;819,Quebec;873,Quebec;306,Saskatchewan;639,Saskatchewan;867,Yukon Territory$" +
                                                 "United States:US:1:800,Toll Free;844,Toll Free;855,Toll Free;866,Toll Free;877,Toll Free;888,Toll Free;205,Alabama;251,Alabama;256,Alabama;334,Alabama;938,Alabama;480,Arizona;520,Arizona;602,Arizona;623,Arizona;928,Arizona;479,Arkansas;501,Arkansas;870,Arkansas;209,California;213,California;310,California;323,California;408,California;415,California;424,California;442,California;510,California;530,California;559,California;562,California;619,California;626,California;650,California;657,California;661,California;707,California;714,California;747,California;760,California;805,California;818,California;831,California;858,California;909,California;916,California;925,California;949,California;951,California;303,Colorado;719,Colorado;720,Colorado;970,Colorado;203,Connecticut;475,Connecticut;860,Connecticut;302,Delaware;239,Florida;305,Florida;321,Florida;352,Florida;386,Florida;407,Florida;561,Florida;727,Florida;754,Florida;772,Florida;786,Florida;813,Florida;850,Florida;863,Florida;904,Florida;941,Florida;954,Florida;229,Georgia;404,Georgia;470,Georgia;478,Georgia;678,Georgia;706,Georgia;762,Georgia;770,Georgia;912,Georgia;208,Idaho;217,Illinois;224,Illinois;309,Illinois;312,Illinois;331,Illinois;618,Illinois;630,Illinois;708,Illinois;773,Illinois;779,Illinois;815,Illinois;847,Illinois;872,Illinois;219,Indiana;260,Indiana;317,Indiana;574,Indiana;765,Indiana;812,Indiana;316,Kansas;620,Kansas;785,Kansas;913,Kansas;270,Kentucky;502,Kentucky;606,Kentucky;859,Kentucky;225,Louisiana;318,Louisiana;337,Louisiana;504,Louisiana;985,Louisiana;319,Iowa;515,Iowa;563,Iowa;712,Iowa;641,Iowa;207,Maine;240,Maryland;301,Maryland;410,Maryland;443,Maryland;339,Massachusetts;351,Massachusetts;413,Massachusetts;508,Massachusetts;617,Massachusetts;774,Massachusetts;781,Massachusetts;857,Massachusetts;978,Massachusetts;231,Michigan;248,Michigan;269,Michigan;313,Michigan;517,Michigan;586,Michigan;616,Michigan;734,Michigan;810,Michigan;906,Michigan;947,Michigan;989,Michigan;218,Minnesota;320,Minnesota;507,Minnesota;612,Minnesota;651,Minnesota;763,Minnesota;952,Minnesota;228,Mississippi;601,Mississippi;662,Mississippi;769,Mississippi;314,Missouri;417,Missouri;573,Missouri;636,Missouri;660,Missouri;816,Missouri;406,Montana;308,Nebraska;402,Nebraska;702,Nevada;775,Nevada;603,New Hampshire;201,New Jersey;551,New Jersey;609,New Jersey;732,New Jersey;848,New Jersey;856,New Jersey;862,New Jersey;908,New Jersey;973,New Jersey;505,New Mexico;575,New Mexico;212,New York;315,New York;347,New York;516,New York;518,New York;585,New York;607,New York;631,New York;646,New York;716,New York;718,New York;845,New York;914,New York;917,New York;929,New York;252,North Carolina;336,North Carolina;704,North Carolina;828,North Carolina;910,North Carolina;919,North Carolina;980,North Carolina;701,North Dakota;216,Ohio;234,Ohio;330,Ohio;419,Ohio;440,Ohio;513,Ohio;567,Ohio;614,Ohio;740,Ohio;937,Ohio;405,Oklahoma;539,Oklahoma;580,Oklahoma;918,Oklahoma;458,Oregon;503,Oregon;541,Oregon;971,Oregon;215,Pennsylvania;267,Pennsylvania;412,Pennsylvania;484,Pennsylvania;570,Pennsylvania;610,Pennsylvania;717,Pennsylvania;724,Pennsylvania;814,Pennsylvania;401,Rhode Island;803,South Carolina;843,South Carolina;864,South Carolina;605,South Dakota;423,Tennessee;615,Tennessee;731,Tennessee;865,Tennessee;901,Tennessee;931,Tennessee;210,Texas;214,Texas;254,Texas;281,Texas;325,Texas;361,Texas;409,Texas;430,Texas;432,Texas;469,Texas;512,Texas;682,Texas;713,Texas;806,Texas;817,Texas;830,Texas;832,Texas;903,Texas;915,Texas;936,Texas;940,Texas;956,Texas;972,Texas;979,Texas;385,Utah;435,Utah;801,Utah;802,Vermont;340,Virgin Islands;276,Virginia;434,Virginia;540,Virginia;571,Virginia;703,Virginia;757,Virginia;804,Virginia;202,Washington, D.C;206,Washington;253,Washington;360,Washington;425,Washington;509,Washington;304,West Virginia;681,West Virginia;262,Wisconsin;414,Wisconsin;608,Wisconsin;715,Wisconsin;920,Wisconsin;307,Wyoming";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_virtual_number);
        session  = new SessionManager(getApplicationContext());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenwidth = displayMetrics.widthPixels;
        screenheight = displayMetrics.heightPixels;

        // The status bar colour is applied on every release from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor((getResources().getColor(R.color.statusbar_colornew)));
            }
        }

            // The listener below only logs, so purchase results do not change this screen.
            mBillingManager = new BillingManager2(this, new UpdateListener());

        subscriptionprice_tv     = (TextView)findViewById(R.id.subscriptionprice_tv);
        footertext               = (TextView) findViewById(R.id.footertext);
        planname_tv              = (TextView)findViewById(R.id.planname_tv);
        subscription_tv          = (TextView)findViewById(R.id.subscription_tv);
        uslayout = (LinearLayout) findViewById(R.id.uslayout);
        canadalayout = (LinearLayout) findViewById(R.id.canadalayout);
        progressbarview = (RelativeLayout) findViewById(R.id.progressbarview);
        progressbarview.setVisibility(View.GONE);
        phonenumberlayout = (RelativeLayout) findViewById(R.id.phonenumberlayout);
        areacodearrowlayout = (RelativeLayout) findViewById(R.id.areacodearrowlayout);
        phonenumberarrowlayout = (RelativeLayout) findViewById(R.id.phonenumberarrowlayout);
        areacodeview = (RelativeLayout) findViewById(R.id.areacodeview);
        areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
        usicon = (ImageView) findViewById(R.id.usicon);
        canadaicon = (ImageView) findViewById(R.id.canadaicon);
        areacodearrow_iv = (ImageView) findViewById(R.id.areacodearrow_iv);
        numberarrow_iv = (ImageView) findViewById(R.id.numberarrow_iv);
        usflag = (ImageView)findViewById(R.id.usflag);
        canadaflag = (ImageView)findViewById(R.id.canadaflag);
        backbutton = (ImageView)findViewById(R.id.backbutton);
        showlistview = (ListView)findViewById(R.id.showlistview);
        freetrialbutton = (TextView)findViewById(R.id.freetrialbutton);
        starttrail_rl = (RelativeLayout)findViewById(R.id.starttrail_rl);
        starttrail_rl.setVisibility(View.GONE);
        areacode = (TextView)findViewById(R.id.areacode);
        phonenumber = (TextView)findViewById(R.id.phonenumber);
        headerrl = (RelativeLayout) findViewById(R.id.headerrl);
        trialbutton_rl = (RelativeLayout) findViewById(R.id.trialbutton_rl);
        footerrl = (LinearLayout) findViewById(R.id.footerrl);
        // Converts 50dp to pixels with half-up rounding, e.g. density 2.625 gives 131.25 + 0.5 =
        // 131.75, cast to 131 px; header and footer get the same height.
        footerrl.getLayoutParams().height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        headerrl.getLayoutParams().height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        // These dp sizes are only written to the log and affect no layout.
        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        DisplayMetrics metrics = new DisplayMetrics();

        int dpHeight2 = Math.round(metrics.heightPixels / metrics.density);
        int dpWidth2  = Math.round(metrics.widthPixels / metrics.density);

        Log.d("dpHeight",dpHeight+"  "+dpHeight2);
        Log.d("dpWidth",dpWidth+"  "+dpWidth2);

        // Maps the stored plan key to a display name and price; any key other than the three
        // checked, including an unset one, falls through to Solopreneur at $24.99.
        if(session.GetGreetingType("selectedplanname").equalsIgnoreCase("entrepreneur_local_plan")){
            planname_tv.setText("Entrepreneur Plan");
            subscriptionprice_tv.setText("$19.99");
        }else if(session.GetGreetingType("selectedplanname").equalsIgnoreCase("entrepreneur_toll_free_plan")){
            planname_tv.setText("Entrepreneur Plan");
            subscriptionprice_tv.setText("$39.99");
        }
        else if(session.GetGreetingType("selectedplanname").equalsIgnoreCase("solopreneur_local_plan")){
            planname_tv.setText("Solopreneur Plan");
            subscriptionprice_tv.setText("$14.99");
        }else {
            planname_tv.setText("Solopreneur Plan");
            subscriptionprice_tv.setText("$24.99");
        }

        try{
            SpannableString ss = new SpannableString("Charged to Google account at the end of the free trail period. Subject to LinkedPhone’s Terms of Service, Privacy Policy, and Reasonable Use Policy. Subscription automatically renews unless auto-renew is turned off at least 24-hours before the end of the current period. Account will be charged for renewal within 24-hours prior to the end of the current period at the price selected above. Manage your subscription and turn off auto-renewal through Google Play Store Account Settings.");

            // The patterns are literal phrases with no regex metacharacters, so each matcher is a
            // plain text search over the disclaimer.
            Matcher termsof = Pattern.compile("Terms of Service").matcher(ss);
            Matcher privacy = Pattern.compile("Privacy Policy").matcher(ss);
            Matcher reason  = Pattern.compile("Reasonable Use Policy").matcher(ss);

            // Every match gets a colour span plus a clickable span over the same range; the while
            // loop would cover a phrase that occurs more than once.
            while (termsof.find()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), termsof.start(), termsof.end(), 0);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the policy page in a Custom Tab with a black toolbar and the
                        // default share item, rather than leaving the app for a separate browser
                        // task.
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SelectVirtualNumber.this, R.color.black));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl( SelectVirtualNumber.this, Uri.parse("https://vendor.example/terms-of-service/"));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                        } else {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                }, termsof.start(), termsof.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            while (privacy.find()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), privacy.start(), privacy.end(), 0);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SelectVirtualNumber.this, R.color.black));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl( SelectVirtualNumber.this, Uri.parse("https://vendor.example/privacy-policy/"));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                        } else {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                }, privacy.start(), privacy.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            while (reason.find()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), reason.start(), reason.end(), 0);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SelectVirtualNumber.this, R.color.black));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl( SelectVirtualNumber.this, Uri.parse("https://vendor.example/reasonable-use-policy/"));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                        } else {
                            ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                        }
                    }
                }, reason.start(), reason.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            footertext.setText(ss);
            // Without LinkMovementMethod the TextView would not pass touches to the
            // ClickableSpans, so the links would not respond.
            footertext.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
            // If building the spans throws, a shorter plain disclaimer with no links is shown
            // instead.
            footertext.setText("* Charged to Google account. Subscriptions are subject to Subscription Terms and LinkedPhone’s Terms of Service, Privacy Policy, and Reasonable Use Policy.");
            e.printStackTrace();
        }

        // The first load uses whatever country the session already holds, so the list can show
        // before the user taps a country.
        loadingnps("npa");

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onBackPressed();
            }
        });


        trialbutton_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Checks connectivity first; offline, only a dialog is shown and the selection
                // checks are not reached.
                if (Utility.isOnline(cm)) {

                // Both values must be longer than one character. They are set by the list clicks,
                // and a country change or area-code tap clears "selectednpa", which blocks the
                // purchase until a new code is chosen.
                if(session.GetGreetingType("selectednpa").length()>1&&session.GetGreetingType("tempselectedvnumber").length()>1){

                    try {
                        // Two lookups: the plan key is read first, then the SkuDetails JSON stored
                        // in the session under that key. If the JSON fails to parse, the error is
                        // only printed and no purchase flow starts.
                        SkuDetails skuDetails = new SkuDetails(session.GetGreetingType(session.GetGreetingType("selectedplanname")));
                        getBillingManager().initiatePurchaseFlow(SelectVirtualNumber.this,skuDetails);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    customdialog("Select area code and a phone number.");
                }
                }else {
                    customdialog("Please connect to working Internet connection.");
                }
            }
        });

        uslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picking a country clears the stored area code, resets both pickers to their
                // first-step look and reloads area codes for the new country.
                usicon.setBackgroundResource(R.drawable.select);
                canadaicon.setBackgroundResource(R.drawable.deselect);
                session.setgreetingtype("selectedcountrytemp", "us");
                session.setgreetingtype("selectednpa", "");
                session.setgreetingtype("selectedcountry", "United States");
                areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                numberarrow_iv.setVisibility(View.GONE);
                areacodearrow_iv.setVisibility(View.VISIBLE);
                loadingnps("npa");
            }
        });

        canadalayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                usicon.setBackgroundResource(R.drawable.deselect);
                canadaicon.setBackgroundResource(R.drawable.select);
                areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                numberarrow_iv.setVisibility(View.GONE);
                areacodearrow_iv.setVisibility(View.VISIBLE);
                session.setgreetingtype("selectedcountrytemp","ca");
                session.setgreetingtype("selectedcountry", "Canada");
                session.setgreetingtype("selectednpa", "");
                loadingnps("npa");

            }
        });


        areacodeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the area-code box hides the number picker, clears the stored code and
                // reloads the area codes for the country already held in the session.
                phonenumberlayout.setVisibility(View.GONE);
                areacodearrow_iv.setVisibility(View.VISIBLE);
                session.setgreetingtype("selectednpa", "");
                areacodeview.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                numberarrow_iv.setVisibility(View.VISIBLE);

                // The country is read back by its stored name; anything other than "canada" is
                // treated as the United States.
                if(session.GetGreetingType("selectedcountry").equalsIgnoreCase("canada")){
                    usicon.setBackgroundResource(R.drawable.deselect);
                    canadaicon.setBackgroundResource(R.drawable.select);
                    session.setgreetingtype("selectedcountry", "Canada");
                    loadingnps("npa");

                }else {
                    usicon.setBackgroundResource(R.drawable.select);
                    canadaicon.setBackgroundResource(R.drawable.deselect);
                    session.setgreetingtype("selectedcountry", "United States");
                    loadingnps("npa");
                }
            }
        });

        showlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
               String temp = ((TextView) view.findViewById(R.id.statename)).getText().toString();
                // more than three digits means a phone number row, otherwise an area code row
                if(temp.replaceAll("[^0-9]","").length()>3){
                    areacodeview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                    phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                    numberarrow_iv.setVisibility(View.GONE);
                    areacodearrow_iv.setVisibility(View.GONE);
                    phonenumber.setText(temp);
                    showlistview.setVisibility(View.GONE);
                    starttrail_rl.setVisibility(View.VISIBLE);

                    // The row text is the formatted number, e.g. "+1 (415) 555-0123" reduces to
                    // 14155550123, which has 11 digits and is stored as it is. Any other digit
                    // count gets a leading "1".
                    if(temp.replaceAll("[^0-9]","").length()==11){
                        session.setgreetingtype("tempselectedvnumber", temp.replaceAll("[^0-9]",""));
                    }else {
                        session.setgreetingtype("tempselectedvnumber", "1"+temp.replaceAll("[^0-9]","") );
                    }
                }else {
                    // Area-code rows show a region name such as "Texas" with no digits, so this
                    // branch runs. The box reads "Texas - 512", taken from statenpa at the same
                    // position.
                    areacodeview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                    phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                    numberarrow_iv.setVisibility(View.VISIBLE);
                    areacodearrow_iv.setVisibility(View.GONE);
                    areacode.setText(temp+" - "+statenpa.get(position).toString());
                    selectedarea = temp;
                    session.setgreetingtype("selectednpa", statenpa.get(position).toString());
                    // Clearing the stored number means a number picked under an earlier area code
                    // cannot be bought together with the new one.
                    session.setgreetingtype("tempselectedvnumber", "");
                    phonenumberlayout.setVisibility(View.VISIBLE);
                    // Fetches numbers for the code just stored; loadingnps reads "selectednpa"
                    // from the session, so the code must be saved before this call.
                    loadingnps("numbers");

                }
            }
        });

        phonenumberlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // get(0) acts as an emptiness check: on an empty list it throws, and the catch
                    // hides both the list and the trial panel.
                    statename.get(0);
                    if(statename.size()>0){
                        areacodeview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack));
                        phonenumberlayout.setBackground(getResources().getDrawable(R.drawable.backbgredborder));
                        numberarrow_iv.setVisibility(View.VISIBLE);
                        areacodearrow_iv.setVisibility(View.GONE);
                        showlistview.setVisibility(View.VISIBLE);
                        starttrail_rl.setVisibility(View.GONE);
                    }
                }catch (IndexOutOfBoundsException e){
                    showlistview.setVisibility(View.GONE);
                    starttrail_rl.setVisibility(View.GONE);
                    e.printStackTrace();
                }


            }
        });

    }

    private void loadingnps(String type) {

        // Fresh lists are assigned rather than cleared, and the adapter reads the fields each time
        // it is asked, so it always sees the newest lists.
        statename = new ArrayList();
        statenpa = new ArrayList();
        showlistview.setVisibility(View.VISIBLE);
        starttrail_rl.setVisibility(View.GONE);
        if(type.equalsIgnoreCase("npa")) {
            progressbarview.setVisibility(View.GONE);
            // The adapter checks this flag to decide whether rows show a name with its code or a
            // formatted phone number.
            session.setgreetingtype("npa","true");
            areacode.setText("Select Area Code");
            phonenumber.setText("Select Business Number");
            phonenumberlayout.setVisibility(View.GONE);
            String npasarray[] = npaslist.split("\\$");
            for (int i = 0; i < npasarray.length; i++) {
                // A country block matches when it starts with the stored name, "Canada" or "United
                // States", as set by the country handlers.
                if (npasarray[i].startsWith(session.GetGreetingType("selectedcountry"))) {
                    String npanames[] = npasarray[i].split("\\:");
                    if(npanames.length>3){
                        String namenpa[] = npanames[3].split("\\;");
                        for (int j = 0; j < namenpa.length; j++) {
                            String nana[] = namenpa[j].split("\\,");
                            // In toll-free mode only "Toll Free" entries are kept; otherwise they
                            // are left out and only regional codes remain.
                            if (session.GetGreetingType("vnumbertype").equalsIgnoreCase("tollfree")) {
                                if (nana[1].contains("Toll Free")) {
                                    statename.add(nana[1]);
                                    statenpa.add(nana[0]);
                                }
                            } else {
                                if (!(nana[1].contains("Toll Free"))) {
                                    // "202,Washington, D.C" splits on commas into "202",
                                    // "Washington" and " D.C", so nana[1] would read "Washington"
                                    // like the state. This restores the full name.
                                    if(nana[0].equalsIgnoreCase("202")){
                                        nana[1] = "Washington, D.C.";
                                    }
                                    statename.add(nana[1]);
                                    statenpa.add(nana[0]);
                                }
                            }
                        }
                    }

                }
            }
            // With nothing matched, the adapter is removed instead of attached, because
            // getViewTypeCount would then return zero.
            if (statename.size() > 0) {
                CustomAdapterText2 adapter = new CustomAdapterText2();
                showlistview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                showlistview.setAdapter(null);
            }
        }else {
            progressbarview.setVisibility(View.VISIBLE);
            session.setgreetingtype("npa","false");
            // Removing the adapter empties the old area-code rows while the progress view shows
            // and the numbers load.
            showlistview.setAdapter(null);

            // The network call runs off the main thread. Views are only changed inside
            // runOnUiThread, because touching them from this thread would throw.
            new Thread() {
                public void run() {
                    // This local shadows the field of the same name. It defaults to "CA" and
                    // becomes "US" only for an exact (case-insensitive) "United States".
                    String selectedCountry = "CA";
                    if(session.GetGreetingType("selectedcountry").equalsIgnoreCase("United States")){
                        selectedCountry = "US";
                    }
                    ServiceHandler service = new ServiceHandler();
                    // The npa parameter is "1" plus the stored code, e.g. 512 is sent as 1512.
                    String urls2 = "https://admin.vendor.example/Mobile_Android_Version9/GetNumbersByCountry?country="+selectedCountry+"&npa=1"+session.GetGreetingType("selectednpa")+"&servicepwd=YOUR_SERVICE_PASSWORD";
                    final String result = service.makeServiceCall(urls2);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A reply of "false" means no numbers; the list and trial panel are
                            // hidden and the user is asked to choose another code.
                            if (result.equalsIgnoreCase("false")) {
                                progressbarview.setVisibility(View.GONE);
                                customdialog("There are currently no phone numbers available for this area code. Please select a different area code.");
                                showlistview.setVisibility(View.GONE);
                                starttrail_rl.setVisibility(View.GONE);
                            } else {
                                progressbarview.setVisibility(View.GONE);
                                // Records are split on "$" and only the text before the first ":"
                                // in each is kept as the number. Since split always returns at
                                // least one element, the list is never empty here.
                                String str[] = result.split("\\$");

                                for (int i1 = 0; i1 < str.length; i1++) {
                                    String tempstring[] = str[i1].split("\\:");
                                    statename.add(tempstring[0]);
                                }
                                CustomAdapterText2 adapter = new CustomAdapterText2();
                                showlistview.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }.start();
        }
    }


    /**
     * Formats digit-only strings longer than two characters and returns anything else unchanged.
     * For example, 14155550123 becomes "+1 (415) 555-0123" and 4155550123 becomes "+1
     * (415)-555-0123".
     */
    public String numberformat(String item){

        if(item.matches("^[0-9]*$")&& (item.length()>2)){
            if(item.length()==11){
                item = "+1 ("+item.substring(1,4)+") "+item.substring(4,7)+"-"+item.substring(7);
            }
            if(item.length()==10){
                item = "+1 ("+item.substring(0,3)+")-"+item.substring(3,6)+"-"+item.substring(6);
            }
            // A 12-digit string gets a "+" and a space after its first two digits, e.g.
            // 441234567890 becomes "+44 1234567890". Strings already formatted above are longer
            // than 12 characters, so they don't match here.
            if(item.length()==12){
                item = "+"+item.substring(0,2)+" "+item.substring(2);
            }


        }
        return item;

    }

    /**
     * Shows a message in a dialog sized to the full screen from onCreate's metrics; its OK area
     * only closes the dialog.
     */
    public void customdialog(String toastmessage) {

        final Dialog dialog = new Dialog(SelectVirtualNumber.this, R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);
        dialog.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);
        popuptext.setText(toastmessage);
        dialog.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }


    /**
     * super is not called, so the default finish does not run here; instead the plan screen is
     * started with a slide animation.
     */
    public void onBackPressed() {
        Intent startsignup = new Intent(SelectVirtualNumber.this, SelectPlan.class);
        startActivity(startsignup);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }


    /**
     * Same dialog, but OK also starts a screen: the plan screen for "subscription", and for any
     * other action a new instance of this screen.
     */
    public void customdialog(String toastmessage,String action) {

        final Dialog dialog = new Dialog(SelectVirtualNumber.this, R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);
        dialog.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);
        popuptext.setText(toastmessage);
        dialog.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(action.equalsIgnoreCase("subscription")){
                    Intent intent = new Intent(SelectVirtualNumber.this, SelectPlan.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SelectVirtualNumber.this, SelectVirtualNumber.class);
                    startActivity(intent);
                }

                dialog.cancel();
            }
        });

    }




    /**
     * Handler to billing updates
     */
    private class UpdateListener implements BillingManager2.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
        }

        /**
         * Only logs the result; nothing is provisioned or shown to the user.
         */
        @Override
        public void onConsumeFinished(String token, int resultCode) {
            Log.d(TAG, "Consumption finished. Result: " + resultCode);

            if (resultCode == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }

            Log.d(TAG, "End consumption flow.");
        }

        /**
         * Logs two known SKU names and ignores all others; this screen does not change after a
         * purchase.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                switch (sku) {
                    case "premium":
                        Log.d(TAG, "You are Premium! Congratulations!!!");
                        break;
                    case "gas":
                        Log.d(TAG, "We have gas. Consuming it.");
                        break;
                }
            }
        }
    }

    /**
     * Draws statename rows in both modes. Both places that attach it do so only with a non-empty
     * list, which keeps getViewTypeCount at one or more.
     */
    class CustomAdapterText2 extends BaseAdapter {

        // one view type per row, so a row view is only reused for the same position
        @Override
        public int getViewTypeCount() {

            return statename.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Must stay below getViewTypeCount; both come from statename's size, so every valid
            // position fits.
            return position;
        }

        public CustomAdapterText2() {
        }

        @Override
        public int getCount() {
            return statename.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns no item, so the row click handler reads the row's TextView text rather than
            // asking the adapter.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            View list;


            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Text is filled only when a view is newly inflated. A recycled view is returned
            // unchanged, which shows the right data only because each position has its own view
            // type.
            if (view == null) {
                list = inflater.inflate(R.layout.singletext, null, false);
                TextView namestext = (TextView) list.findViewById(R.id.statename);
                TextView npatext = (TextView) list.findViewById(R.id.statenpa);


                String namecheck = statename.get(position)+"";
                // An element that is null becomes the text "null" through the + "" concatenation,
                // so such a row is left blank.
                if(namecheck == null || namecheck.equalsIgnoreCase("") || namecheck.equalsIgnoreCase("null")){

                }else {

                    try {
                        // In area-code mode the row shows the name and its code; in number mode it
                        // shows the formatted number and leaves the code column empty.
                        if(session.GetGreetingType("npa").equalsIgnoreCase("true")){
                            namestext.setText(statename.get(position).toString());
                            npatext.setText(statenpa.get(position).toString());
                        }else {
                            namestext.setText(numberformat(statename.get(position).toString()));
                            npatext.setText("");
                        }

                    } catch (Exception e) {
                        Log.e("Exception : ", e.toString());
                    }
                }


            } else {
                list = (View) view;
            }

            return list;
        }


    }

}
