/*
 * Builds a plan-selection screen where the user picks a local or toll-free number, an entrepreneur
 * or solopreneur plan and optional porting, and shows the monthly price for the chosen pair. Each
 * choice is written to SessionManager under string keys ("vnumbertype", "plantype",
 * "portingnumber", "selectedplanname"). onCreate reads those same keys back to restore the icons
 * and the price, so the session is the state shared by onCreate, every listener and later screens.
 * A footer sentence gets four clickable phrases: one opens an in-app terms activity and three open
 * web pages in a Custom Tab. The choose button sets a default country and moves on to
 * SelectVirtualNumber.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectPlan extends Activity {

    TextView footertext,selectnumbertype,localnumbertext,tollfreenumbertext,portnumbertext,selectplan,entrepreneurtext1,entrepreneurtext2,entrepreneurtext3,
            solopreneurtext1, solopreneurtext2,solopreneurtext3,choosebusinessnumber,subscriptionprice,permonth,subscription;

    LinearLayout localnumberlayout, tollfreenumberlayout,portnumberlayout,entrepreneurlayout,solopreneurlayout;



    ImageView localnumbericon,tollfreenumbericon,portnumbericon,entrepreneuricon,solopreneuricon,linkedphoneicon;
     /**
      * Bound to the application context in onCreate; every read and write of the user's choices
      * goes through it, and the values read back are strings compared ignoring case.
      */
     SessionManager session;
    /**
     * Display size in raw pixels, captured once in onCreate and used only by customdialog to
     * stretch the dialog over the whole screen.
     */
    int screenwidth,screenheight;
    /**
     * Set false when the porting dialog is confirmed and true when a tap clears porting; it starts
     * true, matching the cleared state.
     */
    boolean countPort=true;

    /**
     * Empty body with no super call, so pressing back leaves the user on this screen instead of
     * finishing the activity.
     */
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plan);
        // Created before any view work because the restore blocks and every listener below read
        // from it.
        session=new SessionManager(getApplicationContext());

        // widthPixels and heightPixels are for the current orientation; customdialog relies on
        // these being set here before it can run.
        DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
        screenwidth=displayMetrics.widthPixels;
        screenheight=displayMetrics.heightPixels;

        // Matches on the SDK level, so every release from API 21 on recolours the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // System bar backgrounds must be drawn and translucent status cleared, or the
            // setStatusBarColor call below shows no visible change.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Repeats the outer check; setStatusBarColor needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
            }
        }




        footertext=(TextView)findViewById(R.id.footertext);

        localnumbericon=(ImageView)findViewById(R.id.localnumbericon);
        tollfreenumbericon=(ImageView)findViewById(R.id.tollfreenumbericon);
        portnumbericon=(ImageView)findViewById(R.id.portnumbericon);
        entrepreneuricon=(ImageView)findViewById(R.id.entrepreneuricon);
        solopreneuricon=(ImageView)findViewById(R.id.solopreneuricon);

        selectnumbertype=(TextView)findViewById(R.id.selectnumbertype);
        localnumbertext=(TextView)findViewById(R.id.localnumbertext);
        tollfreenumbertext=(TextView)findViewById(R.id.tollfreenumbertext);
        portnumbertext=(TextView)findViewById(R.id.portnumbertext);
        selectplan=(TextView)findViewById(R.id.selectplan);
        entrepreneurtext1=(TextView)findViewById(R.id.entrepreneurtext1);
        entrepreneurtext2=(TextView)findViewById(R.id.entrepreneurtext2);
        entrepreneurtext3=(TextView)findViewById(R.id.entrepreneurtext3);
        solopreneurtext1=(TextView)findViewById(R.id.solopreneurtext1);
        solopreneurtext2=(TextView)findViewById(R.id.solopreneurtext2);
        solopreneurtext3=(TextView)findViewById(R.id.solopreneurtext3);
        choosebusinessnumber=(TextView)findViewById(R.id.choosebusinessnumber);
        subscriptionprice=(TextView)findViewById(R.id.subscriptionprice);

        localnumberlayout=(LinearLayout)findViewById(R.id.localnumberlayout);
        tollfreenumberlayout=(LinearLayout)findViewById(R.id.tollfreenumberlayout);
        portnumberlayout=(LinearLayout)findViewById(R.id.portnumberlayout);
        entrepreneurlayout=(LinearLayout)findViewById(R.id.entrepreneurlayout);
        solopreneurlayout=(LinearLayout)findViewById(R.id.solopreneurlayout);

        linkedphoneicon=(ImageView)findViewById(R.id.linkedphoneicon);

        // Converts 28 by 230 dp to pixels, adding 0.5 before the int cast to round to nearest: at
        // density 1.5 that is 42.5, giving 42 high, and 345.5, giving 345 wide; at density 3 it is
        // 84 by 690. Changing the LayoutParams fields in place works because the view has not been
        // laid out yet.
        linkedphoneicon.getLayoutParams().height=(int)(28 * getResources().getDisplayMetrics().density + 0.5f);
        linkedphoneicon.getLayoutParams().width=(int)(230 * getResources().getDisplayMetrics().density + 0.5f);

        // Any exception while building the spans lands in the catch, which shows the same sentence
        // as plain text without links.
        try{
        // The four phrases searched below must appear in this text exactly as written, or their
        // loops find nothing and that phrase stays plain.
        String text = "* Charged to Google account. Subscriptions are subject to Subscription Terms and CallNest’s Terms of Service, Privacy Policy, and Reasonable Use Policy.";

        SpannableString termscond =  SpannableString.valueOf(text);

        String MyPattern1="Subscription Terms";
        String MyPattern2="Terms of Service";
        String MyPattern3="Privacy Policy";
        String MyPattern4="Reasonable Use Policy";

        // The patterns contain no regex metacharacters, so each matches its phrase literally.
        // Matching runs over the SpannableString itself, and adding spans never changes its
        // characters, so the start and end offsets stay valid while spans are set. Each phrase
        // occurs once in the text, so each loop runs once.
        Matcher m1 = Pattern.compile(MyPattern1).matcher(termscond);
        Matcher m2 = Pattern.compile(MyPattern2).matcher(termscond);
        Matcher m3 = Pattern.compile(MyPattern3).matcher(termscond);
        Matcher m4 = Pattern.compile(MyPattern4).matcher(termscond);

        while (m1.find()) {
            termscond.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), m1.start(), m1.end(), 1);

            // A fresh span is made for each match; tapping it opens SubscriptionTerms inside the
            // app, and overridePendingTransition right after startActivity gives that launch the
            // slide-up animation.
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Intent termandCond = new Intent(SelectPlan.this, SubscriptionTerms.class);
                    startActivity(termandCond);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                }

                // Doesn't call super, so the default link styling of underline plus link colour is
                // not applied; the phrase is drawn in statusbarcolor2 without an underline.
                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    // The theme-aware getColor overload exists from API 23; older releases fall
                    // back to the one-argument form.
                    if(Build.VERSION.SDK_INT >= 23) {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                    }
                    else {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                    }
                }
            };

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the clickable range to exactly the matched phrase;
            // text inserted at either edge would not join it.
            termscond.setSpan(clickableSpan, m1.start(), m1.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        while (m2.find()) {
            termscond.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), m2.start(), m2.end(), 0);

            // Opens the terms page in a Custom Tab with a black toolbar and a share item in its
            // menu, built fresh on each tap.
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    CustomTabsIntent.Builder builder =
                            new CustomTabsIntent.Builder();

                    // modify toolbar color
                    builder.setToolbarColor(ContextCompat.getColor(SelectPlan.this, R.color.black));

                    // add share button to overflow menu
                    builder.addDefaultShareMenuItem();

                    // Build custom tabs intent
                    CustomTabsIntent customTabsIntent = builder.build();

                    // launch url
                    customTabsIntent.launchUrl(SelectPlan.this, Uri.parse("https://callnest.example/terms-of-service/"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    if(Build.VERSION.SDK_INT >= 23) {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                    }
                    else {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                    }
                }
            };

            termscond.setSpan(clickableSpan, m2.start(), m2.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        // Same link handling as the block above; only the page opened differs.
        while (m3.find()) {
            termscond.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), m3.start(), m3.end(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    CustomTabsIntent.Builder builder =
                            new CustomTabsIntent.Builder();

                    // modify toolbar color
                    builder.setToolbarColor(ContextCompat.getColor(SelectPlan.this, R.color.black));

                    // add share button to overflow menu
                    builder.addDefaultShareMenuItem();

                    // Build custom tabs intent
                    CustomTabsIntent customTabsIntent = builder.build();

                    // launch url
                    customTabsIntent.launchUrl(SelectPlan.this, Uri.parse("https://callnest.example/privacy-policy/"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    if(Build.VERSION.SDK_INT >= 23) {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                    }
                    else {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                    }
                }
            };

            termscond.setSpan(clickableSpan, m3.start(), m3.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        // Last of the four phrases; once this loop ends, every phrase carries both a colour span
        // and a click span.
        while (m4.find()) {
            termscond.setSpan(new ForegroundColorSpan(Color.parseColor("#F72A18")), m4.start(),m4.end() , 0);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    CustomTabsIntent.Builder builder =
                            new CustomTabsIntent.Builder();

                    // modify toolbar color
                    builder.setToolbarColor(ContextCompat.getColor(SelectPlan.this, R.color.black));

                    // add share button to overflow menu
                    builder.addDefaultShareMenuItem();

                    // Build custom tabs intent
                    CustomTabsIntent customTabsIntent = builder.build();

                    // launch url
                    customTabsIntent.launchUrl(SelectPlan.this, Uri.parse("https://callnest.example/reasonable-use-policy/"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    if(Build.VERSION.SDK_INT >= 23) {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2, getTheme()));
                    }
                    else {
                        ds.setColor(getResources().getColor(R.color.statusbarcolor2));
                    }
                }
            };

            termscond.setSpan(clickableSpan, m4.start(), m4.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        footertext.setText(termscond);
        // Without a LinkMovementMethod the ClickableSpans would draw but never receive taps.
        footertext.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            // Identical wording with no spans, so the legal text still appears if span setup
            // throws.
            footertext.setText("* Charged to Google account. Subscriptions are subject to Subscription Terms and CallNest’s Terms of Service, Privacy Policy, and Reasonable Use Policy.");
            e.printStackTrace();
        }


        // Both tiers' detail links open the same Allamazingfeatures screen; neither changes the
        // session.
        entrepreneurtext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent allamazingfeature = new Intent(SelectPlan.this, Allamazingfeatures.class);
                startActivity(allamazingfeature);
            }
        });

        solopreneurtext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent allamazingfeature = new Intent(SelectPlan.this, Allamazingfeatures.class);
                startActivity(allamazingfeature);
            }
        });



        // Restores the porting checkbox: only "true", ignoring case, shows it selected; any other
        // stored value shows it cleared.
        if(session.GetGreetingType("portingnumber").equalsIgnoreCase("true"))
        {
            portnumbericon.setBackgroundResource(R.drawable.selectsquare);
        }
        else
        {
            portnumbericon.setBackgroundResource(R.drawable.deselectsquare);
        }



        // Any vnumbertype other than "local" selects toll-free here.
        if(session.GetGreetingType("vnumbertype").equalsIgnoreCase("local"))
        {
            localnumbericon.setBackgroundResource(R.drawable.select);
            tollfreenumbericon.setBackgroundResource(R.drawable.deselectwhite);
        }
        else
        {
            localnumbericon.setBackgroundResource(R.drawable.deselectwhite);
            tollfreenumbericon.setBackgroundResource(R.drawable.select);
        }


        // Likewise, any plantype other than "entrepreneur" selects solopreneur.
        if(session.GetGreetingType("plantype").equalsIgnoreCase("entrepreneur"))
        {
            entrepreneuricon.setBackgroundResource(R.drawable.select);
            solopreneuricon.setBackgroundResource(R.drawable.deselectwhite);
        }
        else
        {
            entrepreneuricon.setBackgroundResource(R.drawable.deselectwhite);
            solopreneuricon.setBackgroundResource(R.drawable.select);
        }

        // Price is a two-by-two lookup: local gives $19.99 for entrepreneur and $14.99 otherwise,
        // toll-free gives $39.99 and $24.99. The same table is repeated in the four touch
        // listeners below, so a price change has to be made in all five places.
        if(session.GetGreetingType("vnumbertype").equalsIgnoreCase("local"))
        {
           if(session.GetGreetingType("plantype").equalsIgnoreCase("entrepreneur"))
           {
               subscriptionprice.setText("$19.99");
           }
           else
           {
               subscriptionprice.setText("$14.99");
           }
        }
        else
        {
            if(session.GetGreetingType("plantype").equalsIgnoreCase("entrepreneur"))
            {
                subscriptionprice.setText("$39.99");
            }
            else
            {
                subscriptionprice.setText("$24.99");
            }
        }


        // selectedplanname is written only by the touch listeners below; if the user taps none of
        // them, the next screen sees whatever value the session already held.
        choosebusinessnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String solopreneurlocalplanid=session.GetGreetingType("selectedplanname");
                String tempname=session.GetGreetingType("portingnumber");
                String vnumbertype=session.GetGreetingType("vnumbertype");
                String plantype=session.GetGreetingType("plantype");
                // The country pair is reset to these US values on every tap, overwriting any
                // earlier country stored in the session.
                session.setgreetingtype("selectedcountrytemp","us");
                session.setgreetingtype("selectedcountry","United States");
                Intent selectvnumber=new Intent(SelectPlan.this,SelectVirtualNumber.class);
                startActivity(selectvnumber);
            }
        });



        // Runs for every motion event the layout receives, not just once per tap; the writes are
        // the same each time, so repeats leave the same state. Returning false leaves the event
        // unconsumed.
        localnumberlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                localnumbericon.setBackgroundResource(R.drawable.select);
                tollfreenumbericon.setBackgroundResource(R.drawable.deselectwhite);
                // Number type is saved first, then the stored plantype picks the plan name and
                // price; for example, entrepreneur with local yields entrepreneur_local_plan at
                // $19.99.
                session.setgreetingtype("vnumbertype","local");

                if(session.GetGreetingType("plantype").equalsIgnoreCase("entrepreneur"))
                {
                    subscriptionprice.setText("$19.99");
                    session.setgreetingtype("selectedplanname","entrepreneur_local_plan");
                }
                else {
                    subscriptionprice.setText("$14.99");
                    session.setgreetingtype("selectedplanname","solopreneur_local_plan");
                }

                return false;
            }
        });


        tollfreenumberlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                localnumbericon.setBackgroundResource(R.drawable.deselectwhite);
                tollfreenumbericon.setBackgroundResource(R.drawable.select);
                // Stored as "tollfree", which the checks in this screen only see as "not local".
                session.setgreetingtype("vnumbertype","tollfree");

                if(session.GetGreetingType("plantype").equalsIgnoreCase("entrepreneur"))
                {
                    session.setgreetingtype("selectedplanname","entrepreneur_toll_free_plan");
                    subscriptionprice.setText("$39.99");
                }
                else {
                    session.setgreetingtype("selectedplanname","solopreneur_toll_free_plan");
                    subscriptionprice.setText("$24.99");
                }

                return false;
            }
        });

        // This touch listener only acts on the press event, so a single tap either clears the
        // porting flag or opens one dialog, never both.
        portnumberlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }


                // Only an exact "false", ignoring case, opens the dialog, and the flag becomes
                // "true" only when the dialog's OK area is tapped. Any other stored value, such as
                // "true", takes the else branch and clears porting.
                if(session.GetGreetingType("portingnumber").equalsIgnoreCase("false"))
                {
                    String Text="Porting your existing business number to CallNest is easy! Instructions will be emailed to you. For now, choose a temporary phone number.";
                    customdialog(Text);

                }
                else {
                    // Clearing is immediate with no confirmation, and countPort goes back to true.
                    session.setgreetingtype("portingnumber","false");
                    portnumbericon.setBackgroundResource(R.drawable.deselectsquare);
                    countPort=true;
                }
                return false;
            }
        });


        // Mirror of the number-type listeners: plantype is saved first, then vnumbertype picks the
        // plan name and price; entrepreneur with toll-free gives entrepreneur_toll_free_plan at
        // $39.99.
        entrepreneurlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                entrepreneuricon.setBackgroundResource(R.drawable.select);
                solopreneuricon.setBackgroundResource(R.drawable.deselectwhite);
                session.setgreetingtype("plantype","entrepreneur");

                if(session.GetGreetingType("vnumbertype").equalsIgnoreCase("local"))
                {
                    session.setgreetingtype("selectedplanname","entrepreneur_local_plan");
                    subscriptionprice.setText("$19.99");
                }
                else {

                    session.setgreetingtype("selectedplanname","entrepreneur_toll_free_plan");
                    subscriptionprice.setText("$39.99");
                }
                return false;
            }
        });

        // Solopreneur counterpart: with local the result is solopreneur_local_plan at $14.99,
        // otherwise solopreneur_toll_free_plan at $24.99.
        solopreneurlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                entrepreneuricon.setBackgroundResource(R.drawable.deselectwhite);
                solopreneuricon.setBackgroundResource(R.drawable.select);
                session.setgreetingtype("plantype","solopreneur");

                if(session.GetGreetingType("vnumbertype").equalsIgnoreCase("local"))
                {
                    session.setgreetingtype("selectedplanname","solopreneur_local_plan");
                    subscriptionprice.setText("$14.99");
                }
                else {

                    session.setgreetingtype("selectedplanname","solopreneur_toll_free_plan");
                    subscriptionprice.setText("$24.99");
                }

                return false;
            }
        });

    }



    /**
     * Shows s in a full-screen dialog; tapping its OK area is the only place in this class that
     * sets portingnumber to "true". It must run after onCreate, because the dialog size comes from
     * screenwidth and screenheight.
     */
    public void customdialog(String s) {
        final Dialog dialog = new Dialog(this, R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);

        // setLayout after setContentView sizes the dialog window to the screen pixels captured in
        // onCreate.
        dialog.getWindow().setLayout(screenwidth, screenheight);

        RelativeLayout popoklayoutp = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);

        popuptext.setText(s);

        dialog.show();
        // Attaching the listener after show still works because the view already exists and taps
        // arrive later on the main thread.
        popoklayoutp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The session flag, checkbox icon and countPort change together before the dialog
                // closes; dismissing the dialog any other way leaves the flag at "false".
                session.setgreetingtype("portingnumber","true");
                portnumbericon.setBackgroundResource(R.drawable.selectsquare);
                countPort=false;
                dialog.cancel();

            }
        });
    }
}
