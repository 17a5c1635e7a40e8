/*
 * Lets the user pick what a phone-menu option does: route to agents, play a recorded prompt, send
 * to voicemail, open a directory, or open another menu. Each of the five rows swaps its icon to a
 * pressed drawable while touched and restores it on release, and its click handler then writes the
 * chosen kind into the shared SessionManager store. Every row click stores "option" under
 * menuoroption, one of agent, prompt, voicemail, directory or menu under tempoptiontype, and
 * clears defaultmenuoptionname before starting OptionName, so that screen starts with all three
 * values already set. Back, from the header or the device key, goes to OptionNumber.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OptionType extends Activity {
    /**
     * Icons whose backgrounds the touch listeners swap between the normal and the pressed
     * ("_inactive") drawable of each row.
     */
    ImageView info,routcalllayout_iv,playmsglayout_iv,voicemaillayout_iv,directorylayout_iv,submenulayout_iv;
    View horizontalline;
    SessionManager session;
    LinearLayout routcalllayout,playmsglayout,voicemaillayout,directorylayout,submenulayout;
    RelativeLayout backbuttonlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_type);
        // Built on the application context; every choice made here reaches the next screens only
        // through values written to this session.
        session = new SessionManager(getApplicationContext());
        backbuttonlayout=(RelativeLayout)findViewById(R.id.backbuttonlayout);
        info = (ImageView)findViewById(R.id.info);
        routcalllayout_iv=(ImageView) findViewById(R.id.routcalllayout_iv);
        playmsglayout_iv=(ImageView) findViewById(R.id.playmsglayout_iv);
        voicemaillayout_iv=(ImageView) findViewById(R.id.voicemaillayout_iv);
        directorylayout_iv=(ImageView) findViewById(R.id.directorylayout_iv);
        submenulayout_iv=(ImageView) findViewById(R.id.submenulayout_iv);
        routcalllayout=(LinearLayout) findViewById(R.id.routcalllayout);
        playmsglayout=(LinearLayout) findViewById(R.id.playmsglayout);
        voicemaillayout=(LinearLayout) findViewById(R.id.voicemaillayout);
        directorylayout=(LinearLayout) findViewById(R.id.directorylayout);
        submenulayout=(LinearLayout) findViewById(R.id.submenulayout);

        // The comparison ignores case, so "true" in any case hides the nested-menu row while the
        // options wizard runs, and any other stored value shows it.
        if(session.GetGreetingType("optionswizard").equalsIgnoreCase("true")){
            submenulayout.setVisibility(View.GONE);
        }else{
            submenulayout.setVisibility(View.VISIBLE);
        }

        //******************** Backbutton on Middle Layout *************************//
        backbuttonlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the onBackPressed override below, so the header button and the
                // device back key lead to the same OptionNumber screen.
                onBackPressed();
            }
        });

        //******************** Call menu help *************************//
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "optiontype" under callmenuhelp before the help screen starts, so the
                // value is already in the session when CallMenuOptions opens.
                session.setgreetingtype("callmenuhelp","optiontype");
                Intent intent = new Intent(OptionType.this,CallMenuOptions.class);
                startActivity(intent);
            }
        });

//********************** Route call *******************/////
        routcalllayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press the row shows its pressed icon, and on release the normal icon returns.
                // Other actions, such as a cancelled gesture, match neither branch, so the icon
                // keeps whatever was last set.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The two-argument getDrawable taking a theme exists only from API 21; older
                    // devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= 21){
                        routcalllayout_iv.setBackground(getResources().getDrawable(R.drawable.routecall_optiontype_inactive, getTheme()));
                    }else{
                        routcalllayout_iv.setBackground(getResources().getDrawable(R.drawable.routecall_optiontype_inactive));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT >= 21){
                        routcalllayout_iv.setBackground(getResources().getDrawable(R.drawable.routecall_optiontype, getTheme()));
                    }else{
                        routcalllayout_iv.setBackground(getResources().getDrawable(R.drawable.routecall_optiontype));
                    }
                }
                // Returning false leaves the event unconsumed, so the row's click listener below
                // still fires after the icon swap.
                return false;
            }
        });

        routcalllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three writes go to separate keys, so their order does not matter, but all
                // must finish before startActivity. A route-call click leaves menuoroption =
                // "option", tempoptiontype = "agent" and defaultmenuoptionname cleared.
                session.setgreetingtype("menuoroption","option");
                session.setgreetingtype("tempoptiontype","agent");
                session.setgreetingtype("defaultmenuoptionname","");
                Intent intent = new Intent(OptionType.this, OptionName.class);
                startActivity(intent);
            }
        });

//********************** Play recorded messages *******************/////
        playmsglayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= 21){
                        playmsglayout_iv.setBackground(getResources().getDrawable(R.drawable.playgreeting_optiontype_inactive, getTheme()));
                    }else{
                        playmsglayout_iv.setBackground(getResources().getDrawable(R.drawable.playgreeting_optiontype_inactive));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT >= 21){
                        playmsglayout_iv.setBackground(getResources().getDrawable(R.drawable.playgreeting_optiontype, getTheme()));
                    }else{
                        playmsglayout_iv.setBackground(getResources().getDrawable(R.drawable.playgreeting_optiontype));
                    }
                }
                return false;
            }
        });

        playmsglayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three keys as the other rows, written in a different order; here
                // tempoptiontype becomes "prompt".
                session.setgreetingtype("menuoroption","option");
                session.setgreetingtype("defaultmenuoptionname","");
                session.setgreetingtype("tempoptiontype","prompt");
                Intent intent = new Intent(OptionType.this, OptionName.class);
                startActivity(intent);
            }
        });

//********************** Send to voice mail *******************/////
        voicemaillayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= 21){
                        voicemaillayout_iv.setBackground(getResources().getDrawable(R.drawable.voicemail_optiontype_inactive, getTheme()));
                    }else{
                        voicemaillayout_iv.setBackground(getResources().getDrawable(R.drawable.voicemail_optiontype_inactive));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT >= 21){
                        voicemaillayout_iv.setBackground(getResources().getDrawable(R.drawable.voicemail_optiontype, getTheme()));
                    }else{
                        voicemaillayout_iv.setBackground(getResources().getDrawable(R.drawable.voicemail_optiontype));
                    }
                }
                return false;
            }
        });

        voicemaillayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setgreetingtype("menuoroption","option");
                // The voicemail choice stores "voicemail" as the option type before OptionName
                // opens.
                session.setgreetingtype("tempoptiontype","voicemail");
                session.setgreetingtype("defaultmenuoptionname","");
                Intent intent = new Intent(OptionType.this, OptionName.class);
                startActivity(intent);
            }
        });

//********************** Directory *******************/////
        directorylayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= 21){
                        directorylayout_iv.setBackground(getResources().getDrawable(R.drawable.directory_optiontype_inactive, getTheme()));
                    }else{
                        directorylayout_iv.setBackground(getResources().getDrawable(R.drawable.directory_optiontype_inactive));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT >= 21){
                        directorylayout_iv.setBackground(getResources().getDrawable(R.drawable.directory_optiontype, getTheme()));
                    }else{
                        directorylayout_iv.setBackground(getResources().getDrawable(R.drawable.directory_optiontype));
                    }
                }
                return false;
            }
        });

        directorylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setgreetingtype("menuoroption","option");
                // The directory choice stores "directory" as the option type.
                session.setgreetingtype("tempoptiontype","directory");
                session.setgreetingtype("defaultmenuoptionname","");
                Intent intent = new Intent(OptionType.this, OptionName.class);
                startActivity(intent);
            }
        });

//********************** Setup another menu *******************/////
        submenulayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= 21){
                        submenulayout_iv.setBackground(getResources().getDrawable(R.drawable.submenu_optiontype_inactive, getTheme()));
                    }else{
                        submenulayout_iv.setBackground(getResources().getDrawable(R.drawable.submenu_optiontype_inactive));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT >= 21){
                        submenulayout_iv.setBackground(getResources().getDrawable(R.drawable.submenu_optiontype, getTheme()));
                    }else{
                        submenulayout_iv.setBackground(getResources().getDrawable(R.drawable.submenu_optiontype));
                    }
                }
                return false;
            }
        });

        // Only reachable when the row is visible, that is when optionswizard is not "true".
        submenulayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setgreetingtype("menuoroption","option");
                // Stores "menu" as the option type, marking this option as leading to another
                // menu.
                session.setgreetingtype("tempoptiontype","menu");
                session.setgreetingtype("defaultmenuoptionname","");
                Intent intent = new Intent(OptionType.this, OptionName.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; OptionNumber is started on top of
        // it.
        Intent intent = new Intent(this, OptionNumber.class);
        startActivity(intent);
        // Must follow startActivity to replace the default transition with a slide back toward the
        // left.
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

}
