/*
 * Shows a confirmation page whose title and text depend on the session's "companydirectory" flag,
 * with sizes taken from the screen dimensions. The done button, the back key and the back button
 * lead to OptionsWizard when "optionswizard" is "true", and otherwise to MainScreen. onPause and
 * onResume work together through the "inboundcallcmpnydirectorypause" flag. After this screen has
 * been paused, a resume during an inbound call rewrites a set of session keys and jumps to
 * Contactinfo for the pushed caller's number.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;

public class CompanyDirectory extends Activity {
    RelativeLayout backbuttonlayout,donelayout;
    AppDatabaseHelper helper;
    SessionManager session;
    TextView descriptiontextview,titletextview;
    int screenwidth, screenheight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_directory);
        helper = new AppDatabaseHelper(this);
        session = new SessionManager(getApplicationContext());

        backbuttonlayout = (RelativeLayout)findViewById(R.id.backbuttonlayout);
        donelayout = (RelativeLayout)findViewById(R.id.donelayout);

        descriptiontextview = (TextView)findViewById(R.id.descriptiontextview);
        titletextview = (TextView)findViewById(R.id.titletextview);

        // Sizes are in raw pixels of the current display. For example, on 1080x1920 the footer is
        // (int)(1920/12.5) = 153 px high, and the done button is 1080/10 = 108 px high by
        // (1080/5)*2 = 432 px wide.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
        footer.getLayoutParams().height = (int) (screenheight/12.5);
        donelayout.getLayoutParams().height = (screenwidth/10);
        donelayout.getLayoutParams().width = ((screenwidth/5)*2);

        // Only a case-insensitive "true" picks the directory wording; any other value shows the
        // call-menu wording.
        if(session.GetGreetingType("companydirectory").equalsIgnoreCase("true")) {
            titletextview.setText("Company Directory");
            descriptiontextview.setText("You're all set. When this call menu option is selected, callers will be presented with your company directory.");
        }
        else
        {
            titletextview.setText("Call Menu Options");
            descriptiontextview.setText("You’re all set! Your call menu and welcome greeting have been set up. On the following screen, please tap the info icon to see how to navigate Virtual Receptionist.");
        }

        // Swaps the background on press and on release to give visual feedback. Returning false
        // lets the click listener below still receive the tap.
        donelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if(ev.getAction()==MotionEvent.ACTION_DOWN) {
                    donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
                }
                if(ev.getAction()==MotionEvent.ACTION_UP) {
                    donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
                }
                return false;
            }
        });

        // The done button reuses the back-key path, including its slide transition.
        donelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backbuttonlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike onBackPressed, this path adds no slide transition and clears
                // "inboundcallpause" only before going to MainScreen.
                if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {
                    Intent intent = new Intent(CompanyDirectory.this,OptionsWizard.class);
                    startActivity(intent);
                }
                else
                {
                    session.setgreetingtype("inboundcallpause", "false");
                    Intent intent = new Intent(CompanyDirectory.this,MainScreen.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this screen stays in the stack beneath the one it starts.
        // "inboundcallpause" is cleared on both branches.
        session.setgreetingtype("inboundcallpause", "false");
        if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {
            Intent intent = new Intent(CompanyDirectory.this,OptionsWizard.class);
            startActivity(intent);
        }
        else
        {
            session.setgreetingtype("inboundcallpause", "false");
            Intent intent = new Intent(CompanyDirectory.this,MainScreen.class);
            startActivity(intent);

        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Records that the screen has been left, which makes the next onResume eligible for the
        // inbound-call redirect.
        session.setgreetingtype("inboundcallcmpnydirectorypause","true");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both values must read "true", ignoring case: a flagged inbound call and a recorded pause
        // of this screen. Because the pause flag is kept in the session, a stale "true" also
        // counts.
        if(session.GetGreetingType("inboundcalling").equalsIgnoreCase("true")&&session.GetGreetingType("inboundcallcmpnydirectorypause").equalsIgnoreCase("true")) {
            // The pause flag is reset first, so each pause triggers at most one redirect.
            session.setgreetingtype("inboundcallcmpnydirectorypause", "false");
            // Copies the pushed number into the selected-customer slot. The writes that follow
            // preload Contactinfo's state: the notes tab, list position 0, the customer contact
            // type and the coming-from-home flag.
            session.setgreetingtype("selectedcustomernumber", session.GetGreetingType("selectedcustomernumberfrompush"));
            session.setgreetingtype("contactinfopagenotes","false");
            session.setgreetingtype("noteslistcurrentposition","0");
            session.setgreetingtype("contacttype","customer");
            session.setgreetingtype("fromhome","notes");
            session.setgreetingtype("currenttab","notes");
            session.setgreetingtype("comingfromhomepage","true");
            Intent intent = new Intent(CompanyDirectory.this,Contactinfo.class);
            // The customer id is looked up from the same pushed number and stored before the
            // activity starts.
            session.setgreetingtype("customerid",helper.getcontactid(session.GetGreetingType("selectedcustomernumberfrompush")));
            startActivity(intent);
            // Finishing removes this screen, so pressing back from Contactinfo does not return
            // here.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
