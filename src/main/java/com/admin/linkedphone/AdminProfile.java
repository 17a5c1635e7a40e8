/*
 * Collects an administrator's first name, last name, email and company name and sends them to a
 * remote account-update service on a background task. On a successful reply it stores the returned
 * account, contacts, messages, comments, call history and team in the session and the local
 * database, then opens HelpActivity. The save button calls attemptNewuser, which validates the
 * fields and starts UserLoginTask. The task's onPreExecute shows a blocking loading dialog, and
 * doInBackground leaves the raw reply in serviceresult. onPostExecute closes that dialog and hands
 * the reply to downloadingdata on the UI thread, while failures re-enable the form and mostly
 * report through customdialog.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen shown to an administrator. It owns the form, the single in-flight request and the
 * parsing of the service reply, so all of them share the fields declared below.
 */
public class AdminProfile extends Activity{
    EditText firstnameview, lastnameview, mEmailView, companynameview;
    TextView savebutton;
    /**
     * Display size in pixels, read once in onCreate; used to size the save button and to make both
     * dialogs fill the screen, so they must be set before either dialog is built.
     */
    int screenwidth, screenheight;
    private View mProgressView;
    /**
     * Non-null only while a request is running; attemptSignup checks it to refuse a second
     * request, and onPostExecute and onCancelled reset it to null.
     */
    private UserLoginTask mAuthTask = null;
    SessionManager session;
    LinearLayout activity_admin_profile;
    /**
     * Loading dialog created by buffering in onPreExecute and cancelled in onPostExecute, so it
     * exists whenever onPostExecute runs.
     */
    Dialog dialog3;
    RelativeLayout savebtnrl;
    /**
     * Raw reply text, written on the background thread by doInBackground and read on the UI thread
     * in onPostExecute after the AsyncTask hands over the result.
     */
    String serviceresult;
    AppDatabaseHelper helper;
    /**
     * Set to true as soon as the reply reports success, and checked after all tables are filled to
     * decide whether to clear the media folders and navigate on.
     */
    boolean flag=false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running background call; AsyncTask then runs onCancelled
        // instead of onPostExecute, which clears mAuthTask and hides the progress view.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_profile);
        // Session and database helper are created before any listener can fire, because every
        // request and reply path reads or writes them.
        session = new SessionManager(getApplicationContext());
        helper = new AppDatabaseHelper(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        activity_admin_profile=(LinearLayout)findViewById(R.id.activity_admin_profile);
        savebutton=(TextView) findViewById(R.id.savebutton);

        firstnameview = (EditText) findViewById(R.id.firstname);
        lastnameview = (EditText) findViewById(R.id.lastname);
        mEmailView = (EditText) findViewById(R.id.email);
        companynameview = (EditText) findViewById(R.id.companyname);

        mProgressView = findViewById(R.id.signup_progress);
        savebtnrl=(RelativeLayout)findViewById(R.id.savebtnrl);
        // Button area scales with screen width only; for example, a 1080-pixel-wide screen gives a
        // height of 108 and a width of (int)(1080 / 2.35) = 459.
        savebtnrl.getLayoutParams().height = screenwidth / 10;
        savebtnrl.getLayoutParams().width = (int) (screenwidth / 2.35);
        // Progress view starts gone; it becomes visible only while a request runs through
        // attemptSignup.
        showProgress(false);

        // Hides the keyboard for each field and finally asks the window to start with the soft
        // input hidden; any failure here is only logged so the screen still opens.
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            mgr.hideSoftInputFromWindow(firstnameview.getWindowToken(), 0);
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            mgr.hideSoftInputFromWindow(lastnameview.getWindowToken(), 0);
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            mgr.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            mgr.hideSoftInputFromWindow(mProgressView.getWindowToken(), 0);
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each of the four touch listeners paints the touched field with the red border and the
        // other three with the black border. Returning false lets the EditText still handle the
        // touch, so it still takes focus and places the cursor.
        firstnameview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                companynameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                return false;
            }
        });

        lastnameview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                companynameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                return false;
            }
        });

        mEmailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                companynameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                return false;
            }
        });

        companynameview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                lastnameview.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                mEmailView.setBackground(getResources().getDrawable(R.drawable.bordercodeblack2));
                companynameview.setBackground(getResources().getDrawable(R.drawable.bordercodered2));
                return false;
            }
        });

        // Save goes through attemptNewuser, which reports problems in a dialog instead of inline
        // field errors.
        savebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptNewuser();
            }
        });
    }

    /**
     * Only checks for an "@" anywhere in the text, so "a@" passes and "a.b" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Inline-error variant of validation: it refuses to start while mAuthTask is set, clears old
     * errors, flags each empty or invalid field and focuses the last view chosen. For example, an
     * empty first name plus an invalid email ends with focus on the email field, because later
     * checks overwrite focusView.
     */
    private void attemptSignup()
    {
        if (mAuthTask != null) {
            return;
        }

        mEmailView.setError(null);
        firstnameview.setError(null);
        lastnameview.setError(null);
        companynameview.setError(null);

        String email = mEmailView.getText().toString();
        String firstname= firstnameview.getText().toString();
        String lastname= lastnameview.getText().toString();
        String companyname= companynameview.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(firstname)) {
            firstnameview.setError(Html.fromHtml("<font color='red'>Firstname is required</font>"));
            focusView = firstnameview;
            cancel = true;
        }
        else{
            // Last name is checked only when the first name is present, so an empty first name
            // hides a missing last name.
            if (TextUtils.isEmpty(lastname)) {
                lastnameview.setError(Html.fromHtml("<font color='red'>Lastname is required</font>"));
                focusView = firstnameview;
                cancel = true;
            }
        }
        if (TextUtils.isEmpty(companyname)) {
            companynameview.setError(Html.fromHtml("<font color='red'>Company Name is required</font>"));
            focusView = mEmailView;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(Html.fromHtml("<font color='red'>Emali is required</font>"));
            focusView = mEmailView;
            cancel = true;
        }
        else if (!isEmailValid(email)) {
            mEmailView.setError(Html.fromHtml("<font color='red'>Email address is invalid</font>"));
            focusView = mEmailView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        }
        else {
            // Before starting the task it locks all five input views and changes the button
            // background; unlockform re-enables them on failure paths.
            showProgress(true);
            mAuthTask = new UserLoginTask(firstname,lastname,email,companyname);
            savebutton.setEnabled(false);
            mEmailView.setEnabled(false);
            firstnameview.setEnabled(false);
            lastnameview.setEnabled(false);
            companynameview.setEnabled(false);

            savebtnrl.setBackground(getResources().getDrawable(R.drawable.bordercodered3));

            mAuthTask.execute((Void) null);
        }
    }
    private void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * Converts the value with String.valueOf, so a null becomes the text "null", then URL-encodes
     * it as UTF-8; "a b@c" becomes "a+b%40c". Every query parameter in doInBackground passes
     * through here.
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    /**
     * One-shot background request holding the four form values. onPreExecute shows the loading
     * dialog, doInBackground performs the call, and onPostExecute routes the reply to
     * downloadingdata or to the error path.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mlastname;
        private final String mfirstname;
        private final String mcompanyname;

        UserLoginTask(String firstname,String lastname,String email,String companyname)
        {
            mEmail = email;
            mlastname = lastname;
            mfirstname = firstname;
            mcompanyname = companyname;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the blocking dialog is up before the
            // network call starts.
            buffering();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try
            {
                ServiceHandler sh=new ServiceHandler();
                serviceresult = sh.makeServiceCall("https://service.example/Mobile_Android_Version9/UpdateAdminAgent?servicepwd=" + encodeParam(session.GetGreetingType("profilekey")) + "&email=" + encodeParam(mEmail)+"&pushkey="+ encodeParam(FirebaseInstanceId.getInstance().getToken())+"&name="+ encodeParam(mfirstname+" "+mlastname) +"&userfirstname="+encodeParam(mfirstname)+"&userlastname="+encodeParam(mlastname)+"&companyname="+encodeParam(mcompanyname)+"&adminagentphonenumber="+encodeParam(session.getUserDetails().get("phone"))+"&needdata=true&devicetype=android&portmybusinessnumber="+encodeParam(session.GetGreetingType("portingnumber")));
                // True means only that the call returned without throwing; whether the account
                // update succeeded is decided later from the reply's success field.
                return true;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing mAuthTask first lets a new request start even if the reply handling below
            // fails.
            mAuthTask = null;
            dialog3.cancel();
            if (success) {
                // Success hands the stored reply to downloadingdata; that method hides the
                // progress view and unlocks the form itself when needed.
                downloadingdata(serviceresult);
            }
            else{
                showProgress(false);
                unlockform();
                customdialog("Something went wrong, Please try again or contact support@helpdesk.example.");
            }
        }
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, so dialog3 is not cancelled on this
            // path.
            mAuthTask = null;
            showProgress(false);
        }

    }
    /**
     * Runs on the UI thread from onPostExecute. It parses the reply and, when success is true,
     * writes account keys to the session, then fills the local tables section by section. Last, it
     * clears the local media folders, resets navigation and UI keys, and starts HelpActivity. Any
     * exception outside the inner section catches ends in the generic error dialog with the form
     * unlocked.
     */
    private void downloadingdata(String content)
    {
        try
        {
            JSONObject jObj=new JSONObject(content);
            // getString returns non-string values as text, so both a JSON boolean true and the
            // string "TRUE" count as success.
            if(jObj.getString("success").equalsIgnoreCase("true"))
            {
                flag=true;
                // These required keys are read outside any inner try; a missing one throws into
                // the outer catch, after earlier keys have already been written.
                session.setgreetingtype("accountsubscriptiontype",""+jObj.getString("accountsubscriptiontype"));
                session.setgreetingtype("completedsignup","true");
                session.setgreetingtype("agentid",""+jObj.getString("agentID"));
                session.setgreetingtype("agentname",""+jObj.getString("agentname"));
                session.setgreetingtype("profilekey", "" + jObj.getString("profilekey"));
                session.setgreetingtype("adminfirstname", "" + jObj.getString("userfirstname"));
                session.setgreetingtype("adminlastname", "" + jObj.getString("userlastname"));
                session.setgreetingtype("accountsubscriptionplan",""+jObj.getString("accountsubscriptionplan"));
                session.setgreetingtype("agentsstatus",""+jObj.getString("status"));
                session.setgreetingtype("agentsextention",""+jObj.getString("extention"));
                // Profile status is always stored as "false" here rather than taken from the
                // reply.
                session.setgreetingtype("agentsprofilestatus",""+"false");
                session.setgreetingtype("voicemailpush",""+jObj.getString("voicemailpush"));
                session.setgreetingtype("textpush",""+jObj.getString("textpush"));
                session.setgreetingtype("notespush",""+jObj.getString("notespush"));
                // Stores the array wrapped in an object text, so an array ["n1","n2"] is saved as
                // {"virtualnumbers":["n1","n2"]}.
                session.setgreetingtype("accountvirtualnumbers","{"+"\"virtualnumbers\":"+jObj.getJSONArray("virtualnumbers")+"}");
                session.createcompany(""+jObj.getString("companyname"));
                // Default of 50 is written first and replaced only when the reply carries
                // noofagents.
                session.setgreetingtype("maxagents","50");
                if(jObj.has("noofagents"))
                    session.setgreetingtype("maxagents",jObj.getString("noofagents"));
                try
                {
                    // First virtual number becomes the selected one; it is copied into
                    // selectedmenuname near the end of this method.
                    JSONArray jVnumarray = jObj.getJSONArray("virtualnumbers");
                    if (jVnumarray.length() > 0) {
                        session.setgreetingtype("selectedvirtualnumber",""+jVnumarray.getString(0));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                try
                {
                    // Only the first entry of emails is used for agentemail; an empty array leaves
                    // the key unchanged.
                    JSONArray jarray3=jObj.getJSONArray("emails");
                    if(jarray3.length()>0)
                    {
                        JSONObject jobj3 =jarray3.getJSONObject(0);
                        session.setgreetingtype("agentemail", jobj3.getString("email"));
                    }
                }
                catch (JSONException e1){e1.printStackTrace();}

                // A fresh helper bound to this activity replaces the one from onCreate, and
                // createtable is called before any of the inserts below.
                helper = new AppDatabaseHelper(this);
                helper.createtable();
                // Each table section has its own JSONException catch, so a missing array skips
                // that table only. A failure partway through a loop keeps the rows already
                // inserted and skips the rest.
                try
                {
                    JSONArray jarray12=jObj.getJSONArray("messages");
                    if(jarray12.length()>0)
                    {
                        session.setgreetingtype("messagestable", "true");
                        // Messages are inserted from the last array element to the first; with
                        // three messages the insert order is index 2, 1, 0.
                        for(int a=jarray12.length()-1;a >=0;a--)
                        {
                            JSONObject jbobj12 = jarray12.getJSONObject(a);
                            String AgentNameValue = "";
                            String TempFilePathValue = "";
                            String agentid = "";
                            if (jbobj12.has("agentid"))
                                agentid = jbobj12.getString("agentid");
                            if (jbobj12.has("AgentName"))
                                AgentNameValue =jbobj12.getString("AgentName");
                            // Voicemail rows get media_urls as their file path value; every row
                            // also passes optString("media_urls"), which is "" when the key is
                            // absent.
                            if (jbobj12.getString("messagetype").equalsIgnoreCase("voicemail")) {
                                TempFilePathValue = jbobj12.getString("media_urls");
                            }
                            // Sent p2p messages take the agent name stored at the top of this
                            // method from the same reply, which is why the session write comes
                            // before this loop.
                            if (jbobj12.getString("agentorcustomer").equalsIgnoreCase("p2p") && jbobj12.getString("type").equalsIgnoreCase("sent"))
                            {
                                AgentNameValue = session.GetGreetingType("agentname");
                            }
                            helper.addmessages(AgentNameValue, jbobj12.getString("customernumber"), jbobj12.getString("virtualnumber"), jbobj12.getString("message"), jbobj12.getString("datetime"), jbobj12.getString("type"), jbobj12.getString("readflag"), TempFilePathValue, jbobj12.getString("messagetype"), jbobj12.optString("media_urls"), jbobj12.getString("agentorcustomer"), agentid);
                        }
                    }
                    else{
                        session.setgreetingtype("messagestable","false");
                    }
                }
                catch (JSONException e1){e1.printStackTrace();}

                try
                {
                    JSONArray jarray4=jObj.getJSONArray("customer");
                    if(jarray4.length()>0)
                    {
                        session.setgreetingtype("cusotmertable","true");
                        // Customers are inserted in array order, each followed by its emails,
                        // addresses and phone numbers keyed by customerID. A customer lacking any
                        // of those three arrays throws, which ends the whole customer section.
                        for(int i=0;i<jarray4.length();i++)
                        {
                            JSONObject jobj4 = jarray4.getJSONObject(i);
                            helper.setcustomers(jobj4.getString("customerID"),jobj4.getString("firstName"),jobj4.getString("lastName"), jobj4.getString("profilestatus"),jobj4.getString("designation"),jobj4.getString("snippets"),jobj4.getString("dateofbirth"),jobj4.getString("photo"),jobj4.getString("notes"), jobj4.getString("companyname"),"contacts");

                            JSONArray jarray5=jobj4.getJSONArray("email");
                            if(jarray5.length()>0){
                                for(int j=0;j<jarray5.length();j++){
                                    JSONObject jobj5 = jarray5.getJSONObject(j);
                                    helper.setcustomeremail(jobj4.getString("customerID"), jobj5.getString("email"), jobj5.getString("type"),jobj5.getString("id"));
                                }
                            }
                            JSONArray jarray6=jobj4.getJSONArray("address");
                            if(jarray6.length()>0){
                                for(int j=0;j<jarray6.length();j++){
                                    JSONObject jobj6 = jarray6.getJSONObject(j);
                                    helper.setcustomeraddress(jobj4.getString("customerID"), jobj6.getString("appartementno"),jobj6.getString("street"),jobj6.getString("pincode"),jobj6.getString("city"),jobj6.getString("state"), jobj6.getString("country"),jobj6.getString("type"),jobj6.getString("id"));
                                }
                            }
                            JSONArray jarray7=jobj4.getJSONArray("phoneNumber");
                            if(jarray7.length()>0){
                                for(int j=0;j<jarray7.length();j++){
                                    JSONObject jobj7 = jarray7.getJSONObject(j);
                                    helper.setcustomerphonenumbers(jobj4.getString("customerID"),jobj7.getString("phonenumber"),jobj7.getString("phoneid"),jobj7.getString("type"),jobj7.getString("sate"),jobj7.getString("extention"));
                                }
                            }
                        }
                    }
                    else{
                        // The session key name is spelled cusotmertable and is kept as is here;
                        // any reader must use the same spelling.
                        session.setgreetingtype("cusotmertable","false");
                    }
                }
                catch (JSONException e1){e1.printStackTrace();}

                try
                {
                    JSONArray jarray9=jObj.getJSONArray("comments");
                    if(jarray9.length()>0)
                    {
                        session.setgreetingtype("commentstable","true");
                        // Comments are inserted from the last element to the first, like messages.
                        for(int a=jarray9.length()-1;a>=0;a--)
                        {
                            JSONObject jbobj9 = jarray9.getJSONObject(a);
                            helper.setcustomercomments(jbobj9.getString("customerID"),jbobj9.getString("getComment"),jbobj9.getString("getDate"),jbobj9.getString("commentstate"),jbobj9.getString("state"),jbobj9.getString("customername"),jbobj9.getString("menuoptionname"),jbobj9.getString("AgentName"),jbobj9.getString("commentid"));
                        }
                    }
                    else{
                        session.setgreetingtype("commentstable", "false");
                    }
                }
                catch (JSONException e1){e1.printStackTrace();}
                try
                {
                    JSONArray jarray14=jObj.getJSONArray("callHistory");
                    if(jarray14.length()>0)
                    {
                        session.setgreetingtype("callhistorytable","true");
                        // Call history is also inserted in reverse order.
                        for(int a=jarray14.length()-1;a>=0;a--)
                        {
                            JSONObject jbobj14 = jarray14.getJSONObject(a);
                            // For an incoming call, source is passed as the first argument and
                            // lastData as the second; for any other status the two are swapped.
                            // Both cases pass the session value usernametemp last.
                            if(jbobj14.getString("callstatus").equalsIgnoreCase("incoming"))
                                helper.setcallhistory(jbobj14.getString("source"), jbobj14.getString("lastData"), jbobj14.getString("duration"), jbobj14.getString("billSec"), jbobj14.getString("callDate"), jbobj14.getString("callstatus"), session.GetGreetingType("usernametemp"));
                            else
                                helper.setcallhistory(jbobj14.getString("lastData"), jbobj14.getString("source"), jbobj14.getString("duration"), jbobj14.getString("billSec"), jbobj14.getString("callDate"), jbobj14.getString("callstatus"), session.GetGreetingType("usernametemp"));
                        }
                    }
                    else{
                        session.setgreetingtype("callhistorytable","false");
                    }
                }
                catch (JSONException e1){e1.printStackTrace();}
                try
                {
                    JSONArray jarray11=jObj.getJSONArray("team");
                    if(jarray11.length()>0)
                    {
                        session.setgreetingtype("agentstable","true");
                        // Team members are inserted in array order with their emails, addresses,
                        // phone numbers and option info keyed by agentID. A member lacking any of
                        // those four arrays ends the team section.
                        for(int a=0;a<jarray11.length();a++)
                        {
                            JSONObject jbobj11 = jarray11.getJSONObject(a);
                            helper.setagents(jbobj11.getString("agentID"), jbobj11.getString("firstName"), jbobj11.getString("lastName"),jbobj11.getString("profilestatus"), jbobj11.getString("designation"), jbobj11.getString("snippets"), jbobj11.getString("dateofbirth"), jbobj11.getString("photo"), jbobj11.getString("notes"), "", jbobj11.getString("status"), jbobj11.getString("outboundcallid"), jbobj11.getString("outboundcallerid"), jbobj11.getString("extention"), "team", jbobj11.getString("userfirstname"), jbobj11.getString("userlastname"));
                            JSONArray jarray15=jbobj11.getJSONArray("email");
                            if(jarray15.length()>0){
                                for(int j=0;j<jarray15.length();j++){
                                    JSONObject jobj15 = jarray15.getJSONObject(j);
                                    helper.setagentemail(jbobj11.getString("agentID"), jobj15.getString("email"), jobj15.getString("type"),jobj15.getString("id"));
                                }
                            }
                            JSONArray jarray16=jbobj11.getJSONArray("address");
                            if(jarray16.length()>0){
                                for(int j=0;j<jarray16.length();j++){
                                    JSONObject jobj16 = jarray16.getJSONObject(j);
                                    helper.setagentaddress(jbobj11.getString("agentID"), jobj16.getString("appartementno"), jobj16.getString("street"), jobj16.getString("pincode"), jobj16.getString("city"), jobj16.getString("state"), jobj16.getString("country"), jobj16.getString("type"), jobj16.getString("id"));
                                }
                            }
                            JSONArray jarray17=jbobj11.getJSONArray("phoneNumber");
                            if(jarray17.length()>0){
                                for(int j=0;j<jarray17.length();j++){
                                    JSONObject jobj17 = jarray17.getJSONObject(j);
                                    // Three middle arguments are passed as empty strings, because
                                    // the phone entries here supply only the number, extension,
                                    // status and phone type.
                                    helper.setagentphonenumbers(jbobj11.getString("agentID"), jobj17.getString("agentnumber"), "", "", "", jobj17.getString("extention"), jobj17.getString("status"), jobj17.getString("phonetype"));
                                }
                            }
                            JSONArray jarray18=jbobj11.getJSONArray("agentoptioninfo");
                            if(jarray18.length()>0){
                                for(int j=0;j<jarray18.length();j++){
                                    JSONObject jobj18 = jarray18.getJSONObject(j);
                                    helper.setagentoptioninfo(jbobj11.getString("agentID"), jobj18.getString("menuname"), jobj18.getString("optionname"), jobj18.getString("dtmf"));
                                }
                            }
                        }
                    }
                    else{
                        session.setgreetingtype("agentstable","false");
                    }
                }
                catch (JSONException e1){e1.printStackTrace();}

                // Progress is hidden before branching, so both the navigation path and the error
                // path below start with it gone.
                showProgress(false);
                if(flag == true)
                {
                    try
                    {
                        // Each of the three folders under external storage is emptied of its
                        // direct children if it exists, or created if not. File.delete removes
                        // only files and empty subfolders, and mkdir creates only the last path
                        // element, so the LinkedPhone parent must already exist.
                        File file = new File(Environment.getExternalStorageDirectory() + "/LinkedPhone/.customer");
                        if (file.exists()) {
                            if (file.isDirectory()) {
                                String[] children = file.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(file, children[i]).delete();
                                }
                            }
                        } else {
                            file.mkdir();
                        }
                        File file3 = new File(Environment.getExternalStorageDirectory() + "/LinkedPhone/.agent");
                        if (file3.exists()) {
                            if (file3.isDirectory()) {
                                String[] children = file3.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(file3, children[i]).delete();
                                }
                            }
                        } else {
                            file3.mkdir();
                        }
                        File file2 = new File(Environment.getExternalStorageDirectory() + "/LinkedPhone/mms");
                        if (file2.exists()) {
                            if (file2.isDirectory()) {
                                String[] children = file2.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(file2, children[i]).delete();
                                }
                            }
                        } else {
                            file2.mkdir();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    session.setgreetingtype("selectedmenuname", session.GetGreetingType("selectedvirtualnumber"));
                    session.setgreetingtype(session.GetGreetingType("selectedmenuname") + "openorclose", "open");
                    // These writes reset per-session navigation and list state to fixed starting
                    // values before the next screen opens; list positions start at "0".
                    session.setgreetingtype("agentscontactsrefreshing", "false");
                    session.setgreetingtype("customercontactsrefreshing", "false");
                    session.setgreetingtype("runloadingimage", "true");
                    session.setgreetingtype("fromserver", "true");
                    session.setgreetingtype("contactstype", "contacts");
                    session.setgreetingtype("screenpopalert", "true");
                    session.setgreetingtype("currenttab", "dialpad");
                    session.setgreetingtype("checkedstatus", "true");
                    session.setgreetingtype("keypadorhistory", "keypad");
                    session.setgreetingtype("controlfromchat", "false");
                    session.setgreetingtype("chatbubbleisopen", "false");
                    session.setgreetingtype("stopsearchinglogs", "true");
                    session.setgreetingtype("fromchat", "false");
                    session.setgreetingtype("fromcontact", "false");
                    session.setgreetingtype("fromhistory", "false");
                    session.setgreetingtype("clientselected", "true");
                    session.setgreetingtype("smspush", "false");
                    session.setgreetingtype("pullmessagesfromserver", "true");
                    session.setgreetingtype("pullcommentsfromserver", "true");
                    session.setgreetingtype("oncall", "false");
                    session.setgreetingtype("messagerefresh", "false");
                    session.setgreetingtype("msgcurrentposition", "0");
                    session.setgreetingtype("notescurrentposition", "0");
                    session.setgreetingtype("noteslistcurrentposition", "0");
                    session.setgreetingtype("contactslistcurrentposition", "0");
                    session.setgreetingtype("callhistorycurrentposition", "0");
                    session.setgreetingtype("logscurrentposition", "0");
                    session.setgreetingtype("historyupdate", "true");
                    session.setgreetingtype("Isvisible", "false");
                    session.setgreetingtype("notificationaccess", "false");
                    session.setgreetingtype("runloadingimage", "true");
                    session.setgreetingtype("completedsignup", "true");
                    // A missing isadmin key throws into the outer catch, which shows the generic
                    // error dialog even though the session writes above have already been made.
                    if (jObj.getString("isadmin").equalsIgnoreCase("true"))
                        session.setgreetingtype("weightsum", "5");
                    else
                        session.setgreetingtype("weightsum", "4");

                    session.setgreetingtype("newaccountcreated", "true");
                    session.setgreetingtype("adminprofile", "true");
                    session.setgreetingtype("fromloginpage", "false");
                    // This activity is not finished here, so it stays on the back stack under
                    // HelpActivity.
                    startActivity(new Intent(AdminProfile.this, HelpActivity.class));
                }
                else{
                    showProgress(false);
                    unlockform();
                    customdialog("Something went wrong, Please try again or contact support@helpdesk.example.");
                }
            }
            else
            {
                // Reply reported failure: the form is unlocked, and only the reasons "email" and
                // "company" produce a message. Any other reason leaves no dialog, and a missing
                // reason key throws into the outer catch.
                unlockform();
                showProgress(false);
                if(jObj.getString("reason").equalsIgnoreCase("email")){
                    customdialog("Email id exists, try again with other id.");
                }
                else if(jObj.getString("reason").equalsIgnoreCase("company")){
                    customdialog("Company name exists, try again with other name.");
                }
            }
        }
        catch (Exception e){
            // Catches parse failures of the reply itself, such as non-JSON text or a missing
            // success key, as well as the required-key reads above.
            e.printStackTrace();
            showProgress(false);
            unlockform();
            customdialog("Something went wrong, Please try again or contact support@helpdesk.example.");
        }
    }
    /** Unlocks the five views that a save locks. */
    private void unlockform() {
        savebutton.setEnabled(true);
        mEmailView.setEnabled(true);
        firstnameview.setEnabled(true);
        lastnameview.setEnabled(true);
        companynameview.setEnabled(true);
    }

    /**
     * Builds a new full-screen dialog for each call, using the sizes read in onCreate; tapping the
     * OK area cancels it. Several calls stack several dialogs.
     */
    public void customdialog(String msg) {
        final Dialog dialog = new Dialog(AdminProfile.this, R.style.ransparent);
        dialog.setContentView(R.layout.customwhiteralert);
        dialog.getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout = (RelativeLayout) dialog.findViewById(R.id.popoklayout);
        TextView popuptext = (TextView) dialog.findViewById(R.id.popuptext);
        popuptext.setText(msg);
        dialog.show();
        popoklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
    /**
     * Validation used by the save button; it stops at the first failing check and reports it in a
     * dialog. A name is accepted when either part is filled, so first name "Ann" with an empty
     * last name passes. Email must be non-empty and contain "@", and company name must be
     * non-empty.
     */
    private void attemptNewuser()
    {
        String email = mEmailView.getText().toString();
        String firstname= firstnameview.getText().toString();
        String lastname= lastnameview.getText().toString();
        String companyname= companynameview.getText().toString();

        if (TextUtils.isEmpty(firstname)&&TextUtils.isEmpty(lastname))
        {
            customdialog("Please enter a valid user name. No special characters please.");
        }
        else if (TextUtils.isEmpty(email)){
            customdialog("Please enter a valid email address");
        }
        else if (!email.contains("@"))
        {
            customdialog("Please enter a valid email address.");
        }
        else if (TextUtils.isEmpty(companyname)){
            customdialog("Please enter a valid company name.");
        }
        else
        {
            try {
                String myname = firstname + " " + lastname;
                // Starts the task directly, without the mAuthTask check or the form locking done
                // in attemptSignup. Each call builds a new task instance, since an AsyncTask can
                // be executed only once.
                mAuthTask=new UserLoginTask(firstname,lastname,email,companyname);
                mAuthTask.execute((Void) null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Called from onPreExecute: records enablebackbutton as "false" in the session and shows a
     * full-screen loading dialog that stays up until onPostExecute cancels it.
     */
    public void buffering()
    {
        session.setgreetingtype("enablebackbutton","false");
        dialog3 = new Dialog(AdminProfile.this, R.style.ransparent);
        dialog3.setContentView(R.layout.buffering);
        dialog3.getWindow().setLayout(screenwidth, screenheight);
        dialog3.show();
        // Swallow every key so the loading dialog cannot be dismissed
        dialog3.setOnKeyListener(new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                return true;
            }
        });
    }
    /**
     * Empty override without calling super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed(){
    }
}
