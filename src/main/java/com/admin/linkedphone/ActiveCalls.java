/*
 * Acts as a pass-through screen. On creation it sets the session's "comingfromhomepage" flag to
 * "false", starts Contactinfo with the "comingfrominboundpush" extra set to "true", and finishes
 * at once. onResume repeats the same flag write and launch for any resume that does happen. The
 * four parallel string lists back the inner adapter, whose rows look up a display name for each
 * number through the database helper and show the raw number when the lookup cannot be parsed.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.linkedphone.util.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that redirects to Contactinfo as an inbound push's call, then finishes; its own list
 * adapter is never attached in the code here.
 */
public class ActiveCalls extends Activity {

    /**
     * Parallel lists indexed by row position. Only agentname is read in this class: it gives the
     * adapter's row count and supplies each row's number.
     */
    List<String> agentname =new ArrayList<String>();
    List<String> agentstatus =new ArrayList<String>();
    List<String> agentnumber =new ArrayList<String>();
    List<String> callduration =new ArrayList<String>();

    /**
     * Created in onCreate; the adapter's getView uses it for every name lookup.
     */
    AppDatabaseHelper helper;
    SessionManager session;
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume before the flag write, so onResume does not depend on the session
        // field set in onCreate.
        session = new SessionManager(getApplicationContext());
        session.setgreetingtype("comingfromhomepage", "false");
        Intent intent=new Intent(this,Contactinfo.class);
        // Both redirects mark the call as coming from an inbound push.
        intent.putExtra("comingfrominboundpush", "true");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_calls);

        helper = new AppDatabaseHelper(this);
        session = new SessionManager(getApplicationContext());
        session.setgreetingtype("comingfromhomepage", "false");
        Intent intent=new Intent(this,Contactinfo.class);
        intent.putExtra("comingfrominboundpush", "true");
        startActivity(intent);
        // Finishing here skips onResume, so one launch opens Contactinfo once.
        finish();

    }


    /**
     * Builds one row per entry in agentname.
     */
    class CustomAdapterCallhistory extends BaseAdapter
    {
        @Override
        public int getCount() {
            return agentname.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Gives every position its own view type, so the list passes back a recycled view only for
         * the position it was built for. This is why getView can skip rebinding when convertView
         * is non-null.
         */
        @Override
        public int getViewTypeCount() {
            // menu type count
            return agentname.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type id equals the position, which stays in the range 0 to count-1 that
            // getViewTypeCount declares.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            TextView agentnameview,agentstatustv;
            ImageView agentstatusicon;
            LayoutInflater inflater =(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Views are found and filled only when a fresh row is inflated. A recycled row is
            // returned as it was, which the one-type-per-position scheme keeps matched to its
            // position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activecallslistitem, null, false);
                agentnameview = (TextView) convertView.findViewById(R.id.agentnameview);

                agentstatustv = (TextView) convertView.findViewById(R.id.agentstatustv);
                agentstatusicon = (ImageView) convertView.findViewById(R.id.agentstatusicon);

                JSONObject jsonObject;
                String response = null;
                try {
                    // Only the digits are passed to the lookup, so "(555) 010-2000" becomes
                    // "5550102000". The helper's reply is parsed as JSON and its "name" field is
                    // used.
                    response = helper.getcontactname( agentname.get(position).replaceAll("[^0-9]+",""));
                    jsonObject = new JSONObject(response);
                    String cusname = jsonObject.getString("name").trim();
                    // A trimmed name of one character or less leaves the layout's default text in
                    // place.
                    if (cusname.length() > 1) {
                        agentnameview.setText(caseFirst(cusname));
                    }
                } catch (JSONException e) {
                    // If the reply is not valid JSON or has no "name" key, the row shows the
                    // stored number as it is.
                    agentnameview.setText(agentname.get(position));
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static String caseFirst(String s) {
        return s;
    }
}
