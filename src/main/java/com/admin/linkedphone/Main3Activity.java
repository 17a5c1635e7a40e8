/*
 * Completes a purchase by passing its order id, token and product id to a server call, along with
 * session values and a device time-zone string. onCreate builds that string, checks the
 * "validatetoken" extra and parses the "purchasejson" extra. The server call runs on a new thread,
 * and its JSON reply is handled back on the UI thread. A "true" success stores the plan, creates
 * the login session and opens AdminProfile. Other replies and parse failures go through
 * customdialog, whose OK button opens another screen.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.linkedphone.util.CricleProgressBarCustom;
import com.admin.linkedphone.util.ServiceHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Main3Activity extends Activity {
    private static final String TAG = "Main3Activity";
    CricleProgressBarCustom progressbar;
    int screenwidth,screenheight;
    /**
     * Sent as the timeoffset parameter; it keeps this default if reading the time zone throws.
     */
    String timezone="+00:00";
    SessionManager session;
    TextView textid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        Log.d(TAG,"entered into main3activity");
        Resources resources = this.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        progressbar=(CricleProgressBarCustom)findViewById(R.id.progressbar);
        textid=(TextView)findViewById(R.id.textid);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_colornew));
            }
        }
        session = new SessionManager(getApplicationContext());
        try {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            // The short name in force now (daylight or standard), stripped to digits, plus and
            // colon, with signs spelled out so they survive in the query string; GMT+05:30
            // becomes plus05:30.
            timezone = tz.getDisplayName(tz.inDaylightTime(new Date()),  TimeZone.SHORT);
            timezone = timezone.replaceAll("[^0-9+:]","");
            timezone =timezone.replaceAll("\\+","plus");
            timezone =timezone.replaceAll("\\-","minus");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Intent imain3activity = getIntent();
        String validatetoken =  imain3activity.getStringExtra("validatetoken");
        Log.d(TAG, "validatetoken: "+validatetoken);
        // Any value other than "true", in any letter case, counts as a failed payment: the error
        // dialog shows and the label reads Failed.
        if(validatetoken.equalsIgnoreCase("true")){
            String purchasejson =  imain3activity.getStringExtra("purchasejson");
            Log.d(TAG, "purchasejson: "+purchasejson);
            // A purchasejson that isInvalid rejects leads to nothing further here: no request is
            // made and no dialog is shown.
            if(!isInvalid(purchasejson)) {
                try {
                    JSONObject jobject = new JSONObject(purchasejson);
                    // getString throws JSONException if any of the three keys is missing; the
                    // outer catch then shows the error dialog before any thread starts.
                    final String orderId = "" + jobject.getString("orderId");
                    final String purchaseToken = "" + jobject.getString("purchaseToken");
                    final String productId = "" + jobject.getString("productId");

                    // The request runs off the main thread, since Android rejects network calls on
                    // it; views are touched only inside runOnUiThread.
                    new Thread(new Runnable() {
                        public void run() {
                            ServiceHandler sh = new ServiceHandler();
                            // The purchase fields, three temporary session values and the timezone
                            // string are joined into the query as they are; the reply text is
                            // parsed as JSON below.
                            final String result33 = sh.makeServiceCall("https://service.example/Mobile_Android_Version9/BuyingVirtualNum_android?orderid=" + orderId + "&virtualnumber="+session.GetGreetingType("tempselectedvnumber")+"&package="+productId+"&adminagentphonenumber="+session.GetGreetingType("usernametemp")+"&token="+purchaseToken+"&country="+session.GetGreetingType("selectedcountrytemp")+"&servicepwd=SERVICE_PASSWORD_PLACEHOLDER&timeoffset=" + timezone);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Hidden before parsing, so the progress bar goes away for
                                        // a success and for a JSON failure alike.
                                        progressbar.setVisibility(View.GONE);
                                        final JSONObject jobject = new JSONObject(result33);
                                        String success = "" + jobject.getString("success");
                                        if(success.equalsIgnoreCase("true")) {//save login session
                                            session.setgreetingtype("adminplanname", "" + jobject.getString("planproduct"));
                                            // Logs in with the temporary username kept during
                                            // sign-up and a fixed second argument. Sign-up is
                                            // marked not completed before AdminProfile opens.
                                            session.createLoginSession(session.GetGreetingType("usernametemp"), "00000");
                                            session.setgreetingtype("completedsignup", "false");
                                            Intent signupscreen = new Intent(Main3Activity.this, AdminProfile.class);
                                            startActivity(signupscreen);
                                        }else{
                                            customdialog("We are unable to process payment. Please Contact Us at support@service.example for details.","sserveltresponse2");
                                        }

                                    } catch (JSONException e) {
                                        customdialog("We are unable to process payment. Please Contact Us at support@service.example for details.","sserveltresponse2");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();
                } catch (final JSONException e) {
                    customdialog("We are unable to process payment. Please Contact Us at support@service.example for details.","sserveltresponse2");
                    e.printStackTrace();
                }
            }
        }else{
            customdialog("We are unable to process payment. Please Contact Us at support@service.example for details.","sserveltresponse2");
            textid.setText("Failed");
        }
    }

    /**
     * Shows message in a full-screen dialog. Tapping the OK layout starts the next screen, chosen
     * by type, and then cancels the dialog, so the dialog closes only after navigation has begun.
     */
    public void customdialog(final String message, final String type){
        final Dialog dialog  = new Dialog(this,R.style.ransparent);
        dialog .setContentView(R.layout.customwhiteralert);
        dialog .getWindow().setLayout(screenwidth, screenheight);
        RelativeLayout popoklayout = (RelativeLayout)dialog.findViewById(R.id.popoklayout);
        TextView popuptext =(TextView)dialog.findViewById(R.id.popuptext);
        popuptext.setText(message);
        dialog.show();
        popoklayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every call in this activity passes "sserveltresponse2", so OK leads to
                // SelectVirtualNumber; only a "subscription" type, in any letter case, opens
                // SelectPlan.
                if(type.equalsIgnoreCase("subscription")) {
                    Intent signupScreen = new Intent(Main3Activity.this, SelectPlan.class);
                    startActivity(signupScreen);
                }else{
                    Intent signupScreen = new Intent(Main3Activity.this, SelectVirtualNumber.class);
                    startActivity(signupScreen);
                }
                dialog.cancel();
            }
        });


    }

    /**
     * The back key is ignored while the purchase is being confirmed.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * True for null, for "null" in any letter case, and for the empty string; for example "NULL"
     * gives true, while a single space gives false because nothing is trimmed.
     */
    public boolean isInvalid(String value){
        if(value == null){
            return true;
        }else if(value.equalsIgnoreCase("null")){
            return true;
        }else if(value.equalsIgnoreCase("")){
            return true;
        }else{
            return false;
        }
    }
}
