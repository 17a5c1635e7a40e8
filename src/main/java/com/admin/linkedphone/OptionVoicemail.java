/*
 * Shows the voicemail settings of one menu option or of the account, with two image buttons that
 * open the greeting recorder and the recipient list. The title, the return target and the values
 * handed to the next screens all come from SessionManager keys. Back and Done both clear
 * inboundcallpause, then return to the options wizard, the advanced menu or the main screen, in
 * that order of priority. The rest of the class holds helpers: a phone-number formatter, a
 * full-screen busy dialog that swallows keys, a one-button message dialog, and setagentstooption,
 * which removes an agent from an agent-type option inside the virtual receptionist JSON kept in
 * the session.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionVoicemail extends Activity {

    /**
     * Extension matched by setagentstooption when it removes an agent from the stored menu JSON.
     */
    String deleteagentsnumber="";
    String agentsextention="";
    String result="";
    int screenwidth,screenheight;
    SessionManager session;
    /**
     * Busy dialog created by buffering; it cannot be closed by keys, so code that shows it must
     * dismiss it through this field.
     */
    Dialog bufferdialog;
    RelativeLayout voicemailgreeting,voicemailrecipients,donerl,backbuttonlt,donelayout;
    ImageView vmgreeting_iv,vmreceipents_iv,vmgreeting_iv2,vmreceipents_iv2;
    TextView titleview,infotext;
    List<String> agentid = new ArrayList<String>();
    List<String> agentfirstname = new ArrayList<String>();
    List<String> agentlastname = new ArrayList<String>();
    List<String> contactstatus = new ArrayList<String>();
    List<String> agentstatus = new ArrayList<String>();
    List<String> agentexists = new ArrayList<String>();
    List<String> agentsnumber = new ArrayList<String>();
    List<String> agentextention = new ArrayList<String>();
    AppDatabaseHelper helper;
    public ArrayList<String[]> adapterListTwo;
    List OptionVoicemaillist = new ArrayList();

    @Override
    public void onBackPressed() {
        // Cleared on every exit path, before the destination is chosen.
        session.setgreetingtype("inboundcallpause","false");
        // The wizard flag wins over comingfrom_voicemail; only when it is not "true" is "advanced"
        // checked, and any other value leads to MainScreen.
        if (session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {
            Intent intent = new Intent(OptionVoicemail.this,OptionsWizard.class);
            startActivity(intent);
        }else{
            if (session.GetGreetingType("comingfrom_voicemail").equalsIgnoreCase("advanced")) {
                Intent intent = new Intent(OptionVoicemail.this,AdvancedMenu.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(OptionVoicemail.this,MainScreen.class);
                startActivity(intent);
            }
        }
        // Applied after startActivity so the next screen slides in from the left.
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_voicemail);
        helper = new AppDatabaseHelper(this);
        // Screen size in raw pixels; later used to size the footer, the Done button and both
        // dialogs.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenwidth = dm.widthPixels;
        screenheight = dm.heightPixels;
        session = new SessionManager(getApplicationContext());
        backbuttonlt=findViewById(R.id.backbuttonlt);
        donelayout=findViewById(R.id.donelayout);
        infotext=findViewById(R.id.infotext);
        titleview=findViewById(R.id.titleview);
        vmreceipents_iv=findViewById(R.id.recipients_iv);
        vmgreeting_iv=findViewById(R.id.vmgreeting_iv);
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 80 dp to pixels, rounding to nearest: density 2.0 gives 160.5, stored as 160,
        // and density 1.5 gives 120.5, stored as 120. Both icons get the same square size.
        int   pixels = (int) (80 * scale + 0.5f);
        vmgreeting_iv.getLayoutParams().width=pixels;
        vmgreeting_iv.getLayoutParams().height=pixels;
        vmreceipents_iv.getLayoutParams().width=pixels;
        vmreceipents_iv.getLayoutParams().height=pixels;
        LinearLayout footer=findViewById(R.id.footer);
        // A twelfth-and-a-half of the screen height, truncated: 1920 px gives 153.6, so 153.
        footer.getLayoutParams().height=(int)(screenheight/12.5);
        donelayout.getLayoutParams().height=screenwidth/10;
        // Integer division runs before the doubling: a 1082 px width gives 1082 / 5 = 216, then
        // 432. The height is width / 10, so 108.
        donelayout.getLayoutParams().width=(screenwidth/5)*2;
        voicemailgreeting=findViewById(R.id.voicemailgreeting);
        voicemailrecipients=findViewById(R.id.voicemailrecipients);
        // Matches on the SDK level, so every release from API 21 on gets the colored status bar.
        // The inner SDK check repeats the outer one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_colornew)); }
        }
        // From the advanced menu the title is fixed; otherwise it comes from tempoptionname with
        // hyphens turned into spaces, so "sales-team" shows as "sales team".
        if (session.GetGreetingType("comingfrom_voicemail").equalsIgnoreCase("advanced")) {
            titleview.setText("Voicemail");
        }else {
            titleview.setText(caseFirst(session.GetGreetingType("tempoptionname").replaceAll("-"," ")));
        }

        infotext.setText("Tap above to set voicemail greeting and voicemail recipients.");

        donelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reapplied on every touch event of the Done button, before the pressed-state
                // check.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressed border on down, normal border on up; returning false lets the click
                    // listener run.
                    donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
                }if (event.getAction() == MotionEvent.ACTION_UP) {
                    donelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
                }
                return false;
            }

        });

        donelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.GetGreetingType("comingfrom_voicemail").equalsIgnoreCase("advanced")) {
                }
                // Done leaves exactly as back does, including the reset of inboundcallpause.
                onBackPressed();
            }
        });

        vmgreeting_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four keys are set before CompanyGreeting starts, so it opens in
                // voicemail-greeting mode with server loading turned off and the greeting pause
                // cleared.
                session.setgreetingtype("comingfrom_optionagents","voicemail");
                session.setgreetingtype("loadfromserver","false");
                session.setgreetingtype("greetingpage","voicemail");
                session.setgreetingtype("inboundcallcompnygreetingpause","false");
                Intent intent = new Intent(OptionVoicemail.this,CompanyGreeting.class);
                startActivity(intent);
            }
        });

        vmreceipents_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks voicemail as the origin before opening the recipient list.
                session.setgreetingtype("comingfrom_optionagents","voicemail");
                Intent intent = new Intent(OptionVoicemail.this,VoicemailRecipients.class);
                startActivity(intent);
            }
        });

        backbuttonlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Formats only strings of digits longer than two characters; any other input is returned as
     * is, and a null argument throws because matches is called on it. 11 digits drop the first
     * one: "15551234567" becomes "+1 (555) 123-4567". 10 digits get a hyphen after the area code:
     * "5551234567" becomes "+1 (555)-123-4567". 12 digits split after two: "445551234567" becomes
     * "+44 5551234567". Each branch lengthens the string, so the later length checks cannot match
     * a second time.
     */
    public String numberformat(String phonenumber){
        if(phonenumber.matches("^[0-9]*$") && phonenumber.length()>2){
            if(phonenumber.length()==11)
            {
                String sec=phonenumber.substring(1, 4);
                String third=phonenumber.substring(4, 7);
                String four=phonenumber.substring(7);
                phonenumber="+1"+" ("+sec+") "+third+"-"+four;
            }if(phonenumber.length()==10)
            {
                String sec=phonenumber.substring(0, 3);
                String third=phonenumber.substring(3, 6);
                String four=phonenumber.substring(6);
                phonenumber="+1"+" ("+sec+")-"+third+"-"+four;
            } if(phonenumber.length()==12)
            {
                String firstc=phonenumber.substring(0, 2);
                String sec=phonenumber.substring(2);
                phonenumber="+"+firstc+" "+sec;
            }
        }
        return phonenumber;
    }

    private int dp2px(int dips)
    {
        // applyDimension returns a float and the cast truncates, so 1 dp at density 1.5 becomes 1
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    /**
     * Returns its argument unchanged, so titles keep the capitalisation stored in the session.
     */
    public static String caseFirst(String string)
    {
        return string;
    }

    public void buffering(){
        bufferdialog = new Dialog(this,R.style.ransparent);
        bufferdialog.setContentView(R.layout.buffering);
        // Covers the whole screen with a transparent-styled dialog holding the busy layout.
        bufferdialog.getWindow().setLayout(screenwidth, screenheight);
        bufferdialog.show();

        bufferdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every key, Back included, so the user cannot close the dialog.
                return true;
            }
        });
    }

    /**
     * Screen-sized alert showing the given message; its OK area cancels it, and nothing else is
     * done with the result.
     */
    public void customdialog(String message){
        final Dialog forgotdialog = new Dialog(this, R.style.ransparent);
        forgotdialog.setContentView(R.layout.customwhiteralert);
        forgotdialog.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout=(RelativeLayout) forgotdialog.findViewById(R.id.popoklayout);
        TextView popuptext=(TextView) forgotdialog.findViewById(R.id.popuptext);
        popuptext.setText(message);
        forgotdialog.show();

        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotdialog.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Requests a garbage collection when the screen is destroyed; any exception is printed
            // and ignored.
            Runtime.getRuntime().gc();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the option's DTMF key, the selected menu name and the receptionist JSON from the
     * session. It finds the first menu whose trimmed name matches ignoring case, then in each
     * option of that menu with the same DTMF and type "agent", removes the first agent whose
     * extension equals agentsextention. The whole JSON is then written back. Bad JSON or a missing
     * "menus" array lands in the outer catch before the write, so the session stays unchanged. It
     * always returns "".
     */
    public String setagentstooption(){
        String optiondtmf= session.GetGreetingType("tempoptiondtmf");
        String menuname= session.GetGreetingType("selectedmenuname");
        String vrdata=session.GetGreetingType("virtualreceptionistdata");
        try {
            JSONObject main = new JSONObject(vrdata);
            JSONArray menuarray = main.getJSONArray("menus");
            // The key is the menu name plus "openorclose"; "close" makes it search the
            // closed-hours copy, so "Main" is looked up as "Mainclosed".
            if(session.GetGreetingType(session.GetGreetingType("selectedmenuname")+"openorclose").equalsIgnoreCase("close")){
                menuname=menuname+"closed";
            }
            if(menuarray.length() > 0) {
                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject menuobjksd = menuarray.getJSONObject(i);
                    if(menuobjksd.getString("menuname").trim().equalsIgnoreCase(menuname)) {
                        JSONObject menuobj = menuarray.getJSONObject(i);
                        if (menuobj.has("menuoptions")) {
                            JSONArray menuoptions = menuobj.getJSONArray("menuoptions");
                            // A JSONException while scanning options is caught here, so the loop
                            // stops but the JSON is still written back with any removals already
                            // made.
                            try {
                                if (menuoptions.length() > 0) {
                                    for (int j = 0; j < menuoptions.length(); j++) {
                                        JSONObject menuoptionsobj = menuoptions.getJSONObject(j);
                                        if((menuoptionsobj.getString("optiondtmf").trim().equalsIgnoreCase(optiondtmf)) && (menuoptionsobj.getString("optiontype").trim().equalsIgnoreCase("agent"))){
                                            if (menuoptionsobj.has("agents")) {
                                                JSONArray agentarry = menuoptionsobj.getJSONArray("agents");
                                                if (agentarry.length() > 0) {
                                                    for (int k = 0; k < agentarry.length(); k++) {
                                                        JSONObject agentobj = agentarry.getJSONObject(k);
                                                        if(agentsextention.equalsIgnoreCase(agentobj.getString("extension"))){
                                                            // Breaking right after the removal stops the loop
                                                            // before the shifted indexes are visited, so at most
                                                            // one agent per matching option is removed.
                                                            agentarry.remove(k);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops at the first menu with a matching name, even when it has no
                        // menuoptions.
                        break;
                    }
                }
            }
            // Written back whether or not an agent was removed, replacing the stored string with
            // the reserialised object.
            session.setgreetingtype("virtualreceptionistdata",main.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
