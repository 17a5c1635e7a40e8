package com.admin.linkedphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.Method;

/**
 * Launches Contactinfo as soon as it is created; it stays on the back stack under it.
 */
public class CallHanup extends Activity {
    public static Handler handler_;
    SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_hanup);
        session = new SessionManager(getApplicationContext());
        session.setgreetingtype("comingfromhomepage","false");
        Intent intent=new Intent(CallHanup.this,Contactinfo.class);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_hanup, menu);
        return true;
    }

    /**
     * Ends the current call through the hidden getITelephony/endCall methods by reflection;
     * returns false on any exception, so callers can only tell success from failure, not the
     * cause.
     */
    public boolean killCall(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Equivalent to telephonyManager.getClass(); getDeclaredMethod then finds only methods
            // declared on that exact class, not inherited ones.
            Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            Object telephonyInterface = method.invoke(telephonyManager);
            // Looks up endCall on the runtime class of the returned interface object.
            telephonyClass = Class.forName(telephonyInterface.getClass().getName());
            method = telephonyClass.getDeclaredMethod("endCall");
            method.invoke(telephonyInterface);
           return true;
        } catch (Exception ex) {
           return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
