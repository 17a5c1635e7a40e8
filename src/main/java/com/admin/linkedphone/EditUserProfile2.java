/*
 * Shows the edit screen for one team member's profile and pre-fills it from either the session or
 * the local agent database. It then saves the edited details or deletes the member through the
 * remote admin service. onCreate chooses the data source by comparing the session's team agent id
 * with the signed-in agent id, and it wires the field, save and delete listeners. Saving runs
 * attemptNewuser, which validates the fields and then calls editAgentDetials. Deleting goes
 * through a confirmation dialog and then deleteUser. Both network methods open the buffering
 * dialog held in the shared dialog3 field, make the call on a background thread, and return to the
 * UI thread to update the local tables, navigate, or show a customdialog message.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditUserProfile2 extends Activity {
    /**
     * Set in onCreate from the session or the stored contact JSON. deleteUser sends this value as
     * the agent to remove, while a save sends a name rebuilt from the edited name fields instead.
     */
    String agentname;
    RelativeLayout backbuttonlayout, savelayout, deletelayout;
    TextView pagetitle;
    RelativeLayout deleteuserlt, savelt;
    int screenwidth, screenheight;
    private NewUser.UserLoginTask mAuthTask = null;
    AppDatabaseHelper helper;
    SessionManager session;
    /**
     * Holds the most recently opened buffering dialog. The network result handlers close it
     * through this field, so customdialog and the delete confirmation use locals of the same name
     * and do not replace it.
     */
    Dialog dialog3;
    String serviceresult;
    LinearLayout footer;
    /**
     * Written on the delete thread with the raw service reply and read back on the UI thread. The
     * save path keeps its reply in its own local.
     */
    String result = "";
    EditText firstnameview, lastnameview, phonenumberview, emailview, extentionview;
    /**
     * True when the stored number is not plain digits. In that case onCreate disables the phone
     * field, and attemptNewuser skips both phone checks.
     */
    boolean sipflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        // The session and the database helper must exist before the pre-fill block below reads
        // from them.
        session = new SessionManager(getApplicationContext());
        helper = new AppDatabaseHelper(this);
        pagetitle = (TextView) findViewById(R.id.pagetitle);
        deleteuserlt=(RelativeLayout)findViewById(R.id.deleteuserlt);
        savelt=(RelativeLayout)findViewById(R.id.savelt);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        backbuttonlayout = (RelativeLayout) findViewById(R.id.backbuttonlayout);
        savelayout = (RelativeLayout) findViewById(R.id.savelayout);
        deletelayout = (RelativeLayout) findViewById(R.id.deletelayout);
        int ht,wth;
        if (screenheight > 2560) {
            ht=38;
            wth=165;
        } else {
            ht=35;
            wth=145;
        }

        savelayout.getLayoutParams().height = (int) (ht * getResources().getDisplayMetrics().density + 0.5f);
        savelayout.getLayoutParams().width = (int) (wth * getResources().getDisplayMetrics().density + 0.5f);

        deletelayout.getLayoutParams().height = (int) (ht * getResources().getDisplayMetrics().density + 0.5f);
        deletelayout.getLayoutParams().width = (int) (wth * getResources().getDisplayMetrics().density + 0.5f);

        // Both buttons become a fixed fraction of the screen. For example, on a 1080 by 1920
        // screen each is 96 px high (1920 / 20) and 459 px wide (1080 / 2.35 = 459.57, truncated).
        savelayout.getLayoutParams().height = screenheight / 20;
        savelayout.getLayoutParams().width = (int) (screenwidth / 2.35);

        deletelayout.getLayoutParams().height = screenheight / 20;
        deletelayout.getLayoutParams().width = (int) (screenwidth / 2.35);

        firstnameview = (EditText) findViewById(R.id.firstnameview);
        lastnameview = (EditText) findViewById(R.id.lastnameview);
        phonenumberview = (EditText) findViewById(R.id.phonenumberview);
        emailview = (EditText) findViewById(R.id.emailview);
        extentionview = (EditText) findViewById(R.id.extentionview);


        // Each text field gets one twenty-fourth of the screen height, which is 80 px on a 1920 px
        // screen.
        firstnameview.getLayoutParams().height = screenheight / 24;
        lastnameview.getLayoutParams().height = screenheight / 24;
        phonenumberview.getLayoutParams().height = screenheight / 24;
        emailview.getLayoutParams().height = screenheight / 24;
        extentionview.getLayoutParams().height = screenheight / 24;

        try {
            // Equal ids mean the signed-in agent is editing their own profile, which is filled
            // from session values. Any other id loads that member's saved contact JSON from the
            // local database.
            if (session.GetGreetingType("teamagentid").equalsIgnoreCase(session.GetGreetingType("agentid"))) {
                agentname = session.GetGreetingType("agentname");
                firstnameview.setText(session.GetGreetingType("agentname"));
                lastnameview.setText("");
                emailview.setText(session.GetGreetingType("agentemail"));
                // The extension is shown with a leading asterisk. For example, a stored extension
                // of 12 appears as *12.
                extentionview.setText("*" + session.GetGreetingType("agentsextention"));
                phonenumberview.setText(numberformat2((String) session.getUserDetails()
                        .get("phone")));
            } else {

                // getString throws when a key is missing. The catch below then stops the pre-fill,
                // so later fields keep their layout defaults.
                JSONObject profilejsonobject = new JSONObject(helper.getagentcontactdetails(session.GetGreetingType("teamagentid")));
                agentname=profilejsonobject.getString("firstname");
                firstnameview.setText(caseFirst(profilejsonobject.getString("userfirstname")));
                lastnameview.setText(caseFirst(profilejsonobject.getString("userlastname")));
                emailview.setText(helper.getagentemail(session.GetGreetingType("teamagentid")));
                extentionview.setText("*" + profilejsonobject.getString("extention"));
                // A stored number that is not a run of at least three digits counts as sip. It
                // goes into the hint rather than the text, and the field is locked so it cannot be
                // edited.
                if (verifymobiletype(helper.getagentphonenumberonly(session.GetGreetingType("teamagentid"))).equalsIgnoreCase("sip")) {
                    sipflag=true;
                    // Because only the hint is set, the field's text stays empty. attemptNewuser
                    // lets this through only because sipflag is true, and the new number it sends
                    // is built from that empty text.
                    phonenumberview.setHint(numberformat2(helper.getagentphonenumberonly(session.GetGreetingType("teamagentid"))));
                    phonenumberview.setEnabled(false);
                } else {
                    phonenumberview.setText(numberformat2(helper.getagentphonenumberonly(session.GetGreetingType("teamagentid"))));
                    phonenumberview.setEnabled(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        backbuttonlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returning false lets the touch continue to normal handling, so focus and cursor
        // placement still work. The red border is never reset by this code, so it stays after
        // focus moves on.
        firstnameview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                return false;
            }

        });

        lastnameview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                return false;
            }

        });
        phonenumberview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                phonenumberview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                return false;
            }
        });
        emailview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                return false;
            }
        });
        // These overrides do not call the superclass, so the platform's own number formatting does
        // not run. The formatting seen comes only from afterTextChanged below.
        phonenumberview.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

            private boolean backspacingFlag = false;
            private boolean editedFlag = false;
            private int cursorComplement;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                try {
                    // Stores the cursor's distance from the end of the text so it can be restored
                    // after reformatting. For example, with 10 characters and the cursor at 7, the
                    // complement is 3.
                    cursorComplement = s.length() - phonenumberview.getSelectionStart();
                    // we determine whether the user is trying to delete or not.
                    if (count > after) {
                        backspacingFlag = true;
                    } else {
                        backspacingFlag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String string = s.toString();
                    String phone = string.replaceAll("[^\\d]", "");

                    // Calling setText below triggers this method again. editedFlag makes that
                    // nested call only clear the flag, which stops the watcher from reformatting
                    // forever.
                    if (!editedFlag) {

                        // With six or more digits, the input 5551234 becomes (555) 123-4. Exactly
                        // six digits gives (555) 123- with a trailing dash.
                        if (phone.length() >= 6 && !backspacingFlag) {
                            editedFlag = true;
                            String ans = "(" + phone.substring(0, 3) + ") " +
                                    phone.substring(3, 6) + "-" +
                                    phone.substring(6);
                            phonenumberview.setText(ans);
                            phonenumberview.setSelection(phonenumberview.getText().length() - cursorComplement);
                        } else if (phone.length() >= 3 && !backspacingFlag) {
                            editedFlag = true;
                            String ans = "(" + phone.substring(0, 3) + ") " +
                                    phone.substring(3);
                            phonenumberview.setText(ans);
                            phonenumberview.setSelection(phonenumberview.getText().length() - cursorComplement);
                        }
                    } else {
                        // This branch runs for the change caused by the reformat itself, and it
                        // re-arms formatting for the next keystroke.
                        editedFlag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });

        // The darker background shows only while the finger is down; any other action restores the
        // normal one. Returning false lets the click listener below still fire.
        savelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered3));
                } else {
                    savelayout.setBackground(getResources().getDrawable(R.drawable.bordercodered));
                }
                return false;
            }
        });
        savelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptNewuser();
            }
        });

        deletelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deletelayout.setBackground(getResources().getDrawable(R.drawable.bordercodeblack_oval));
                } else {
                    deletelayout.setBackground(getResources().getDrawable(R.drawable.bordercode_hash_oval));
                }
                return false;
            }
        });
        // Builds a full-screen confirmation each time Delete is tapped. Its local dialog3 hides
        // the field of the same name.
        deletelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context mContext = EditUserProfile2.this;
                Dialog dialog3 = new Dialog(mContext, R.style.ransparent);
                dialog3.setContentView(R.layout.customwhiteralert2);
                dialog3.getWindow().setLayout(screenwidth, screenheight);

                RelativeLayout popOkLayout, popcancellayout;
                LinearLayout buttonsview = (LinearLayout) findViewById(R.id.buttonsview);
                popOkLayout = (RelativeLayout) dialog3.findViewById(R.id.popoklayout);
                popcancellayout = (RelativeLayout) dialog3.findViewById(R.id.popcancellayout);
                TextView popuptext = (TextView) dialog3.findViewById(R.id.popuptext);
                TextView okview = (TextView) dialog3.findViewById(R.id.okview);
                TextView cancelview = (TextView) dialog3.findViewById(R.id.cancelview);
                // The labels are swapped relative to the view ids. The layout with id popoklayout
                // cancels, and popcancellayout carries out the delete.
                okview.setText("Cancel");
                cancelview.setText("Delete");
                popuptext.setTypeface(null, Typeface.BOLD);
                popuptext.setText("Delete this user? Business calls will no longer be routed to this user.");
                dialog3.show();
                popOkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog3.cancel();
                    }
                });
                popcancellayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // deleteUser opens the buffering dialog and stores it in the field, so the
                        // cancel that follows closes only this confirmation dialog.
                        deleteUser();

                        dialog3.cancel();
                    }
                });
            }
        });
    }

    /**
     * Formats only text made of at least three digits. For example, 15551234567 (11 digits) drops
     * its first digit to give (555) 123-4567, and 5551234567 gives (555)-123-4567. A 12-digit
     * value such as 445512345678 gives +44 5512345678. Each formatted result is 14 characters
     * long, so no later length check matches it again. Any other input, such as 555-1234, is
     * returned as is.
     */
    public String numberformat2(String phonenumber) {
        if (phonenumber.matches("^[0-9]*$") && phonenumber.length() > 2) {
            if (phonenumber.length() == 11)
                phonenumber = "(" + phonenumber.substring(1, 4) + ") " + phonenumber.substring(4, 7) + "-" + phonenumber.substring(7);
            if (phonenumber.length() == 10)
                phonenumber = "(" + phonenumber.substring(0, 3) + ")-" + phonenumber.substring(3, 6) + "-" + phonenumber.substring(6);
            if (phonenumber.length() == 12)
                phonenumber = "+" + phonenumber.substring(0, 2) + " " + phonenumber.substring(2);
        }
        return phonenumber;
    }
    /**
     * Returns mobile for a string of three or more digits, and sip for anything else. For example,
     * 15551234567 gives mobile, while 12 or a text address gives sip.
     */
    public String verifymobiletype(String mobile) {
        String mobiletype = "";
        if (mobile.matches("^[0-9]*$") && mobile.length() > 2) {
            mobiletype = "mobile";
        } else {
            mobiletype = "sip";
        }
        return mobiletype;
    }
    /**
     * Sends the edited profile to the service. On success, it replaces this member's local rows
     * with the copy the service returns and then leaves the screen. The phonenumber argument is
     * the stored number before the edit, and phnenumbernew is the digits taken from the field.
     */
    public void editAgentDetials(final String agentname, final String mfirstname, final String mlastname, final String mEmail, final String phonenumber,final String phnenumbernew) {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(EditUserProfile2.this.CONNECTIVITY_SERVICE);
        // When there is no connection, only the toast appears, and no dialog or thread is started.
        if (Utility.isOnline(cm)) {
            buffering();
            new Thread(new Runnable() {
                public void run() {

                    ServiceHandler sh = new ServiceHandler();
                    // Every value passes through encodeParam so that spaces, @ and & in names or
                    // email addresses do not break the query. needdata and portmybusinessnumber
                    // are fixed at false.
                    String URL = "https://admin.voicedesk.example/Mobile_Android_Version9/UpdateAdminAgent?servicepwd=" + encodeParam(session.GetGreetingType("profilekey")) + "&email=" + encodeParam(mEmail) + "&pushkey=" + "" + "&name=" + encodeParam(agentname) + "&userfirstname=" + encodeParam(mfirstname) + "&userlastname=" + encodeParam(mlastname) + "&companyname=" + encodeParam(session.getcompanyname()) + "&adminagentphonenumber=" + encodeParam(phonenumber) + "&needdata=false&devicetype=android&portmybusinessnumber=false&adminagentphonenumbernew=" + encodeParam(phnenumbernew);
                    final String result = sh.makeServiceCall(URL);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // This closes the buffering dialog opened in buffering() whatever the
                            // reply, so the screen and any error dialog stay usable.
                            dialog3.cancel();
                            try {
                                // A reply of two characters or fewer is ignored. The buffering
                                // dialog is already closed at this point, so the screen simply
                                // stays as it is.
                                if (result.length() > 2) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(result);
                                        if (jsonResponse.getString("success").equalsIgnoreCase("true")) {

                                            helper.getagents();

                                            // The member's local rows are deleted before the
                                            // reply's arrays are read. If a later getString or
                                            // getJSONArray throws, only the rows inserted before
                                            // that point exist.
                                            helper.deleteagenttable(session.GetGreetingType("teamagentid"));
                                            helper.getagents();
                                            JSONArray agentjsonarray = jsonResponse.getJSONArray("agentinfo");
                                            // Only the first agentinfo entry is stored. It
                                            // supplies the agentID used for every email, address,
                                            // phone and option row below.
                                            JSONObject objarray = agentjsonarray.getJSONObject(0);

                                            // The contact type is fixed to team, and the parameter
                                            // between notes and status is always blank.
                                            helper.setagents(objarray.getString("agentID"), objarray.getString("firstName"),
                                                    objarray.getString("lastName"), objarray.getString("profilestatus"), objarray.getString("designation"),
                                                    objarray.getString("snippets"), objarray.getString("dateofbirth"),
                                                    objarray.getString("photo"), objarray.getString("notes"), "",
                                                    objarray.getString("status"), objarray.getString("outboundcallid"), objarray.getString("outboundcallerid"),
                                                    objarray.getString("extention"), "team", objarray.getString("userfirstname"),objarray.getString("userlastname"));


                                            JSONArray emailjsonarray = objarray.getJSONArray("email");
                                            if (emailjsonarray != null && emailjsonarray.length() > 0) {
                                                for (int ll = 0; ll < emailjsonarray.length(); ll++) {
                                                    JSONObject emailobjarray = emailjsonarray.getJSONObject(ll);
                                                    helper.setagentemail(objarray.getString("agentID"),
                                                            emailobjarray.getString("email"), "Mobile", objarray.getString("agentID"));
                                                }
                                            }



                                            JSONArray addressjsonarray = objarray.getJSONArray("address");
                                            if (addressjsonarray != null && addressjsonarray.length() > 0) {
                                                for (int ll = 0; ll < addressjsonarray.length(); ll++) {
                                                    JSONObject addressobjarray = addressjsonarray.getJSONObject(ll);
                                                    helper.setagentaddress(objarray.getString("agentID"),
                                                            addressobjarray.getString("appartementno"), addressobjarray.getString("street"),
                                                            addressobjarray.getString("pincode"), addressobjarray.getString("city"),
                                                            addressobjarray.getString("state"), addressobjarray.getString("country"),
                                                            addressobjarray.getString("type"), addressobjarray.getString("id"));
                                                }
                                            }
                                            JSONArray phonenumberjsonarray = objarray.getJSONArray("phoneNumber");
                                            if (phonenumberjsonarray != null && phonenumberjsonarray.length() > 0) {
                                                for (int ll = 0; ll < phonenumberjsonarray.length(); ll++) {
                                                    JSONObject pobjarray = phonenumberjsonarray.getJSONObject(ll);
                                                    helper.setagentphonenumbers(objarray.getString("agentID"),
                                                            pobjarray.getString("agentnumber"), "", ""
                                                            , "", pobjarray.getString("extention"), pobjarray.getString("status"),
                                                            pobjarray.getString("phonetype"));
                                                }
                                            }

                                            JSONArray optioninfojsonarray = objarray.getJSONArray("agentoptioninfo");
                                            if (optioninfojsonarray != null && optioninfojsonarray.length() > 0) {
                                                for (int kk = 0; kk < optioninfojsonarray.length(); kk++) {
                                                    JSONObject optionobjarray = optioninfojsonarray.getJSONObject(kk);
                                                    helper.setagentoptioninfo(objarray.getString("agentID"),
                                                            optionobjarray.getString("menuname"), optionobjarray.getString("optionname"), optionobjarray.getString("dtmf"));
                                                }
                                            }
                                            // The edituserfrom session value decides where the
                                            // user returns. The contact page is reached after the
                                            // contact flags are reset, and any other value goes to
                                            // the user list.
                                            if (session.GetGreetingType("edituserfrom").equalsIgnoreCase("contactinfo")) { // from contacts page

                                                session.setgreetingtype("contactinfopagenotes", "false");
                                                session.setgreetingtype("contacttype", "agent");
                                                session.setgreetingtype("editcontact", "false");
                                                session.setgreetingtype("newcontact", "false");
                                                session.setgreetingtype("fromhome", "contacts");
                                                session.setgreetingtype("updateprofilepic", "false");
                                                session.setgreetingtype("comingfromhomepage", "true");
                                                Intent intent = new Intent(EditUserProfile2.this, Contactinfo.class);
                                                session.setgreetingtype("customerid", "");
                                                startActivity(intent);

                                            } else {
                                                Intent intent = new Intent(EditUserProfile2.this, YourUsers.class);
                                                startActivity(intent);
                                            }
                                        } else {
                                            // The reason field names the value that clashed with
                                            // an existing user. Any reason not listed falls
                                            // through to the generic message.
                                            String reason=jsonResponse.getString("reason");
                                            if(reason.equalsIgnoreCase("adminagentphonenumbernew")){
                                                customdialog("A user with this phone number already exists.");
                                            } else
                                            if(reason.equalsIgnoreCase("email")){
                                                customdialog("A user with this email address already exists.");
                                            }else if(reason.equalsIgnoreCase("agentname")){
                                                customdialog("A user with this agent name already exists.");
                                            }else{
                                                customdialog("Something went wrong, try again or contact VoiceDesk Support");
                                            }
                                        }
                                    } catch (
                                            JSONException e)

                                    {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).

                    start();

        } else

        {
            Toast.makeText(getApplicationContext(), "Please connect to working " +
                    "Internet connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a full-screen dialog with a single button that closes it. It uses a local dialog, so
     * the buffering dialog held in the field is left untouched.
     */
    public void customdialog(String msg) {


        Typeface robotomedium = Typeface.createFromAsset(getAssets(), "helveticaneue-regular-webfont.ttf");
        Typeface robotmedium1 = Typeface.createFromAsset(getAssets(), "HelveticaNeue Medium.ttf");

        Context mContext = EditUserProfile2.this;
        Dialog dialog3 = new Dialog(mContext, R.style.ransparent);
        dialog3.setContentView(R.layout.customwhiteralert);
        dialog3.getWindow().setLayout(screenwidth, screenheight);

        RelativeLayout popOkLayout;
        popOkLayout = (RelativeLayout) dialog3.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog3.findViewById(R.id.popuptext);
        popuptext.setText(msg);
        dialog3.show();
        popOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.cancel();
            }
        });
    }


    /**
     * Opens a full-screen waiting dialog and records it in the dialog3 field so the network
     * callbacks can close it. It also stores enablebackbutton as false in the session.
     */
    public void buffering() {
        session.setgreetingtype("enablebackbutton", "false");

        Context mContext = EditUserProfile2.this;
        dialog3 = new Dialog(mContext, R.style.ransparent);
        dialog3.setContentView(R.layout.buffering);
        dialog3.getWindow().setLayout(screenwidth, screenheight); //Controlling width and height.
        dialog3.show();
        // Returning true consumes every key, including Back, so only code can dismiss this dialog,
        // through dialog3.cancel().
        dialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Checks the fields in order, shows the first message that applies, and calls editAgentDetials
     * only when every check passes.
     */
    private void attemptNewuser() {


        final String email = emailview.getText().toString();
        final String mfirstname = firstnameview.getText().toString();
        final String mlastname = lastnameview.getText().toString();
        final String phone = phonenumberview.getText().toString();
        // Only both names empty is rejected; a first name or a last name alone is accepted.
        if (TextUtils.isEmpty(mfirstname) && TextUtils.isEmpty(mlastname)) {
            customdialog("Please enter a valid user name. No special charecters please.");
        } else if (TextUtils.isEmpty(phone) && !sipflag) {
            customdialog("Please enter a valid phone number");
        } else {
            // Keeps digits only, and then adds a leading 1 to exactly ten digits. For example,
            // (555) 123-4567 becomes 5551234567 and then 15551234567.
            String strippedPhone = phonenumberview.getText().toString()
                    .trim().replaceAll("[^\\d]", "");
            String finalphonenumber = strippedPhone;
            if (finalphonenumber.length() == 10) {
                finalphonenumber = "1" + finalphonenumber;
            }
            // Eleven or more digits pass. So does any value when sipflag is set. A seven-digit
            // entry such as 5551234 is rejected.
            if ((finalphonenumber.length() > 10) || sipflag) {

                if (!TextUtils.isEmpty(email)) {
                    // The only email check is that the address is not empty and contains @.
                    if (email.contains("@")) {
                        try {
                            // The service name is built from the edited fields rather than the
                            // stored agentname. A first name with an empty last name gives just
                            // the first name, with the trailing space trimmed.
                            final String agentname = (mfirstname + " " + mlastname).trim();
                            // The old number comes from the database, and the new number comes
                            // from the digits typed, so the service can match the current record.
                            editAgentDetials(agentname, mfirstname, mlastname, email, helper.getagentphonenumberonly(session.GetGreetingType("teamagentid")), finalphonenumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        customdialog("Please enter a valid email address");
                    }
                } else {
                    customdialog("Please enter a valid email address");
                }
            } else {
                customdialog("Please enter a valid phone number");
            }
        }
    }

    /**
     * Asks the service to remove the member named by agentname. It follows the same pattern as a
     * save: check the connection, show the buffering dialog, make the call on a background thread,
     * then handle the result on the UI thread.
     */
    public void deleteUser() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(EditUserProfile2.this.CONNECTIVITY_SERVICE);
        if (Utility.isOnline(cm)) {
            buffering();
            new Thread(new Runnable() {
                public void run() {

                    ServiceHandler sh = new ServiceHandler();
                    String URL = "https://admin.voicedesk.example/Mobile_Android_Version9/DeleteAgent?agentname=" + encodeParam(agentname) + "&companyname=" + encodeParam(session.getcompanyname()) + "&servicepwd=" + encodeParam(session.GetGreetingType("profilekey"));
                    result = sh.makeServiceCall(URL);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (result.length() > 2) {
                                    // Success is detected by the raw reply containing the text
                                    // true anywhere, without parsing it as JSON.
                                    if (result.contains("true")) {
                                        dialog3.cancel();
                                        // The local copy is removed only after the service has
                                        // confirmed the delete.
                                        helper.deleteagenttable(session.GetGreetingType("teamagentid"));


                                        // Coming from the contact page leads to the main screen
                                        // with its contacts tab selected. Otherwise the user goes
                                        // to the user list.
                                        if (session.GetGreetingType("edituserfrom").equalsIgnoreCase("contactinfo")) { // from contacts page
                                            session.setgreetingtype("contactstype", session.getcompanyname());
                                            session.setgreetingtype("currenttab", "contacts");
                                            session.setgreetingtype("inboundcallpause", "false");
                                            Intent mainscreen = new Intent(EditUserProfile2.this, MainScreen.class);
                                            startActivity(mainscreen);
                                        } else {
                                            Intent intent = new Intent(EditUserProfile2.this, YourUsers.class);
                                            startActivity(intent);
                                        }

                                    } else {

                                        dialog3.cancel();
                                        customdialog("Something went wrong, try again or contact VoiceDesk Support");
                                    }
                                } else {

                                    dialog3.cancel();
                                    dialog3.cancel();
                                    customdialog("Something went wrong, try again or contact VoiceDesk Support");
                                }

                            } catch (
                                    Exception e)

                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).

                    start();

        } else

        {
            Toast.makeText(getApplicationContext(), "Please connect to working " +
                    "Internet connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns its argument unchanged, so names are shown exactly as they were stored.
     */
    public static String caseFirst(String input) {
        return input;
    }

    /**
     * Form-encodes a value as UTF-8. For example, a b@c becomes a+b%40c.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            // String.valueOf on a null reference gives the four-letter text null, and that text is
            // what goes into the query.
            return String.valueOf(value);
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset that every Java platform must support, so this exception is only
            // rethrown unchecked to satisfy the compiler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the default behaviour, which finishes this activity. The on-screen back layout calls
     * this method as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
