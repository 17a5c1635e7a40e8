/*
 * Displays a static help page about call-menu options. On back or a tap on the close area, it
 * moves to one of three screens chosen by the session's "callmenuhelp" value. "home" goes to
 * MainScreen after setting "inboundcallpause" to "false", and "callmenuconfigure" goes to
 * ConfigureCallMenu. Any other value goes to OptionType, and every path uses a slide-from-left
 * transition.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CallMenuOptions extends Activity {
    TextView text,pagetitle,routcall,routcall2,playmsg,playmsg2,voicemail,voicemail2,directory,directory2,submenu,submenu2;
    Typeface face_avenir;
    SessionManager session;
    RelativeLayout closelayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_menu_options);

        // Because face_avenir is null, each setTypeface call below passes null, which leaves the
        // views on the default typeface.
        face_avenir = null;
        session = new SessionManager(getApplicationContext());

        pagetitle = (TextView)findViewById(R.id.pagetitle);
        pagetitle.setTypeface(face_avenir);
        text = (TextView)findViewById(R.id.text);
        text.setTypeface(face_avenir);

        routcall = (TextView)findViewById(R.id.routcall);
        routcall.setTypeface(face_avenir);
        routcall2 = (TextView)findViewById(R.id.routcall2);
        routcall2.setTypeface(face_avenir);

        playmsg = (TextView)findViewById(R.id.playmsg);
        playmsg.setTypeface(face_avenir);
        playmsg2 = (TextView)findViewById(R.id.playmsg2);
        playmsg2.setTypeface(face_avenir);

        voicemail = (TextView)findViewById(R.id.voicemail);
        voicemail.setTypeface(face_avenir);
        voicemail2 = (TextView)findViewById(R.id.voicemail2);
        voicemail2.setTypeface(face_avenir);

        directory = (TextView)findViewById(R.id.directory);
        directory.setTypeface(face_avenir);

        directory2 = (TextView)findViewById(R.id.directory2);
        directory2.setTypeface(face_avenir);

        submenu = (TextView)findViewById(R.id.submenu);
        submenu.setTypeface(face_avenir);
        submenu2 = (TextView)findViewById(R.id.submenu2);
        submenu2.setTypeface(face_avenir);

        closelayout = (RelativeLayout)findViewById(R.id.closelayout);

        // The close area reuses the back-key navigation.
        closelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Does not call super, so this activity is not finished; the chosen screen starts on top of
     * it.
     */
    @Override
    public void onBackPressed() {
            // The comparison ignores case, so "Home" also matches. The branch relies on
            // GetGreetingType returning a non-null string for this key.
            if(session.GetGreetingType("callmenuhelp").equalsIgnoreCase("home")) {
                session.setgreetingtype("inboundcallpause", "false");
                Intent launchNextActivity;
                launchNextActivity = new Intent(CallMenuOptions.this, MainScreen.class);
                startActivity(launchNextActivity);
            }
            else if(session.GetGreetingType("callmenuhelp").equalsIgnoreCase("callmenuconfigure"))
            {
                Intent launchNextActivity;
                launchNextActivity = new Intent(CallMenuOptions.this, ConfigureCallMenu.class);
                startActivity(launchNextActivity);
            }
            else {
                Intent launchNextActivity;
                launchNextActivity = new Intent(CallMenuOptions.this, OptionType.class);
                startActivity(launchNextActivity);
            }
        // Called right after startActivity, so it sets the animation for the launch just made.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
