/*
 * Lets the user choose what the selected phone menu does with the option whose optiondtmf is N
 * (voicemail, routing to agents, ending the call or a played prompt) and how many rings come
 * first, and keeps a cached JSON copy of the menus in the session in step with the server.
 * onCreate reads the menu name, ring count and current option type from SessionManager, highlights
 * the matching icons and wires the click listeners. Choosing voicemail or route call first asks
 * Getdata whether that option must be created. If so, createoption deletes the old option on the
 * server, creates the new one and patches the cached JSON before opening the editor screen;
 * otherwise the editor opens directly. Network calls run on plain background threads and post UI
 * work back with runOnUiThread, so fields such as optiontype, menuname, ringcount, selectedAgents
 * and resultss are shared between those threads and the UI thread.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in the fields below and in the SessionManager string store. Nothing is
 * read from the instance-state Bundle, so a recreated activity rebuilds everything from the
 * session in onCreate.
 */
public class AdvancedMenu extends Activity {

    /**
     * Overlay shown while createoption runs its server calls. It is hidden in onCreate and again
     * on each branch of createoption's result handling.
     */
    RelativeLayout progressbar_rl;
    /**
     * ringcount holds the ring choice as text "1" to "4"; callservlet sends it and updateringcount
     * compares it with the stored session value. optiontype is the action chosen for the N option,
     * seeded from tempoptiontype and compared case-insensitively. menuname is the selected menu's
     * name, with "closed" appended when the menu is in its closed state. resultss carries the
     * create-option reply from the worker thread to the UI thread.
     */
    String ringcount = "0", optiontype = "",  resultss = "", menuname = "";
    SessionManager session;
    TextView settings_tv, ringcount_tv;
    LinearLayout voicemaillayout, routcalllayout, prompt_ll, endcall_ll, ringcount_ll;
    RelativeLayout done_rl;
    TextView title_tv;
    ImageView onering_iv, tworing_iv, threering_iv, fourring_iv, endcall_iv,
            voicemail_iv, routecall_iv, prompt_iv;
    /**
     * Set by buffering each time it runs; a second call replaces the reference to the earlier
     * dialog.
     */
    private Dialog dialogcall;
    AppDatabaseHelper helper;

    private android.app.ProgressDialog pDialog; //progressdialog
    /**
     * Agent names joined with $ separators. The route-call click rebuilds selectedAgents from
     * scratch and strips the outer $ signs before createoption sends it as agentnames.
     * agetnexistsforoption appends lowercased names plus a trailing $ to both fields.
     */
    String selectedAgents = "$", selectedAgents2 = "$";

    /**
     * Display size in pixels, captured once in onCreate and used to size the footer, the done
     * button and the full-screen buffering dialog.
     */
    int screenwidth, screenheight;

    TextView titleview;

    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_menu);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        screenwidth = displaymetrics.widthPixels;
        screenheight = displaymetrics.heightPixels;
        // Local agent store; the route-call click adds every stored agent to the selection.
        helper = new AppDatabaseHelper(AdvancedMenu.this);
        session = new SessionManager(getApplicationContext());

        endcall_iv = (ImageView) findViewById(R.id.endcall_iv);
        voicemail_iv = (ImageView) findViewById(R.id.voicemaillayout_iv);
        routecall_iv = (ImageView) findViewById(R.id.routcalllayout_iv);
        progressbar_rl = (RelativeLayout) findViewById(R.id.progressbar_rl);
        // Stays hidden until createoption starts a request.
        progressbar_rl.setVisibility(View.GONE);

        onering_iv = (ImageView) findViewById(R.id.onering_iv);
        tworing_iv = (ImageView) findViewById(R.id.tworing_iv);
        threering_iv = (ImageView) findViewById(R.id.threering_iv);
        fourring_iv = (ImageView) findViewById(R.id.fourring_iv);

        prompt_iv = (ImageView) findViewById(R.id.prompt_iv);

        done_rl = (RelativeLayout) findViewById(R.id.done_rl);

        title_tv = (TextView) findViewById(R.id.title_tv);
        ringcount_tv = (TextView) findViewById(R.id.ringcount_tv);

        voicemaillayout = (LinearLayout) findViewById(R.id.voicemaillayout);
        routcalllayout = (LinearLayout) findViewById(R.id.routcalllayout);
        ringcount_ll = (LinearLayout) findViewById(R.id.ringcount_ll);
        settings_tv = (TextView) findViewById(R.id.settings_tv);
        endcall_ll = (LinearLayout) findViewById(R.id.endcall_ll);
        prompt_ll = (LinearLayout) findViewById(R.id.prompt_ll);

        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        android.view.ViewGroup.LayoutParams params = footer
                .getLayoutParams();
        // Footer height is screen height divided by 12.5, truncated: a 1920 px tall screen gives
        // 153 px. The params object is changed before the first layout pass, so the new height
        // takes effect without a call to setLayoutParams.
        params.height = (int) (((double) screenheight) / 12.5);


        // The done button is a tenth of the screen width tall and two fifths of it wide, using
        // integer division: at 1080 px wide that is 108 px by 432 px.
        done_rl.getLayoutParams().height = screenwidth / 10;
        done_rl.getLayoutParams().width = (screenwidth / 5) * 2;

        // Status bar colouring is applied on every release from API 21 on. The SDK check inside
        // repeats the outer one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.statusbar_colornew));
            }
        }
        // The open/closed state is stored under a key built from the menu name plus "openorclose".
        // For a menu named Main the lookup key is Mainopenorclose, and a value of close (any case)
        // turns menuname into Mainclosed. Any other value keeps the plain name.
        if (session.GetGreetingType(session.GetGreetingType("selectedmenuname")
                + "openorclose").equalsIgnoreCase("close")) {
            menuname = session.GetGreetingType("selectedmenuname")+"closed";
        }else {
            menuname = session.GetGreetingType("selectedmenuname");
        }
        // Read here so the end-call click can tell whether end call is already the active choice.
        optiontype = session.GetGreetingType("tempoptiontype");

        // Only a closed menu name can show the prompt row; an open menu always hides it.
        if (menuname.toLowerCase().endsWith("closed")) {
            title_tv.setText("Closed Settings");

            // getoptionscount is true when the closed menu has no options or only its N option. In
            // that case the screen shows just the N choices plus the prompt row and hides ring
            // count and end call. If the closed menu has keyed options, the prompt row is hidden
            // instead.
            if (getoptionscount(session.GetGreetingType("virtualreceptionistdata"), menuname)) {

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) settings_tv.getLayoutParams();
                // setMargins takes pixels, not dp, so these margins do not scale with screen
                // density.
                params2.setMargins(35, 40, 35, 60);
                settings_tv.setLayoutParams(params2);

                ringcount_tv.setVisibility(View.GONE);
                ringcount_ll.setVisibility(View.GONE);
                endcall_ll.setVisibility(View.GONE);
                settings_tv.setText(
                        "When your business is closed, how do you want to handle calls? You can transfer to voicemail, route to team members, or play a message(no voicemail).");
            } else {
                prompt_ll.setVisibility(View.GONE);
            }
        } else {
            prompt_ll.setVisibility(View.GONE);
        }

        // Loaded into the field so updateringcount has a baseline; it only differs from the
        // session value after a ring icon is tapped.
        ringcount = session.GetGreetingType("ringcount");

        // Only the exact strings 1, 2 and 3 pick those icons. Every other value, such as 4, 0 or
        // an empty string, highlights four rings.
        if (session.GetGreetingType("ringcount").toLowerCase()
                .equalsIgnoreCase("1")) {
            setringcount1();
        } else if (session.GetGreetingType("ringcount").toLowerCase()
                .equalsIgnoreCase("2")) {
            setringcount2();
        } else if (session.GetGreetingType("ringcount").toLowerCase()
                .equalsIgnoreCase("3")) {
            setringcount3();
        } else {
            setringcount4();
        }

        // The type is matched by substring in this order, so a type containing both voicemail and
        // agent counts as voicemail. For "end call", the end-call icon wins if its row is visible,
        // otherwise the prompt icon. For any other type, the prompt icon wins if its row is
        // visible, otherwise end call.
        if (session.GetGreetingType("tempoptiontype").toLowerCase()
                .contains("voicemail")) {
            setvoicemail();
        } else if (session.GetGreetingType("tempoptiontype").toLowerCase()
                .contains("agent")) {
            setroutecall();
        } else if (session.GetGreetingType("tempoptiontype").toLowerCase()
                .contains("end call")) {
            if (endcall_ll.getVisibility() == View.VISIBLE) {
                setendcall();
            } else {
                setprompt();
            }
        } else {
            if (prompt_ll.getVisibility() == View.VISIBLE) {
                setprompt();
            } else {
                setendcall();
            }
        }

        // Done behaves exactly like the back key and returns to MainScreen through onBackPressed.
        done_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedMenu.this.onBackPressed();
            }
        });

        routcalllayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before Getdata so that createoption, which reads this field on its worker
                // thread, takes the agent branch.
                optiontype = "agent";
                // Getdata is true when the menu's N option is missing or has another type, so a
                // new route-call option must be created on the server. When the N option is
                // already of type agent, the editor screen opens directly.
                if (Getdata("agent")) {


                    // The list restarts with a single $ so repeated taps do not keep appending.
                    // The session's agentname comes first, then each stored row's values at index
                    // 1 and 2, joined by a space and trimmed. For example, session name Alice and
                    // one stored row Bob, Smith give $Alice$Bob Smith$.
                    selectedAgents = "$";
                    selectedAgents = selectedAgents + session.GetGreetingType("agentname") + "$";
                    if (helper.getagentscount() > 0) {
                        ArrayList<String[]> list2 = new ArrayList<String[]>();
                        list2 = helper.getagents();
                        for (int i = 0; i < list2.size(); i++) {
                            String values[] = list2.get(i);
                            String agentname = values[1] + " " + values[2];
                            selectedAgents = selectedAgents + agentname.trim() + "$";
                        }
                    }

                    // setting status active for clicked menu
                    setroutecall();
                    // The outer separators are removed before sending, so the example becomes
                    // Alice$Bob Smith. With an empty session agentname and no stored agents, "$$"
                    // reduces to an empty string.
                    if (selectedAgents.startsWith("$")) {
                        selectedAgents = selectedAgents.substring(1, selectedAgents.length());
                    }
                    if (selectedAgents.endsWith("$")) {
                        selectedAgents = selectedAgents.substring(0, selectedAgents.length() - 1);
                    }

                    // createoption runs the server round trip and opens OptionAgents2 itself when
                    // the reply reports success.
                    createoption();
                } else {
                    // createoption's success path writes the same five keys before it opens
                    // OptionAgents2, so the editor is reached with the same session state either
                    // way.
                    session.setgreetingtype("menuoroption", "option");
                    session.setgreetingtype("tempoptionname", "SettingsRouteCall");
                    session.setgreetingtype("tempoptiontype", "agent");
                    session.setgreetingtype("tempoptiondtmf", "N");
                    session.setgreetingtype("comingfrom_agent", "advanced");

                    Intent intent = new Intent(AdvancedMenu.this, OptionAgents2.class);
                    startActivity(intent);
                }


            }
        });

        voicemaillayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optiontype = "voicemail";
                // True means there is no voicemail option on the N key yet, so one is created
                // first; otherwise the existing option is opened for editing.
                if (Getdata("voicemail")) {

                    setvoicemail();
                    createoption();
                } else {
                    // These are the same keys as createoption's voicemail success path, so
                    // OptionVoicemail sees the same session state whichever way it is reached.
                    session.setgreetingtype("menuoroption", "option");
                    session.setgreetingtype("tempoptionname", "SettingsVoicemail");
                    session.setgreetingtype("tempoptiontype", "voicemail");
                    session.setgreetingtype("tempoptiondtmf", "N");

                    session.setgreetingtype("comingfrom_voicemail", "advanced");
                    Intent intent = new Intent(AdvancedMenu.this, OptionVoicemail.class);
                    startActivity(intent);
                }


            }
        });

        prompt_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The prompt choice makes no server call here. It records the choice in the
                // session, with greetingpage and comingfrom_advanced set to advanced, and hands
                // over to CompanyGreeting. tempoptionname is set to SettingsVoicemail on this path
                // too.
                optiontype = "prompt";
                setprompt();
                session.setgreetingtype("greetingpage", "advanced");
                session.setgreetingtype("menuoroption", "option");
                session.setgreetingtype("tempoptionname", "SettingsVoicemail");
                session.setgreetingtype("tempoptiontype", "prompt");
                session.setgreetingtype("tempoptiondtmf", "N");
                session.setgreetingtype("comingfrom_advanced", "advanced");
                Intent intent = new Intent(AdvancedMenu.this,
                        CompanyGreeting.class);
                startActivity(intent);
            }
        });

        endcall_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping end call when it is already the current type does nothing, so no repeat
                // delete request is sent. The check uses the field, which starts from
                // tempoptiontype and changes on every option tap.
                if (!optiontype.equalsIgnoreCase("end call")) {
                    optiontype = "end call";

                    setendcall();
                    // The delete request runs on a new thread because makeServiceCall does network
                    // I/O, which Android rejects on the main thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            //api call
                            endcallservlet();
                        }
                    }).start();
                }
            }
        });

        onering_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each ring icon sets the field, repaints the four icons and lets updateringcount
                // decide whether a request is needed.
                ringcount = "1";
                setringcount1();
                updateringcount();
            }
        });

        tworing_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setringcount2();

                ringcount = "2";
                updateringcount();
            }
        });

        threering_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringcount = "3";
                setringcount3();
                updateringcount();
            }
        });

        fourring_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringcount = "4";
                setringcount4();
                updateringcount();
            }
        });
    }

    /**
     * Marks end call active and voicemail and route call inactive; the prompt icon is left as it
     * was. On API 21 and later the theme-aware getDrawable overload is used, and below that the
     * one-argument form.
     */
    public void setendcall() {
        if (Build.VERSION.SDK_INT >= 21) {
            endcall_iv.setBackground(getResources().getDrawable(
                    R.drawable.endcall_active, getTheme()));
            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype_inactive, getTheme()));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype_inactive, getTheme()));
        } else {
            endcall_iv.setBackground(getResources().getDrawable(
                    R.drawable.endcall_active));
            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype_inactive));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype_inactive));
        }
    }

    /**
     * Shows the prompt drawable and marks voicemail and route call inactive; the end-call icon is
     * not touched.
     */
    public void setprompt() {
        if (Build.VERSION.SDK_INT >= 21) {
            prompt_iv.setBackground(getResources().getDrawable(
                    R.drawable.playgreeting_optiontype, getTheme()));

            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype_inactive, getTheme()));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype_inactive, getTheme()));
        } else {
            prompt_iv.setBackground(getResources().getDrawable(
                    R.drawable.playgreeting_optiontype));

            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype_inactive));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype_inactive));

        }
    }

    /**
     * Unlike setendcall and setprompt, this method and setroutecall repaint all four option icons,
     * so either one fully replaces the previous highlight.
     */
    public void setvoicemail() {
        if (Build.VERSION.SDK_INT >= 21) {
            endcall_iv.setBackground(getResources().getDrawable(
                    R.drawable.endcall_inactive, getTheme()));
            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype, getTheme()));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype_inactive, getTheme()));
            prompt_iv.setBackground(getResources().getDrawable(
                    R.drawable.playgreeting_optiontype_inactive, getTheme()));
        } else {
            endcall_iv.setBackground(getResources().getDrawable(
                    R.drawable.endcall_inactive));
            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype_inactive));
            prompt_iv.setBackground(getResources().getDrawable(
                    R.drawable.playgreeting_optiontype_inactive));
        }
    }

    /**
     * Route-call counterpart of setvoicemail: only the route-call drawable is the active one.
     */
    public void setroutecall() {
        if (Build.VERSION.SDK_INT >= 21) {
            endcall_iv.setBackground(getResources().getDrawable(
                    R.drawable.endcall_inactive, getTheme()));
            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype_inactive, getTheme()));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype, getTheme()));
            prompt_iv.setBackground(getResources().getDrawable(
                    R.drawable.playgreeting_optiontype_inactive, getTheme()));
        } else {
            endcall_iv.setBackground(getResources().getDrawable(
                    R.drawable.endcall_inactive));
            voicemail_iv.setBackground(getResources().getDrawable(
                    R.drawable.voicemail_optiontype_inactive));
            routecall_iv.setBackground(getResources().getDrawable(
                    R.drawable.routecall_optiontype));
            prompt_iv.setBackground(getResources().getDrawable(
                    R.drawable.playgreeting_optiontype_inactive));
        }
    }

    /**
     * Sends an update only when the tapped count differs from the one stored in the session. The
     * stored value changes only after the server confirms it in callservlet, so tapping the same
     * new count twice before a reply arrives sends two requests.
     */
    public void updateringcount() {
        if (!session.GetGreetingType("ringcount").toLowerCase()
                .equalsIgnoreCase(ringcount)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callservlet();
                }
            }).start();
        }
    }

    /**
     * One of four painters, one per ring count; each sets exactly one loop drawable active and the
     * other three inactive.
     */
    public void setringcount1() {
        if (Build.VERSION.SDK_INT >= 21) {
            onering_iv.setBackground(getResources().getDrawable(R.drawable.loop1_active, getTheme()));
            tworing_iv.setBackground(getResources().getDrawable(R.drawable.loop2_inactive, getTheme()));
            threering_iv.setBackground(getResources().getDrawable(R.drawable.loop3_inactive, getTheme()));
            fourring_iv.setBackground(getResources().getDrawable(R.drawable.loop4_inactive, getTheme()));
        } else {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_active));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_inactive));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_inactive));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_inactive));
        }
    }

    public void setringcount2() {
        if (Build.VERSION.SDK_INT >= 21) {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_inactive, getTheme()));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_active, getTheme()));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_inactive, getTheme()));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_inactive, getTheme()));
        } else {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_inactive));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_active));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_inactive));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_inactive));
        }
    }

    public void setringcount3() {
        if (Build.VERSION.SDK_INT >= 21) {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_inactive, getTheme()));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_inactive, getTheme()));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_active, getTheme()));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_inactive, getTheme()));
        } else {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_inactive));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_inactive));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_active));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_inactive));
        }
    }

    public void setringcount4() {
        if (Build.VERSION.SDK_INT >= 21) {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_inactive, getTheme()));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_inactive, getTheme()));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_inactive, getTheme()));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_active, getTheme()));
        } else {
            onering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop1_inactive));
            tworing_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop2_inactive));
            threering_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop3_inactive));
            fourring_iv.setBackground(getResources().getDrawable(
                    R.drawable.loop4_active));
        }
    }

    /**
     * The superclass is not called, so the default back handling is replaced by starting
     * MainScreen with a slide-from-left transition. comingfrom_agent is reset to home on the way
     * out.
     */
    @Override
    public void onBackPressed() {
        session.setgreetingtype("comingfrom_agent", "home");
        Intent intent2 = new Intent(AdvancedMenu.this, MainScreen.class);
        startActivity(intent2);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Builds a dialog the size of the whole screen from the buffering layout. Its key listener
     * returns true for every key, so back and other keys are consumed and cannot dismiss it; it
     * has to be closed from code through dialogcall.
     */
    public void buffering() {
        dialogcall = new Dialog(AdvancedMenu.this, R.style.ransparent);
        dialogcall.setContentView(R.layout.buffering);
        dialogcall.getWindow().setLayout(screenwidth, screenheight);

        dialogcall.show();
        dialogcall.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                return true;
            }

        });
    }

    /**
     * Must run off the UI thread, as in updateringcount, because makeServiceCall blocks on the
     * network. The request uses the plain selected menu name without the closed suffix. Company
     * name and menu name are URL-encoded, while the profile key and ring count are appended as
     * they are.
     */
    public void callservlet() {
        ServiceHandler jsonParser = new ServiceHandler();
        final String companyname = session.getcompanyname();
        final String servicepwd = session.GetGreetingType("profilekey");
        final String result = jsonParser.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/UpdateRingcount?companyname="
                + Uri.encode(companyname)
                + "&servicepwd="
                + servicepwd
                + "&menuname="
                + Uri.encode(session.GetGreetingType("selectedmenuname"))
                + "&ringcount=" + ringcount);

        // Result handling is posted to the UI thread because it may show a Toast. The session
        // ringcount is replaced only when the reply's success field is true, which keeps
        // updateringcount comparing against the last confirmed value. A reply that is not JSON, or
        // that lacks success, raises JSONException and is only logged, with no message to the
        // user.
        AdvancedMenu.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject profileobject = new JSONObject(result);
                    if (profileobject.getString("success").equalsIgnoreCase(
                            "true")) {
                        session.setgreetingtype("ringcount", ringcount);
                    } else {
                        Toast.makeText(
                                AdvancedMenu.this,
                                "Something went wrong, try again", Toast.LENGTH_SHORT)
                                .show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by the end-call click. For a state value of open, the
     * selected name is sent as it is. For any other state value, "closed" is appended after
     * encoding, which matches menuname for a closed menu.
     */
    public void endcallservlet() {
        ServiceHandler jsonParser = new ServiceHandler();
        String deleteoptionapi = "";
        if (session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose")
                .equalsIgnoreCase("open")) {
            deleteoptionapi = jsonParser.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/DeleteOption2?servicepwd="
                    + session.GetGreetingType("profilekey")
                    + "&dtmf=N&menuname="
                    + Uri.encode(session.GetGreetingType("selectedmenuname")));
        } else {
            deleteoptionapi = jsonParser.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/DeleteOption2?servicepwd="
                    + session.GetGreetingType("profilekey")
                    + "&dtmf=N&menuname="
                    + Uri.encode(session.GetGreetingType("selectedmenuname")) + "closed");
        }
        // Only a reply of exactly true (any case) removes the N entry from the cached JSON. An
        // empty reply or any other text shows the same error toast through the UI thread.
        // removejson runs here on the worker thread and writes the session from it.
        if (deleteoptionapi.length() > 0) {
            if (deleteoptionapi.equalsIgnoreCase("true")) {


                removejson(session.GetGreetingType("virtualreceptionistdata"), menuname, "N");

            } else {

                AdvancedMenu.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdvancedMenu.this, "Something went wrong, try again", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else {

            AdvancedMenu.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AdvancedMenu.this, "Something went wrong, try again", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Called on the UI thread with optiontype, menuname and, for agents, selectedAgents already
     * set. It first asks the server to delete the existing N option of menuname, then creates the
     * new one.
     */
    public void createoption() {
        progressbar_rl.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {

                ServiceHandler jsonParser = new ServiceHandler();
                final String optionresultss = jsonParser.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/DeleteOption2?servicepwd="
                        + session.GetGreetingType("profilekey")
                        + "&dtmf=N&menuname="
                        + Uri.encode(menuname));
                // Any non-empty delete reply counts as done, whatever its text. The N entry is
                // then dropped from the cached JSON before the create request is sent.
                if (optionresultss.length() > 0) {

                    removejson(session.GetGreetingType("virtualreceptionistdata"), menuname, "N");


                    if (optiontype.equalsIgnoreCase("voicemail")) {

                        // The voicemail request sends optiontype as type, which is voicemail on
                        // this branch, together with the fixed option name SettingsVoicemail and
                        // the encoded company name.
                        String optionname = "SettingsVoicemail";
                        //api call

                        resultss = jsonParser.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/NewVoicemail?servicepwd="
                                + session.GetGreetingType("profilekey")
                                + "&type="
                                + optiontype
                                + "&dtmf=N&optionname="
                                + optionname
                                + "&menuname="
                                + Uri.encode(menuname)
                                + "&companyname="
                                + Uri.encode(session.getcompanyname()));

                    } else {

                        // Every type other than voicemail takes this branch. selectedAgents is
                        // URL-encoded, so its $ separators arrive intact.
                        resultss = jsonParser.makeServiceCall("https://admin.phonedesk.example/Mobile_Android_Version9/AddAgents2Android?servicepwd="
                                + session.GetGreetingType("profilekey")
                                + "&dtmf=N&optionname=SettingsRouteCall&menuname="
                                + Uri.encode(menuname)
                                + "&agentnames="
                                + Uri.encode(selectedAgents));
                    }

                    // The reply is handled on the UI thread because it changes views, shows toasts
                    // and starts activities.
                    AdvancedMenu.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // An empty or null reply only hides the overlay, with no message.
                            if (resultss == "" || resultss == null) {

                                progressbar_rl.setVisibility(View.GONE);
                            } else {

                                try {
                                    if (optiontype.equalsIgnoreCase("voicemail")) {

                                        // Voicemail success is tested by substring, so any reply
                                        // containing true counts. The cached JSON then gets a
                                        // fresh N entry of type voicemail, and the same session
                                        // keys as the direct path are written before
                                        // OptionVoicemail opens.
                                        if (resultss.contains("true")) {

                                            addoptiontojson(session.GetGreetingType("virtualreceptionistdata"), menuname,
                                                    "N", optiontype, "SettingsVoicemail");

                                            session.setgreetingtype("menuoroption", "option");
                                            session.setgreetingtype("tempoptionname", "SettingsVoicemail");
                                            session.setgreetingtype("tempoptiontype", "voicemail");
                                            session.setgreetingtype("tempoptiondtmf", "N");

                                            session.setgreetingtype("comingfrom_voicemail", "advanced");
                                            progressbar_rl.setVisibility(View.GONE);
                                            Intent intent = new Intent(AdvancedMenu.this,
                                                    OptionVoicemail.class);
                                            startActivity(intent);

                                        } else {
                                            progressbar_rl.setVisibility(View.GONE);
                                            Toast.makeText(AdvancedMenu.this,
                                                    "Something went wrong,Try again",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // The agent reply must be a JSON object with a success
                                        // field; otherwise JSONException jumps to the catch, which
                                        // only hides the overlay. Success is again a substring
                                        // test on the raw text. When the reply carries an agents
                                        // field, setagentstooption copies those agents into the
                                        // cached N option; without it the cache is not updated,
                                        // but the editor still opens.
                                        JSONObject profileobject = new JSONObject(
                                                resultss);
                                        final String menuoptionid = ""
                                                + profileobject
                                                .getString("success");

                                        if (resultss.contains("true")) {

                                            // json stuff
                                            if (profileobject.has("agents")) {


                                                setagentstooption(session.GetGreetingType("virtualreceptionistdata"), menuname,
                                                        "N", "agent", profileobject, "SettingsRouteCall");
                                            }

                                            session.setgreetingtype("menuoroption", "option");
                                            session.setgreetingtype("tempoptionname", "SettingsRouteCall");
                                            session.setgreetingtype("tempoptiontype", "agent");
                                            session.setgreetingtype("tempoptiondtmf", "N");
                                            session.setgreetingtype("comingfrom_agent", "advanced");


                                            progressbar_rl.setVisibility(View.GONE);
                                            Intent intent = new Intent(AdvancedMenu.this,
                                                    OptionAgents2.class);
                                            startActivity(intent);

                                        } else {
                                            progressbar_rl.setVisibility(View.GONE);
                                            Toast.makeText(AdvancedMenu.this,
                                                    "Something went wrong,Try again",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    progressbar_rl.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // The delete reply was empty, so no create request was made; only the overlay
                    // is hidden, with no message.
                    AdvancedMenu.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                progressbar_rl.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Answers whether an option of the given type still has to be created for the N key. It finds
     * the selected menu, adding the closed suffix under the same rule as onCreate. An N option of
     * this type gives false at once; other options, an empty list or no menuoptions key give true.
     * For example, options keyed 1 and N (type voicemail) return false for voicemail and true for
     * agent. If no menu matches or parsing fails, the result is false, so callers open the editor
     * instead of creating.
     */
    public boolean Getdata(String type) {
        JSONObject mainobject;

        boolean setoption = false;

        try {
            mainobject = new JSONObject(
                    session.GetGreetingType("virtualreceptionistdata"));

            JSONArray menuarray = mainobject.getJSONArray("menus");

            String menuname = session.GetGreetingType("selectedmenuname");

            if (session.GetGreetingType(session.GetGreetingType("selectedmenuname")
                    + "openorclose")
                    .equalsIgnoreCase("close")) {
                menuname = menuname + "closed";
            }

            if (menuarray.length() > 0) {

                // The break after the first name match means a later menu with the same name is
                // never examined; the other JSON helpers share this rule.
                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject jo = menuarray.getJSONObject(i);
                    if (jo.getString("menuname").trim()
                            .equalsIgnoreCase(menuname)) {
                        JSONObject menuobject = menuarray.getJSONObject(i);
                        if (menuobject.has("menuoptions")) {

                            JSONArray menuoptionarray = menuarray.getJSONObject(i).getJSONArray(
                                    "menuoptions");

                            if (menuoptionarray.length() > 0) {
                                for (int j = 0; j < menuoptionarray.length(); j++) {
                                    JSONObject jo2 = menuoptionarray.getJSONObject(j);
                                    if (jo2.getString("optiondtmf").trim().equalsIgnoreCase("n")) {
                                        if (jo2.getString("optiontype").trim()
                                                .equalsIgnoreCase(type)) {
                                            setoption = false;
                                            break;
                                        } else {
                                            setoption = true;
                                        }
                                    } else {
                                        setoption = true;
                                    }
                                }
                            } else {
                                setoption = true;
                            }
                        } else {
                            setoption = true;
                        }

                        break;

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return setoption;
    }

    /**
     * Replaces the menu's entries for dtmf with one new entry carrying the given type and option
     * name, with empty id, prompt and transcription fields. The menuoptions array is created when
     * it is absent or empty. The whole document is saved back to the session, and the returned
     * string is always empty. If the stored text is not valid JSON or has no menus array, the
     * exception is logged and the session is left unchanged.
     */
    public String addoptiontojson(String jsonstring, String menuname, String dtmf, String optiontype, String optionname) {
        JSONObject mainobject, subjobject;
        try {
            mainobject = new JSONObject(jsonstring);

            JSONArray menuarray = mainobject.getJSONArray("menus");
            if (menuarray.length() > 0) {

                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject jo = menuarray.getJSONObject(i);
                    if (jo.getString("menuname").trim()
                            .equalsIgnoreCase(menuname)) {
                        subjobject = menuarray.getJSONObject(i);
                        if (subjobject.has("menuoptions")) {


                            JSONArray menuoptionarray = menuarray.getJSONObject(i).getJSONArray(
                                    "menuoptions");
                            if (menuoptionarray.length() > 0) {
                                for (int j = 0; j < menuoptionarray.length(); j++) {
                                    JSONObject jo2 = menuoptionarray.getJSONObject(j);
                                    if (jo2.getString("optiondtmf").trim().equalsIgnoreCase(dtmf)) {
                                        menuoptionarray.remove(j);
                                    }
                                }

                                JSONObject joo = new JSONObject();
                                joo.put("menuoptionid", "");
                                joo.put("optiondtmf", dtmf);
                                joo.put("optiontype", optiontype);
                                joo.put("optionprompt", "");
                                joo.put("optionmenuname", optionname);
                                joo.put("transcriptiontext", "");
                                // The new entry is appended after the remaining options, so it
                                // ends up last in the list.
                                menuoptionarray.put(joo);


                            } else {
                                JSONArray ar = new JSONArray();
                                JSONObject joo = new JSONObject();
                                joo.put("menuoptionid", "");
                                joo.put("optiondtmf", dtmf);
                                joo.put("optiontype", optiontype);
                                joo.put("optionprompt", "");
                                joo.put("optionmenuname", optionname);
                                joo.put("transcriptiontext", "");

                                ar.put(joo);
                                menuarray.getJSONObject(i).put("menuoptions", ar);

                            }
                        } else {
                            JSONArray ar = new JSONArray();
                            JSONObject joo = new JSONObject();
                            joo.put("menuoptionid", "");
                            joo.put("optiondtmf", dtmf);
                            joo.put("optiontype", optiontype);
                            joo.put("optionprompt", "");
                            joo.put("optionmenuname", optionname);
                            joo.put("transcriptiontext", "");

                            ar.put(joo);
                            menuarray.getJSONObject(i).put("menuoptions", ar);
                        }
                        break;
                    }
                }
            }

            session.setgreetingtype("virtualreceptionistdata",
                    mainobject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Deletes the menu's entries whose optiondtmf matches dtmf, ignoring case and surrounding
     * spaces. The document is written back even when no menu or entry matched, and then only its
     * serialised form is refreshed. Called after a server delete, from both createoption and
     * endcallservlet.
     */
    public String removejson(String jsonstring, String menuname, String dtmf) {
        JSONObject mainobject, subjobject;
        try {
            mainobject = new JSONObject(jsonstring);

            JSONArray menuarray = mainobject.getJSONArray("menus");

            if (menuarray.length() > 0) {

                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject jo = menuarray.getJSONObject(i);
                    if (jo.getString("menuname").trim()
                            .equalsIgnoreCase(menuname)) {
                        subjobject = menuarray.getJSONObject(i);
                        if (subjobject.has("menuoptions")) {

                            JSONArray menuoptionarray = menuarray.getJSONObject(i).getJSONArray(
                                    "menuoptions");
                            if (menuoptionarray.length() > 0) {
                                for (int j = 0; j < menuoptionarray.length(); j++) {
                                    JSONObject jo2 = menuoptionarray.getJSONObject(j);
                                    if (jo2.getString("optiondtmf").trim().equalsIgnoreCase(dtmf)) {
                                        menuoptionarray.remove(j);
                                    }
                                }
                            }
                        }

                        break;
                    }
                }
            }

            session.setgreetingtype("virtualreceptionistdata",
                    mainobject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Tells whether the menu has no keyed options. It is true when the menu lacks menuoptions, has
     * an empty list, or has exactly one entry whose optiondtmf is N in any case. For example, [N]
     * gives true and [1, N] gives false. An unmatched menu or bad JSON gives false. Unlike the
     * other helpers, this dtmf check does not trim spaces, and the document is written back
     * unchanged in content.
     */
    public boolean getoptionscount(String jsonstring, String menuname) {
        JSONObject mainobject, subjobject;
        boolean defaultvalue = false;
        try {
            mainobject = new JSONObject(jsonstring);

            JSONArray menuarray = mainobject.getJSONArray("menus");

            if (menuarray.length() > 0) {

                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject jo = menuarray.getJSONObject(i);
                    if (jo.getString("menuname").trim()
                            .equalsIgnoreCase(menuname)) {
                        subjobject = menuarray.getJSONObject(i);
                        if (subjobject.has("menuoptions")) {

                            if (subjobject.getJSONArray("menuoptions").length() == 0) {
                                defaultvalue = true;
                            } else {
                                if (subjobject.getJSONArray("menuoptions").length() == 1) {
                                    if (subjobject.getJSONArray("menuoptions").getJSONObject(0).
                                            getString("optiondtmf").equalsIgnoreCase("N")) {
                                        defaultvalue = true;
                                    }
                                }
                            }
                        } else {
                            defaultvalue = true;
                        }

                        break;
                    }
                }
            }

            session.setgreetingtype("virtualreceptionistdata",
                    mainobject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultvalue;
    }

    /**
     * Stores the agents from an AddAgents2Android reply in the cached menu. If an entry with the
     * same dtmf and type exists, its agents array is rebuilt from the reply, callqueue is reset to
     * 0 and activeagents is set; otherwise a new entry with those fields is appended. A menu with
     * no options or an empty list gets a new list holding only that entry. Existing entries are
     * read with optString, so missing fields count as empty instead of failing.
     */
    public String setagentstooption(String jsonstring, String menuname, String dtmf, String optiontype, JSONObject responceobject, String optionname) {

        JSONObject mainobject, subjobject;
        try {
            mainobject = new JSONObject(jsonstring);

            JSONArray menuarray = mainobject.getJSONArray("menus");
            boolean addoption = false;
            if (menuarray.length() > 0) {

                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject jo = menuarray.getJSONObject(i);
                    if (jo.getString("menuname").trim()
                            .equalsIgnoreCase(menuname)) {
                        subjobject = menuarray.getJSONObject(i);
                        if (subjobject.has("menuoptions")) {
                            JSONArray menuoptionarray = menuarray.getJSONObject(i).getJSONArray(
                                    "menuoptions");
                            try {
                                // Starts true and is cleared by any matching entry. Every matching
                                // entry is updated, not just the first, because the loop does not
                                // break.
                                addoption = true;

                                if (menuoptionarray.length() > 0) {
                                    for (int j = 0; j < menuoptionarray.length(); j++) {
                                        JSONObject jo2 = menuoptionarray.getJSONObject(j);
                                        if (jo2.optString("optiondtmf").trim().equalsIgnoreCase(dtmf)) {

                                            if (jo2.optString("optiontype").trim().equalsIgnoreCase(optiontype)) {
                                                addoption = false;
                                                //remove all agents and set new
                                                jo2.put("callqueue", "0");
                                                if (jo2.has("agents")) {
                                                    jo2.remove("agents");
                                                }
                                                JSONArray ar = new JSONArray();

                                                String agentemail = "";
                                                // Throws JSONException when the reply has no agents
                                                // array or an agent lacks one of the six copied
                                                // fields, which sends control to the catch below.
                                                JSONArray agentarray = responceobject.getJSONArray("agents");
                                                if (agentarray.length() > 0) {

                                                    // activeagents is stored as a number when agents
                                                    // exist, but as the string "0" when the list is
                                                    // empty.
                                                    jo2.put("activeagents", agentarray.length());

                                                    for (int k = 0; k < agentarray.length(); k++) {

                                                        JSONObject jo3 = agentarray.getJSONObject(k);
                                                        // Builds a comma-separated list of agent emails,
                                                        // skipping an email whose text already occurs
                                                        // anywhere in the list: a@x, b@x, a@x give a@x,b@x.
                                                        if (agentemail.length() > 0) {
                                                            if (!agentemail.contains(jo3.getString("agentemail"))) {
                                                                agentemail = agentemail + "," + jo3.getString("agentemail");
                                                            }
                                                        } else {
                                                            agentemail = "" + jo3.getString("agentemail");
                                                        }

                                                        JSONObject joo = new JSONObject();
                                                        joo.put("agentname", "" + jo3.getString("agentname"));
                                                        joo.put("userfirstname", "" + jo3.getString("userfirstname"));
                                                        joo.put("userlastname", "" + jo3.getString("userlastname"));
                                                        joo.put("agenttype", "" + jo3.getString("agenttype"));
                                                        joo.put("agentemail", "" + jo3.getString("agentemail"));
                                                        joo.put("extension", "" + jo3.getString("extension"));
                                                        ar.put(joo);
                                                    }
                                                } else {
                                                    jo2.put("activeagents", "0");
                                                }
                                                // optionreceipients is filled only when absent, so
                                                // an existing entry keeps its earlier recipient
                                                // list.
                                                if (!jo2.has("optionreceipients")) {
                                                    jo2.put("optionreceipients", agentemail);
                                                }


                                                jo2.put("agents", ar);
                                            }


                                        }
                                    }

                                    // No entry matched both dtmf and type, so a new one is
                                    // appended, with its agent data built the same way.
                                    if (addoption) {
                                        JSONObject joo = new JSONObject();
                                        joo.put("menuoptionid", "");
                                        joo.put("optiondtmf", dtmf);
                                        joo.put("optiontype", optiontype);
                                        joo.put("optionprompt", "");
                                        joo.put("optionmenuname", optionname);
                                        joo.put("transcriptiontext", "");
                                        joo.put("callqueue", "0");

                                        JSONArray ar = new JSONArray();

                                        String agentemail = "";
                                        JSONArray agentarray = responceobject.getJSONArray("agents");
                                        if (agentarray.length() > 0) {

                                            joo.put("activeagents", agentarray.length());
                                            for (int k = 0; k < agentarray.length(); k++) {

                                                JSONObject jo3 = agentarray.getJSONObject(k);
                                                if (agentemail.length() > 0) {
                                                    if (!agentemail.contains(jo3.getString("agentemail"))) {
                                                        agentemail = agentemail + "," + jo3.getString("agentemail");
                                                    }
                                                } else {
                                                    agentemail = "" + jo3.getString("agentemail");
                                                }
                                                JSONObject joo2 = new JSONObject();
                                                joo2.put("agentname", "" + jo3.getString("agentname"));
                                                joo2.put("userfirstname", "" + jo3.getString("userfirstname"));
                                                joo2.put("userlastname", "" + jo3.getString("userlastname"));
                                                joo2.put("agenttype", "" + jo3.getString("agenttype"));

                                                joo2.put("agentemail", "" + jo3.getString("agentemail"));
                                                joo2.put("extension", "" + jo3.getString("extension"));
                                                ar.put(joo2);

                                            }
                                        } else {
                                            joo.put("activeagents", "0");
                                        }

                                        joo.put("agents", ar);
                                        if (!joo.has("optionreceipients")) {
                                            joo.put("optionreceipients", agentemail);
                                        }
                                        menuoptionarray.put(joo);
                                    }
                                } else {
                                    // An empty option list is replaced by a one-entry array rather
                                    // than appended to.
                                    JSONArray ar = new JSONArray();
                                    JSONObject joo = new JSONObject();
                                    joo.put("menuoptionid", "");
                                    joo.put("optiondtmf", dtmf);
                                    joo.put("optiontype", optiontype);
                                    joo.put("optionprompt", "");
                                    joo.put("optionmenuname", optionname);
                                    joo.put("transcriptiontext", "");
                                    joo.put("callqueue", "0");

                                    JSONArray ar2 = new JSONArray();
                                    String agentemail = "";
                                    JSONArray agentarray = responceobject.getJSONArray("agents");
                                    if (agentarray.length() > 0) {

                                        joo.put("activeagents", agentarray.length());
                                        for (int k = 0; k < agentarray.length(); k++) {

                                            JSONObject jo3 = agentarray.getJSONObject(k);
                                            if (agentemail.length() > 0) {
                                                if (!agentemail.contains(jo3.getString("agentemail"))) {
                                                    agentemail = agentemail + "," + jo3.getString("agentemail");
                                                }
                                            } else {
                                                agentemail = "" + jo3.getString("agentemail");
                                            }
                                            JSONObject joo2 = new JSONObject();
                                            joo2.put("agentname", "" + jo3.getString("agentname"));
                                            joo2.put("userfirstname", "" + jo3.getString("userfirstname"));
                                            joo2.put("userlastname", "" + jo3.getString("userlastname"));
                                            joo2.put("agenttype", "" + jo3.getString("agenttype"));
                                            joo2.put("agentemail", "" + jo3.getString("agentemail"));
                                            joo2.put("extension", "" + jo3.getString("extension"));
                                            ar2.put(joo2);
                                        }
                                    } else {
                                        joo.put("activeagents", "0");
                                    }

                                    joo.put("agents", ar2);
                                    if (!joo.has("optionreceipients")) {
                                        joo.put("optionreceipients", agentemail);
                                    }

                                    ar.put(joo);
                                    menuarray.getJSONObject(i).put("menuoptions", ar);
                                }
                            } catch (JSONException e) {
                                // on failure, replace the menu's options with a single new option
                                if (subjobject.has("menuoptions")) {
                                    subjobject.remove("menuoptions");
                                }
                                JSONArray ar = new JSONArray();
                                JSONObject joo = new JSONObject();
                                joo.put("menuoptionid", "");
                                joo.put("optiondtmf", dtmf);
                                joo.put("optiontype", optiontype);
                                joo.put("optionprompt", "");
                                joo.put("optionmenuname", optionname);
                                joo.put("transcriptiontext", "");
                                joo.put("callqueue", "0");

                                JSONArray ar2 = new JSONArray();
                                String agentemail = "";
                                // This lookup repeats the one that may have just failed. If it
                                // throws again, the exception leaves through the outer catch and
                                // the session keeps its previous document.
                                JSONArray agentarray = responceobject.getJSONArray("agents");
                                if (agentarray.length() > 0) {

                                    joo.put("activeagents", agentarray.length());
                                    for (int k = 0; k < agentarray.length(); k++) {

                                        JSONObject jo3 = agentarray.getJSONObject(k);
                                        if (agentemail.length() > 0) {
                                            if (!agentemail.contains(jo3.getString("agentemail"))) {
                                                agentemail = agentemail + "," + jo3.getString("agentemail");
                                            }
                                        } else {
                                            agentemail = "" + jo3.getString("agentemail");
                                        }
                                        JSONObject joo2 = new JSONObject();
                                        joo2.put("agentname", "" + jo3.getString("agentname"));
                                        joo2.put("userfirstname", "" + jo3.getString("userfirstname"));
                                        joo2.put("userlastname", "" + jo3.getString("userlastname"));
                                        joo2.put("agenttype", "" + jo3.getString("agenttype"));
                                        joo2.put("agentemail", "" + jo3.getString("agentemail"));
                                        joo2.put("extension", "" + jo3.getString("extension"));
                                        ar2.put(joo2);
                                    }
                                } else {
                                    joo.put("activeagents", "0");
                                }

                                joo.put("agents", ar2);
                                if (!joo.has("optionreceipients")) {
                                    joo.put("optionreceipients", agentemail);
                                }
                                ar.put(joo);
                                subjobject.put("menuoptions", ar);
                                e.printStackTrace();
                            }
                        } else {
                            // The menu had no menuoptions key, so one is created holding just the
                            // new entry.
                            JSONArray ar = new JSONArray();
                            JSONObject joo = new JSONObject();
                            joo.put("menuoptionid", "");
                            joo.put("optiondtmf", dtmf);
                            joo.put("optiontype", optiontype);
                            joo.put("optionprompt", "");
                            joo.put("optionmenuname", optionname);
                            joo.put("transcriptiontext", "");
                            joo.put("callqueue", "0");

                            JSONArray ar2 = new JSONArray();
                            String agentemail = "";
                            JSONArray agentarray = responceobject.getJSONArray("agents");
                            if (agentarray.length() > 0) {
                                joo.put("activeagents", agentarray.length());
                                for (int k = 0; k < agentarray.length(); k++) {

                                    JSONObject jo3 = agentarray.getJSONObject(k);
                                    if (agentemail.length() > 0) {
                                        if (!agentemail.contains(jo3.getString("agentemail"))) {
                                            agentemail = agentemail + "," + jo3.getString("agentemail");
                                        }
                                    } else {
                                        agentemail = "" + jo3.getString("agentemail");
                                    }
                                    JSONObject joo2 = new JSONObject();
                                    joo2.put("agentname", "" + jo3.getString("agentname"));
                                    joo2.put("userfirstname", "" + jo3.getString("userfirstname"));
                                    joo2.put("userlastname", "" + jo3.getString("userlastname"));
                                    joo2.put("agenttype", "" + jo3.getString("agenttype"));
                                    joo2.put("agentemail", "" + jo3.getString("agentemail"));
                                    joo2.put("extension", "" + jo3.getString("extension"));
                                    ar2.put(joo2);
                                }
                            } else {
                                joo.put("activeagents", "0");
                            }
                            joo.put("agents", ar2);
                            if (!joo.has("optionreceipients")) {
                                joo.put("optionreceipients", agentemail);
                            }

                            ar.put(joo);
                            subjobject.put("menuoptions", ar);
                        }
                        break;
                    }
                }
            }

            // Written even when no menu matched, as in the other helpers; the return value is
            // always empty.
            session.setgreetingtype("virtualreceptionistdata",
                    mainobject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reports whether agentname appears among the agents of the menu's entry with the given dtmf
     * and type, comparing names case-insensitively. On a hit it appends the lowercased name and a
     * $ to both selectedAgents and selectedAgents2. A menu without menuoptions throws inside the
     * try and yields false.
     */
    public boolean agetnexistsforoption(String jsonstring, String menuname, String dtmf, String optiontype, String agentname) {
        JSONObject mainobject, subjobject;
        boolean defaultvalue = false;
        try {
            mainobject = new JSONObject(jsonstring);

            JSONArray menuarray = mainobject.getJSONArray("menus");

            if (menuarray.length() > 0) {

                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject jo = menuarray.getJSONObject(i);
                    if (jo.getString("menuname").trim()
                            .equalsIgnoreCase(menuname)) {
                        subjobject = menuarray.getJSONObject(i);
                        JSONArray menuoptionarray = subjobject.getJSONArray(
                                "menuoptions");
                        if (menuoptionarray.length() > 0) {
                            for (int j = 0; j < menuoptionarray.length(); j++) {
                                JSONObject jo2 = menuoptionarray.getJSONObject(j);
                                if (jo2.getString("optiondtmf").trim().equalsIgnoreCase(dtmf)) {
                                    if (jo2.getString("optiontype").trim().equalsIgnoreCase(optiontype)) {
                                        if (jo2.has("agents")) {
                                            JSONArray ar = jo2.getJSONArray("agents");
                                            if (ar.length() > 0) {
                                                defaultvalue = true;
                                                // The value is set true here, but each non-matching
                                                // agent resets it, so only a break on a match keeps
                                                // true. With agents [Ann, Bob], a search for bob
                                                // returns true and a search for cy returns false.
                                                for (int k = 0; k < ar.length(); k++) {
                                                    JSONObject jo3 = ar.getJSONObject(k);
                                                    if (jo3.getString("agentname").equalsIgnoreCase(agentname)) {
                                                        defaultvalue = true;
                                                        selectedAgents = selectedAgents + agentname.toLowerCase() + "$";
                                                        selectedAgents2 = selectedAgents2 + agentname.toLowerCase() + "$";
                                                        break;
                                                    } else {
                                                        defaultvalue = false;
                                                    }
                                                }
                                            } else {
                                                defaultvalue = false;
                                            }
                                        } else {
                                            defaultvalue = false;
                                        }
                                        // The first entry matching dtmf and type ends the search,
                                        // whether or not the agent was found in it.
                                        break;
                                    } else {
                                        defaultvalue = false;
                                    }
                                } else {
                                    defaultvalue = false;
                                }
                            }
                        } else {
                            defaultvalue = false;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultvalue;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // Runtime.gc only asks the VM to collect garbage; the VM may ignore the request, and
            // nothing here depends on its outcome.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
