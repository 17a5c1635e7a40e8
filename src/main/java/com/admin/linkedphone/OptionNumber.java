/*
 * Shows a keypad of the digits 0 to 9 plus a No Input key, from which the user picks the key a
 * call-menu option will answer to. On creation it sizes the digit keys and asks getdtmfs for the
 * keys the selected menu already uses, read from JSON held in SessionManager. It then greys out
 * and disables those keys. Tapping a free key writes it to the session under tempoptiondtmf and
 * opens OptionType, and the info icon opens a dialog explaining No Input. Back navigation picks
 * its target from session flags, so the session is the shared state linking this screen to its
 * neighbours.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionNumber extends Activity {

    /**
     * Keypad keys, the back button and the info icon; all are bound in onCreate after
     * setContentView, so they are null until then and no listener or helper may touch them
     * earlier.
     */
    ImageView backbuttonview, one, two, three, four, five, six, seven, eight, nine, zero, noinput, infoicoview;
    RelativeLayout headerrl;
    /**
     * Every flag, menu name and JSON blob this screen reads or writes goes through string keys on
     * this session; it is created in onCreate before getdtmfs or any listener can run.
     */
    SessionManager session;
    /**
     * Full display size in pixels, captured once in onCreate and read later by customdialog to
     * stretch the dialog window over the whole screen.
     */
    int screenwidth, screenheight;

    /**
     * Never calls super, so default back handling does not close this activity; instead a new
     * activity is started by session flags. Inside the options wizard it goes to ConfigureCallMenu
     * when configurecallmenu is "true" and to OptionsWizard otherwise; outside the wizard it goes
     * to MainScreen. Flag checks ignore case, so "TRUE" also counts.
     */
    @Override
    public void onBackPressed() {
        if (session.GetGreetingType("optionswizard").equalsIgnoreCase("true")) {

            if (session.GetGreetingType("configurecallmenu").equalsIgnoreCase("true")) {
                startActivity(new Intent(this, ConfigureCallMenu.class));
            } else {
                startActivity(new Intent(this, OptionsWizard.class));
            }
        } else {

            // Only the path outside the wizard resets inboundcallpause to "false", and it does so
            // before leaving for the main screen.
            session.setgreetingtype("inboundcallpause","false");

            startActivity(new Intent(this, MainScreen.class));
        }
        // Runs after whichever startActivity was chosen, so every branch gets the same
        // slide-in-from-left transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_number);
        // Taken from the application context's display metrics; customdialog depends on these
        // fields, so it relies on onCreate having run first.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        // Must exist before getdtmfs is called below, because that method reads only from the
        // session and any listener here writes to it.
        session = new SessionManager(getApplicationContext());

        backbuttonview = (ImageView) findViewById(R.id.backbuttonview);
        one = (ImageView) findViewById(R.id.one);
        two = (ImageView) findViewById(R.id.two);
        three = (ImageView) findViewById(R.id.three);
        four = (ImageView) findViewById(R.id.four);
        five = (ImageView) findViewById(R.id.five);
        six = (ImageView) findViewById(R.id.six);
        seven = (ImageView) findViewById(R.id.seven);
        eight = (ImageView) findViewById(R.id.eight);
        nine = (ImageView) findViewById(R.id.nine);
        zero = (ImageView) findViewById(R.id.zero);
        noinput = (ImageView) findViewById(R.id.noinput);
        headerrl = (RelativeLayout) findViewById(R.id.header);
        infoicoview = (ImageView) findViewById(R.id.infoicoview);


        backbuttonview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        infoicoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customdialog();
            }
        });

        // Each digit key is forced to 70 dp square by converting dp to pixels with rounding. At
        // density 2.0 this is 70*2.0+0.5 = 140.5, cast to 140 px; at density 2.625 it is 184.25,
        // so 184 px. The params are edited in onCreate before the first layout pass, so the first
        // measure already uses them. The No Input key is not resized and keeps its layout size.
        ViewGroup.LayoutParams imageParams2 = one.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams2.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams2.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams3 = two.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams3.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams3.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams4 = three.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams4.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams4.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams5 = four.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams5.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams5.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams6 = five.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams6.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams6.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams7 = six.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams7.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams7.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams8 = seven.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams8.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams8.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams9 = eight.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams9.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams9.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        ViewGroup.LayoutParams imageParams10 = nine.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams10.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams10.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);

        // Zero is the tenth and last digit key resized, with the same 70 dp formula as the nine
        // above.
        ViewGroup.LayoutParams imageParams11 = zero.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        imageParams11.height = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);
        imageParams11.width = (int) ((70 * getResources().getDisplayMetrics().density) + 0.5f);


        // A "$"-joined list of keys the current menu already uses, such as "1$3$N". It is empty
        // when nothing is taken or the menu data could not be read, and then every key below stays
        // enabled.
        String dtmf = getdtmfs();

        /*Disables the Items based on Dtmfs

        Start*/

        if (dtmf.toUpperCase().contains("N")) {
            // The test above uppercases the list, so a stored "n" also marks No Input as taken. A
            // taken key gets its dark drawable and is disabled. The theme-aware getDrawable
            // overload exists only from Lollipop on, so older devices use the single-argument
            // form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                noinput.setBackground(getResources().getDrawable(R.drawable.nooptiondark, getTheme()));
            } else {
                noinput.setBackground(getResources().getDrawable(R.drawable.nooptiondark));
            }
            noinput.setEnabled(false);
        }

        // Matching is by substring over the whole list, so any option value containing the digit
        // disables this key. A list "1$3" disables one and three and leaves every other key
        // enabled.
        if (dtmf.contains("1")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                one.setBackground(getResources().getDrawable(R.drawable.numberonedark, getTheme()));
            } else {
                one.setBackground(getResources().getDrawable(R.drawable.numberonedark));
            }
            // Android delivers touch-listener and click callbacks only to enabled views, so the
            // listeners set below never repaint or fire for a key disabled here.
            one.setEnabled(false);
        }

        if (dtmf.contains("2")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                two.setBackground(getResources().getDrawable(R.drawable.numbertwodark, getTheme()));
            } else {
                two.setBackground(getResources().getDrawable(R.drawable.numbertwodark));
            }
            two.setEnabled(false);
        }

        if (dtmf.contains("3")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                three.setBackground(getResources().getDrawable(R.drawable.numberthreedark, getTheme()));
            } else {
                three.setBackground(getResources().getDrawable(R.drawable.numberthreedark));
            }
            three.setEnabled(false);
        }

        if (dtmf.contains("4")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                four.setBackground(getResources().getDrawable(R.drawable.numberfourdark, getTheme()));
            } else {
                four.setBackground(getResources().getDrawable(R.drawable.numberfourdark));
            }
            four.setEnabled(false);
        }

        if (dtmf.contains("5")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                five.setBackground(getResources().getDrawable(R.drawable.numberfivedark, getTheme()));
            } else {
                five.setBackground(getResources().getDrawable(R.drawable.numberfivedark));
            }
            five.setEnabled(false);
        }

        if (dtmf.contains("6")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                six.setBackground(getResources().getDrawable(R.drawable.numbersixdark, getTheme()));
            } else {
                six.setBackground(getResources().getDrawable(R.drawable.numbersixdark));
            }
            six.setEnabled(false);
        }

        if (dtmf.contains("7")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                seven.setBackground(getResources().getDrawable(R.drawable.numbersevendark, getTheme()));
            } else {
                seven.setBackground(getResources().getDrawable(R.drawable.numbersevendark));
            }
            seven.setEnabled(false);
        }

        if (dtmf.contains("8")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                eight.setBackground(getResources().getDrawable(R.drawable.numbereightdark, getTheme()));
            } else {
                eight.setBackground(getResources().getDrawable(R.drawable.numbereightdark));
            }
            eight.setEnabled(false);
        }

        if (dtmf.contains("9")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                nine.setBackground(getResources().getDrawable(R.drawable.numberninedark, getTheme()));
            } else {
                nine.setBackground(getResources().getDrawable(R.drawable.numberninedark));
            }
            nine.setEnabled(false);
        }

        if (dtmf.contains("0")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                zero.setBackground(getResources().getDrawable(R.drawable.numberzerodark, getTheme()));
            } else {
                zero.setBackground(getResources().getDrawable(R.drawable.numberzerodark));
            }
            zero.setEnabled(false);
        }

        /*End*/

        //Set OnTouch and OnClick Listeners

        one.setOnTouchListener(new View.OnTouchListener() {
            // Shows the dark drawable while the finger is down and restores the normal one on
            // release, as pressed feedback. Returning false leaves the event unconsumed, so the
            // view's own click handling still runs and the click listener below fires; returning
            // true would stop clicks on this key.
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    one.setBackground(getResources().getDrawable(R.drawable.numberonedark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    one.setBackground(getResources().getDrawable(R.drawable.numberone));
                }

                return false;
            }
        });

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the chosen key before starting OptionType, so the value is already in the
                // session when the next activity begins. The string form matches the tokens
                // getdtmfs returns.
                session.setgreetingtype("tempoptiondtmf", "1");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        // Same press feedback as key one, using the two drawables for key two.
        two.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    two.setBackground(getResources().getDrawable(R.drawable.numbertwodark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    two.setBackground(getResources().getDrawable(R.drawable.numbertwo));
                }

                return false;
            }
        });

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each digit key stores its own digit as a string under the same session key, so a
                // later tap overwrites an earlier one.
                session.setgreetingtype("tempoptiondtmf", "2");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        three.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    three.setBackground(getResources().getDrawable(R.drawable.numberthreedark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    three.setBackground(getResources().getDrawable(R.drawable.numberthree));
                }

                return false;
            }
        });

        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setgreetingtype("tempoptiondtmf", "3");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        four.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    four.setBackground(getResources().getDrawable(R.drawable.numberfourdark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    four.setBackground(getResources().getDrawable(R.drawable.numberfour));
                }

                return false;
            }
        });

        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four follows the same write-then-launch order as the keys above.
                session.setgreetingtype("tempoptiondtmf", "4");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        five.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    five.setBackground(getResources().getDrawable(R.drawable.numberfivedark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    five.setBackground(getResources().getDrawable(R.drawable.numberfive));
                }

                return false;
            }
        });

        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setgreetingtype("tempoptiondtmf", "5");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        six.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    six.setBackground(getResources().getDrawable(R.drawable.numbersixdark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    six.setBackground(getResources().getDrawable(R.drawable.numbersix));
                }

                return false;
            }
        });

        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Six stores "6"; every key opens the same OptionType screen, and only the stored
                // value tells them apart.
                session.setgreetingtype("tempoptiondtmf", "6");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        seven.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seven.setBackground(getResources().getDrawable(R.drawable.numbersevendark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    seven.setBackground(getResources().getDrawable(R.drawable.numberseven));
                }

                return false;
            }
        });

        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setgreetingtype("tempoptiondtmf", "7");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        eight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    eight.setBackground(getResources().getDrawable(R.drawable.numbereightdark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    eight.setBackground(getResources().getDrawable(R.drawable.numbereight));
                }

                return false;
            }
        });

        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Eight follows the same write-then-launch order; no extra data is put on the
                // Intent.
                session.setgreetingtype("tempoptiondtmf", "8");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        nine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nine.setBackground(getResources().getDrawable(R.drawable.numberninedark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    nine.setBackground(getResources().getDrawable(R.drawable.numbernine));
                }

                return false;
            }
        });

        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setgreetingtype("tempoptiondtmf", "9");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        zero.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zero.setBackground(getResources().getDrawable(R.drawable.numberzerodark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    zero.setBackground(getResources().getDrawable(R.drawable.numberzero));
                }

                return false;
            }
        });

        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero stores "0", which is the same character that onCreate searched for when
                // deciding whether to disable this key.
                session.setgreetingtype("tempoptiondtmf", "0");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });

        // No Input gets the same press feedback with its own pair of drawables. Like the digits,
        // this listener is never called when onCreate has disabled the key.
        noinput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    noinput.setBackground(getResources().getDrawable(R.drawable.nooptiondark));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    noinput.setBackground(getResources().getDrawable(R.drawable.nooption));
                }

                return false;
            }
        });

        noinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No Input is stored as the letter "N", the same token getdtmfs lists and onCreate
                // tests for when disabling this key.
                session.setgreetingtype("tempoptiondtmf", "N");
                Intent i = new Intent(OptionNumber.this, OptionType.class);
                startActivity(i);
            }
        });


    }

    /**
     * Builds the list of keys used by the selected menu from the virtualreceptionistdata JSON held
     * in the session. It finds the first menu whose trimmed menuname equals the target name,
     * ignoring case. It then appends each option's optiondtmf in array order, with "$" between
     * entries. Any parse or lookup failure is caught here, so the caller gets back only the keys
     * collected before the failure.
     */
    public String getdtmfs() {
        String dtmfs = "";
        String selectedmenu = session.GetGreetingType("selectedmenuname");
        try {
            JSONObject mainobject = new JSONObject(session.GetGreetingType("virtualreceptionistdata"));
            JSONArray menuarray = mainobject.getJSONArray("menus");
            // The open or closed state is stored under the raw menu name plus "openorclose". When
            // it reads "close", the closed variant of the menu is targeted instead, so a menu
            // "Main" is looked up as "Mainclosed".
            String openorclosed=session.GetGreetingType(session.GetGreetingType("selectedmenuname") + "openorclose");
            if(openorclosed.equalsIgnoreCase("close")) {
                selectedmenu = selectedmenu + "closed";
            }
            // An empty menus array skips the search and the method returns the empty string.
            if (menuarray.length() > 0) {
                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject menuobject = menuarray.getJSONObject(i);
                    String menuname = menuobject.getString("menuname").trim();
                    // Only the stored names are trimmed; the target name is compared as read, so
                    // surrounding spaces in it prevent any match.
                    if (menuname.equalsIgnoreCase(selectedmenu)) {
                        // A matching menu without menuoptions yields an empty list. The break
                        // below still ends the search, so a later menu with the same name is never
                        // consulted.
                        if (menuobject.has("menuoptions")) {
                        JSONArray optionarray = menuobject.getJSONArray("menuoptions");
                        if (optionarray.length() > 0) {
                            for (int j = 0; j < optionarray.length(); j++) {
                                JSONObject optionobject = optionarray.getJSONObject(j);

                                // getString throws when an option has no optiondtmf. The catch
                                // then returns only the keys gathered from earlier options; with a
                                // missing value on the third option, for example, the result is
                                // "1$3".
                                String optiondtmf = optionobject.getString("optiondtmf");

                                // The separator goes only between entries: options "1", "3", "N"
                                // build "1", then "1$3", then "1$3$N".
                                if (dtmfs.length() > 0) {


                                    dtmfs = dtmfs + "$" + optiondtmf;
                                } else {
                                    dtmfs = dtmfs + optiondtmf;
                                }

                            }
                        }
                        }
                        break;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dtmfs;
    }

    /**
     * Shows a full-screen dialog explaining the No Input key. It sizes the window from screenwidth
     * and screenheight, so it needs onCreate to have run first; this holds for its one caller
     * here, the info icon listener.
     */
    public void customdialog() {
        final Dialog dialog = new Dialog(OptionNumber.this, R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);
        // The layout is set after setContentView so the window fills the display size captured in
        // onCreate rather than wrapping its content.
        dialog.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);

        // Both paths set the same explanatory text; the catch only adds a stack trace to the log.
        try {
            String inspect = "Use ‘No Input’ to automatically perform an action when a caller does not select an option from your call menu. For example, ‘No Input’ can be used to automatically send the caller to voicemail or to route the caller to your receptionist or assistant.";
            popuptext.setText(inspect);

        } catch (Exception e) {
            popuptext.setText("Use ‘No Input’ to automatically perform an action when a caller does not select an option from your call menu. For example, ‘No Input’ can be used to automatically send the caller to voicemail or to route the caller to your receptionist or assistant.");
            e.printStackTrace();
        }
        dialog.show();
        // The listener is attached after show(); tapping popoklayout cancels the dialog and
        // returns to the keypad with no change to the session.
        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }
}
