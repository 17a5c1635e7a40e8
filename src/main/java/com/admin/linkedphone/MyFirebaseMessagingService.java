/*
 * Handles Firebase Cloud Messaging data pushes for a logged-in user. It checks the payload keys
 * message, status, contacts, notes, inbound, callend, callwaiting and company, in that order, and
 * acts on the first one present. Depending on that key it syncs rows from a web service into the
 * local AppDatabaseHelper database, writes SessionManager values, posts system notifications,
 * rewrites phonebook contacts, or sends a local "pushNotification" broadcast whose pushtype extra
 * names the kind of change. The session and helper fields are assigned at the start of each
 * message; the helpers below and the background threads for the contact sync and the profile
 * picture read them. Network calls in the message and notes branches block the delivering thread;
 * the contact sync and the image download start their own threads.
 */
package com.admin.linkedphone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.admin.linkedphone.util.AppDatabaseHelper;
import com.admin.linkedphone.util.ServiceHandler;
import com.admin.linkedphone.util.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the two fields below, state that outlives one push is kept in SessionManager values
 * such as agentsstatus, numbertoupdate and existedcontactname, which a later push reads back. For
 * example, the callend branch uses values that the inbound branch wrote.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static so that the static generateNotification can reach it. It is replaced by a new
     * SessionManager on every incoming message, so it stays null until the first push arrives in
     * this process.
     */
    static SessionManager session;
    /**
     * A new database helper is created for each push from a logged-in session. getcustomername,
     * Notification and the contact sync thread all use it, so they must only run after
     * onMessageReceived has assigned it.
     */
    AppDatabaseHelper helper;
    /**
     * Entry point for every push, and it does nothing unless the session reports a logged-in user.
     * The data map becomes JSON, body is narrowed to the message or message2 value, and the
     * if/else chain below acts on at most one key. Everything sits inside an outer catch that only
     * logs. A missing key or bad JSON ends handling of that push quietly, and session values
     * already written stay written.
     */
    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A fresh SessionManager for each push, kept in the static field so the helpers further
        // down see the same instance.
        session = new SessionManager(getApplicationContext());
        if(session.isLoggedIn()) {
            // body starts as the text form of the data map, which is then parsed into json. When
            // the map holds message or message2, body is replaced by that value, and the replaced
            // text is what the broadcasts carry as their message extra.
            String body = ""+remoteMessage.getData();
            remoteMessage.getData().size();
            try {
                JSONObject json = new JSONObject(body);
                // message takes precedence over message2 when both keys are present.
                if (json.has("message")) {
                    body = json.getString("message");
                } else if (json.has("message2")) {
                    body = json.getString("message2");
                }
                helper = new AppDatabaseHelper(this);
                // With an empty data map no branch runs and nothing else happens.
                if (remoteMessage.getData().size() > 0) {
                    if (json.has("message")) {
                        // The new-messages flag is set before the sync is tried, so it stays set
                        // even if the sync or the parsing below fails.
                        session.setgreetingtype("newmessages","true");
                        try{

                            if (json.has("message")) {

                                // The message value is itself JSON. json1 is read for
                                // customernumber and then for messagetype, pushmessage or
                                // decryptedmsg, which choose the notification text below.
                                JSONObject json1 = new JSONObject(json.getString("message"));


                                // getString throws when datetime is absent, which jumps to this
                                // branch's catch before anything is synced or shown.
                                json1.getString("datetime");

                                // Records which customer the push concerns. The foreground check
                                // below compares this with messagenumber to tell whether the
                                // conversation on screen is this one.
                                session.setgreetingtype("smsnumberfrompush",""+json1.getString("customernumber"));

                                ServiceHandler serviceHandler2 = new ServiceHandler();
                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                // inDaylightTime selects the summer or winter short name for the
                                // current moment, and the name is uppercased.
                                String  timezone1 =  tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT).toUpperCase();
                                // A short name of GMT+05:30 becomes plus05:30 and GMT-04:00
                                // becomes minus04:00. A name without GMT or a sign passes through
                                // unchanged.
                                String timezone = timezone1.replaceAll("GMT","").replaceAll("\\+","plus").replaceAll("\\-","minus");

                                // This call runs on the FCM worker thread and blocks until the
                                // offline-message sync returns. The date parameter asks only for
                                // messages newer than the last stored one, so rows already saved
                                // are not fetched again. The company name is URL-encoded.
                                String jsonStr = serviceHandler2.makeServiceCall("https://portal.example/Mobile_Android_Version9/OffLineMessages2?"+
                                        "&servicepwd="+session.GetGreetingType("profilekey")+"&role=above" +
                                        "&Devicetype=android&companyname="+Uri.encode(session.getcompanyname())+"" +
                                        "&date="+helper.getlastsmstime()+"&timezone="+timezone+
                                        "&servicepwd2="+session.GetGreetingType("profilekey")+
                                        "&agentnumber="+session.getUserDetails().get("phone")+"");

                                // The parsed rows are stored first. The notification and broadcast
                                // logic below runs even when the response cannot be parsed,
                                // because that JSONException is caught right after the loop.
                                if(jsonStr != "" && jsonStr != null){
                                    try {
                                        JSONObject jsonObj = new JSONObject(jsonStr);
                                        // Success is compared ignoring case. Any other value
                                        // stores nothing but still continues to the notification
                                        // logic.
                                        if(jsonObj.getString("Success").toString().equalsIgnoreCase("true")){
                                            JSONArray jsonArray = jsonObj.getJSONArray("messages");
                                            // Rows are stored in server order. A row missing a
                                            // required key throws and ends the loop: the rows
                                            // before it stay stored and the rest are not saved.
                                            for(int i=0; i< jsonArray.length() ;i++){
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                String agentname="";
                                                String mediaurls="";
                                                String agentid = "";
                                                // agentid and AgentName are optional and stay empty
                                                // strings when absent.
                                                if(jsonObject.has("agentid")){
                                                    agentid=jsonObject.getString("agentid");

                                                }
                                                if(jsonObject.has("AgentName")){
                                                    agentname=jsonObject.getString("AgentName");
                                                }
                                                // mediaurls is filled only for voicemail rows. The
                                                // raw "media_urls" value is also passed separately,
                                                // as an empty string when a row lacks that key.
                                                if(jsonObject.getString("messagetype").equalsIgnoreCase("voicemail")){
                                                    mediaurls=jsonObject.getString("media_urls");
                                                }
                                                // For person-to-person messages this agent sent, the
                                                // stored agent name is the logged-in agent's own
                                                // name from the session, not the AgentName in the
                                                // row.
                                                if(jsonObject.getString("agentorcustomer").equalsIgnoreCase("p2p")
                                                        &&jsonObject.getString("type").equalsIgnoreCase("sent")){
                                                    agentname = session.GetGreetingType("agentname");
                                                }
                                                // Positional arguments: agent name, customer number,
                                                // virtual number, text, time, type, read flag,
                                                // voicemail media, message type, raw media_urls,
                                                // agentorcustomer and agent id.
                                                helper.addmessages(agentname,
                                                        jsonObject.getString("customernumber"),
                                                        jsonObject.getString("virtualnumber"),
                                                        jsonObject.getString("message"),
                                                        jsonObject.getString("datetime"),
                                                        jsonObject.getString("type"),
                                                        jsonObject.getString("readflag"),mediaurls,
                                                        jsonObject.getString("messagetype"),jsonObject.optString("media_urls"),
                                                        jsonObject.getString("agentorcustomer"),agentid);


                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // When the session value Isvisible is true, the code chooses
                                    // between a broadcast and a notification according to the open
                                    // conversation. When it is false, only a notification is
                                    // posted.
                                    if (session.GetGreetingType("Isvisible").equalsIgnoreCase("true")) {
                                        // No notification is posted for the conversation already
                                        // on screen, only the session values and the broadcast
                                        // below.
                                        if (session.GetGreetingType("messagenumber").equalsIgnoreCase(session.GetGreetingType("smsnumberfrompush"))) {
                                            // These values are written before the broadcast goes
                                            // out, so a receiver that reads the session sees them
                                            // already set.
                                            session.setgreetingtype("comingfromhome", "false");
                                            session.setgreetingtype("chatbubble", "true");
                                            // app in foreground, broadcast so the chat list refreshes
                                            try {
                                                Intent pushNotification = new Intent("pushNotification");
                                                pushNotification.putExtra("message", body);
                                                pushNotification.putExtra("pushtype", "messages");
                                                if (json.has("message")) {
                                                    pushNotification.putExtra("messagetype", "recvd");
                                                } else {
                                                    pushNotification.putExtra("messagetype", "sent");
                                                }
                                                // LocalBroadcastManager delivers only within this
                                                // app process, to receivers registered for the
                                                // pushNotification action.
                                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Another conversation is on screen. With
                                            // chatbubbleisopen true, only a notification is
                                            // posted. Otherwise a notification is posted, followed
                                            // by session writes and a broadcast.
                                            if (session.GetGreetingType("chatbubbleisopen").equalsIgnoreCase("true")){

                                                // Text rules shared by the visible paths. A
                                                // messagetype other than sent shows the image text,
                                                // and a sent messagetype shows nothing. A
                                                // pushmessage ending in "sent an image" shows the
                                                // image text, and any other pushmessage shows the
                                                // attachment text. With neither key, the
                                                // decryptedmsg is shown.
                                                if(json1.has("messagetype")) {
                                                    if (!json1.getString("messagetype").equalsIgnoreCase("sent")) {
                                                        NotificationSms("message",this,
                                                                numberformat2(getcustomername(json1.getString("customernumber")))
                                                                        + ": Sent an image", "LinkedPhone" );
                                                    }
                                                } else if(json1.has("pushmessage")){
                                                    if(json1.getString("pushmessage").endsWith("sent an image")) {
                                                        NotificationSms("message",this,
                                                                numberformat2(getcustomername(json1.getString("customernumber")))
                                                                + ": Sent an image", "LinkedPhone" );
                                                    } else {
                                                        NotificationSms("message",this,
                                                                numberformat2(getcustomername(json1.getString("customernumber")))
                                                                + ": Sent a file attachment not supported. Please check your email.", "LinkedPhone" );
                                                    }
                                                } else {
                                                    // decryptedmsg is URL-decoded as UTF-8, and each
                                                    // literal backslash-n pair then becomes a real line
                                                    // break. For example, Hi%20there\nBye turns into two
                                                    // lines, "Hi there" and "Bye".
                                                    NotificationSms("message",this,
                                                            numberformat2(getcustomername(json1.getString("customernumber")))
                                                                    + ": " + URLDecoder.decode(json1.getString("decryptedmsg"),"UTF-8").replaceAll("\\\\n", "\\\n"), "LinkedPhone" );
                                                }

                                            }else{
                                                if(json1.has("messagetype")) {
                                                    if (!json1.getString("messagetype").equalsIgnoreCase("sent")) {
                                                        NotificationSms("message",this,
                                                                numberformat2(getcustomername(json1.getString("customernumber")))
                                                                        + ": Sent an image", "LinkedPhone" );
                                                    }
                                                } else if(json1.has("pushmessage")){
                                                    if(json1.getString("pushmessage").endsWith("sent an image")) {
                                                        NotificationSms("message",this,
                                                                numberformat2(getcustomername(json1.getString("customernumber")))
                                                                        + ": Sent an image", "LinkedPhone" );
                                                    } else {
                                                        NotificationSms("message",this,
                                                                numberformat2(getcustomername(json1.getString("customernumber")))
                                                                        + ": Sent a file attachment not supported. Please check your email.", "LinkedPhone" );
                                                    }
                                                } else {
                                                    NotificationSms("message",this,
                                                            numberformat2(getcustomername(json1.getString("customernumber")))
                                                                    + ": " + URLDecoder.decode(json1.getString("decryptedmsg"),"UTF-8").replaceAll("\\\\n", "\\\n"), "LinkedPhone" );
                                                }

                                                // Only this path also rewrites chatbubble and the
                                                // from* values before broadcasting. Here chatbubble
                                                // becomes false, whereas the same-conversation path
                                                // above sets it to true.
                                                session.setgreetingtype("chatbubble", "false");
                                                session.setgreetingtype("fromchat", "true");
                                                session.setgreetingtype("fromcontact", "false");
                                                session.setgreetingtype("fromhistory", "false");
                                                try {
                                                    Intent pushNotification = new Intent("pushNotification");
                                                    pushNotification.putExtra("message", body);
                                                    pushNotification.putExtra("pushtype", "messages");
                                                    if (json.has("message")) {
                                                        pushNotification.putExtra("messagetype", "recvd");
                                                    } else {
                                                        pushNotification.putExtra("messagetype", "sent");
                                                    }
                                                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    } else {
                                        // App not visible: a notification is posted, with no
                                        // broadcast and no session changes.
                                        if(json1.has("messagetype")) {
                                            if (!json1.getString("messagetype").equalsIgnoreCase("sent")) {
                                                // Unlike the visible paths, a non-sent messagetype
                                                // depends on agentexists. A number known as an agent
                                                // shows the decrypted text, and any other number
                                                // shows the image text.
                                                if (helper.agentexists(json1.getString("customernumber"))) {
                                                    NotificationSms("message",this,
                                                            numberformat2(getcustomername(json1.getString("customernumber")))
                                                                    + ": " + URLDecoder.decode(json1.getString("decryptedmsg"), "UTF-8").replaceAll("\\\\n", "\\\n"), "LinkedPhone" );
                                                } else {
                                                    NotificationSms("message",this,
                                                            numberformat2(getcustomername(json1.getString("customernumber")))
                                                                    + ": Sent an image", "LinkedPhone" );
                                                }
                                            }
                                        } else if(json1.has("pushmessage")){
                                            if(json1.getString("pushmessage").endsWith("sent an image")) {
                                                NotificationSms("message",this,
                                                        numberformat2(getcustomername(json1.getString("customernumber")))
                                                                + ": Sent an image", "LinkedPhone" );
                                            } else {
                                                NotificationSms("message",this,
                                                        numberformat2(getcustomername(json1.getString("customernumber")))
                                                                + ": Sent a file attachment not supported. Please check your email.", "LinkedPhone" );
                                            }
                                        } else {
                                            NotificationSms("message",this,
                                                    numberformat2(getcustomername(json1.getString("customernumber")))
                                                            + ": " + URLDecoder.decode(json1.getString("decryptedmsg"), "UTF-8").replaceAll("\\\\n", "\\\n"), "LinkedPhone" );
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(json.has("status")){
                        try {
                            JSONObject statusobject = new JSONObject(json.getString("status"));
                            // The session's agentsstatus changes only when the status concerns the
                            // logged-in agent's own phone. The database row for the named agent is
                            // updated either way.
                            if (statusobject.getString("agentnumber").equalsIgnoreCase((String) session.getUserDetails().get("phone"))) {
                                session.setgreetingtype("agentsstatus", statusobject.getString("status"));
                            }
                            helper.updateagentstatus(statusobject.getString("status"),statusobject.getString("agentnumber"));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // The status broadcast has its own try, so it goes out even if parsing or
                        // the database update above failed.
                        try {
                            Intent pushNotification = new Intent("pushNotification");
                            pushNotification.putExtra("pushtype","status");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(json.has("contacts")){
                        json.getString("contacts");
                        // Visible app: a broadcast lets the open screens react. Hidden app:
                        // getcontactsfromserver syncs contacts in the background, and no broadcast
                        // is sent.
                        if(session.GetGreetingType("Isvisible").equalsIgnoreCase("true")) {
                            try {
                                Intent pushNotification = new Intent("pushNotification");
                                pushNotification.putExtra("pushtype", "contacts");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            getcontactsfromserver();
                        }
                    } else if(json.has("notes")){
                        // With notestate set to update, the changed comments come inline in the
                        // push. Any other notestate makes the device fetch comments from the
                        // server instead.
                        String notes = json.getString("notes");
                        JSONObject commentsobject = new JSONObject(notes);
                        // A JSONException here, such as a missing notestate, goes to the outer
                        // catch, so neither branch runs and neither does the notes broadcast
                        // below.
                        if(commentsobject.getString("notestate").equalsIgnoreCase("update")){
                            try {
                                JSONArray jsonArray = commentsobject.getJSONArray("comments");
                                if (jsonArray.length() > 0) {
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject expJson = jsonArray.getJSONObject(k);
                                        // Only updatenote is called for inline comments. Inserting
                                        // unknown comment ids happens only in the fetch branch
                                        // below.
                                        helper.updatenote(expJson.getString("commentid"),expJson.getString("state"),
                                                expJson.getString("getComment"),expJson.getString("getDate")
                                                ,expJson.getString("AgentName"),expJson.getString("customername")
                                                ,expJson.getString("menuoptionname"));
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ServiceHandler serviceHandler = new ServiceHandler();
                            // The last stored note time is sent as the date parameter of the
                            // request.
                            String time = helper.getlastnotetime();
                            // The company name is URL-encoded, as in the message sync.
                            String jsonStr = serviceHandler.makeServiceCall("https://portal.example/Mobile_Android_Version9/OfflineComments?Devicetype=android" +
                                    "&companyname=" + Uri.encode(session.getcompanyname())+"" +
                                    "&servicepwd="+session.GetGreetingType("profilekey")+"&date="+time+
                                    "&role=above&agentnumber="+session.getUserDetails().get("phone")+"" +
                                    "&servicepwd2="+session.GetGreetingType("profilekey")+"");
                            try {
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                // The comments endpoint's flag key is lowercase success, unlike
                                // the Success key read by the message sync.
                                if (jsonObj.getString("success").equalsIgnoreCase("true")) {
                                    try {
                                        JSONArray jsonArray = jsonObj.getJSONArray("comments");
                                        if (jsonArray.length() > 0) {
                                            for (int k = 0; k < jsonArray.length(); k++) {
                                                JSONObject expJson = jsonArray.getJSONObject(k);
                                                // Upsert by commentid: an id already stored is
                                                // updated, and a new id is inserted with the status
                                                // "created".
                                                if(helper.commentidexists(expJson.getString("commentid"))){
                                                    helper.updatenote(expJson.getString("commentid"),expJson.getString("state"),
                                                            expJson.getString("getComment"),expJson.getString("getDate")
                                                            ,expJson.getString("AgentName"),expJson.getString("customername")
                                                            ,expJson.getString("menuoptionname"));
                                                } else {
                                                    helper.setcustomercomments(expJson.getString("customerID"),
                                                            expJson.getString("getComment"), expJson.getString("getDate"),"created",
                                                            expJson.getString("state"),expJson.getString("customername")
                                                            ,expJson.getString("menuoptionname"),expJson.getString("AgentName"),
                                                            expJson.getString("commentid"));
                                                }
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // After either notes branch, the broadcast is sent only when notesvisible
                        // is true, and chatbubble is cleared before it.
                        if(session.GetGreetingType("notesvisible").equalsIgnoreCase("true")) {
                            session.setgreetingtype("chatbubble", "false");
                            try {
                                Intent pushNotification = new Intent("pushNotification");
                                pushNotification.putExtra("pushtype","notes");
                                pushNotification.putExtra("message", body);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if(json.has("inbound")) {
                        // inboundcalling is held false while the call is processed. It becomes
                        // true only at the end, after the notification and the contact steps; a
                        // JSONException before that point leaves it false.
                        session.setgreetingtype("inboundcalling","false");
                        session.setgreetingtype("receiveddata",""+json.getString("inbound"));
                        // The agent is marked busy and the status broadcast goes out before the
                        // payload is parsed, so even a malformed inbound payload changes the
                        // status.
                        session.setgreetingtype("agentsstatus","busy");
                        try {
                            Intent pushNotification = new Intent("pushNotification");
                            pushNotification.putExtra("pushtype","status");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(""+json.getString("inbound"));

                            String name = "";

                            String time = "";
                            // Names of one character or less on both sides count as missing. For
                            // example, firstname "" and lastname "" with customernumber
                            // +15551234567 shows "+1 (555) 123-4567", while firstname "Ann" with
                            // lastname "" gives "Ann " (with a trailing space).
                            if(jsonObject.getString("firstname").length()<=1&&jsonObject.getString("lastname").length()<=1) {
                                // Every non-digit is removed before formatting, so
                                // "+1-555-123-4567" becomes 15551234567.
                                name = jsonObject.getString("customernumber").replaceAll("[^\\d]","");
                                name = numberformat2(name);
                            } else {
                                name = caseFirst(jsonObject.getString("firstname")+" "+jsonObject.getString("lastname"));
                            }
                            // With an empty lastcalldate, time stays empty, so getTimeString is
                            // only ever given a non-empty string.
                            if (jsonObject.getString("lastcalldate").length()>0){
                                time = getTimeString(jsonObject.getString("lastcalldate"));
                            }
                            String notes = jsonObject.getString("lastcomment");
                            session.setgreetingtype("contactexists","false");
                            // The notification and incomingnumber use customernumber, while the
                            // phonebook steps below key on virtualnumber; both have '+' removed.
                            session.setgreetingtype("incomingnumber",jsonObject.getString("customernumber").replaceAll("\\+", ""));
                            // The screen pop is posted before any phonebook change, so the alert
                            // appears even if the contact work fails.
                            Notification(this,name,time,notes,jsonObject.getString("customernumber").replaceAll("\\+",""),jsonObject.getString("menuoptionname"));
                            // On Android 6.0 and later, WRITE_CONTACTS must be granted at runtime;
                            // below that the check is skipped. Without the permission, the contact
                            // steps do not run, but inboundcalling still becomes true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&& checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                                    try {
                                        // getContactName returns the first match's display name
                                        // for the virtual number, or the string "true" when no
                                        // contact matches, so the test below checks for absence.
                                        String contactexists = getContactName(jsonObject.getString("virtualnumber").replaceAll("\\+",""), this);
                                        if(contactexists.equalsIgnoreCase("true")){
                                            // No contact exists, so one is created under the
                                            // caller's name. "contactexists" becomes "new"; the
                                            // number is saved so callend replaces that contact.
                                            session.setgreetingtype("contactexists","new");
                                            session.setgreetingtype("numbertoupdate",jsonObject.getString("virtualnumber").replaceAll("\\+", ""));
                                            session.setgreetingtype("existedcontactname",name.trim());
                                            try {
                                                // When the manufacturer name starts with one of a
                                                // fixed list of prefixes, the number's custom label
                                                // is the menu option name. On every other device it
                                                // is the app's fixed label.
                                                if(Build.MANUFACTURER.toLowerCase().startsWith("motorola")
                                                        ||Build.MANUFACTURER.toLowerCase().startsWith("pixel")
                                                        ||Build.MANUFACTURER.toLowerCase().startsWith("google")
                                                        ||Build.MANUFACTURER.toLowerCase().startsWith("lenovo")
                                                        ||(Build.MANUFACTURER.toLowerCase().startsWith("oppo"))) {
                                                    createcontact(name.trim(),jsonObject.getString("virtualnumber").replaceAll("\\+",""), caseFirst("Menu Option: "
                                                            +jsonObject.getString("menuoptionname")),this,caseFirst(jsonObject.getString("menuoptionname")));
                                                } else {
                                                    createcontact(name.trim(),jsonObject.getString("virtualnumber").replaceAll("\\+",""), caseFirst("Menu Option: "
                                                            +jsonObject.getString("menuoptionname")),this,"LinkedPhone");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try{
                                                // Existing contact: it is deleted and recreated as
                                                // "LP - " plus the caller's name, with "Menu Option:
                                                // " and the option name as its company.
                                                // contactexists "true" and existedcontactname record
                                                // this for later pushes.
                                                session.setgreetingtype("contactexists","true");
                                                session.setgreetingtype("numbertoupdate",jsonObject.getString("virtualnumber").replaceAll("\\+", ""));
                                                session.setgreetingtype("existedcontactname",name.trim());
                                                // deleteContact removes the whole contact that
                                                // matches this number first, not just its phone row.
                                                deleteContact(this,session.GetGreetingType("numbertoupdate"),contactexists);

                                                try {
                                                    if(Build.MANUFACTURER.toLowerCase().startsWith("motorola")||Build.MANUFACTURER.toLowerCase().startsWith("pixel")
                                                            ||Build.MANUFACTURER.toLowerCase().startsWith("google")||Build.MANUFACTURER.toLowerCase().startsWith("lenovo")
                                                            ||(Build.MANUFACTURER.toLowerCase().startsWith("oppo"))) {
                                                        createcontact("LP - "+name.trim(),jsonObject.getString("virtualnumber").replaceAll("\\+",""), caseFirst("Menu Option: "
                                                                +jsonObject.getString("menuoptionname")),this,caseFirst(jsonObject.getString("menuoptionname")));
                                                    } else {
                                                        createcontact("LP - "+name.trim(),jsonObject.getString("virtualnumber").replaceAll("\\+",""), caseFirst("Menu Option: "
                                                                +jsonObject.getString("menuoptionname")),this,"LinkedPhone");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            session.setgreetingtype("inboundcalling","true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(json.has("callend")) {
                        // Removes notification 5, the inbound screen pop posted by Notification,
                        // and notification 88.
                        try {
                            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nMgr.cancel(5);
                            nMgr.cancel(88);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clears the call state that the inbound branch and Notification set,
                        // including the pushed customer number.
                        session.setgreetingtype("customerisoncall","false");
                        session.setgreetingtype("inboundcalling","false");
                        session.setgreetingtype("selectedcustomernumberfrompush","");
                        // Status returns to Enabled only if it is still Busy in any letter case,
                        // which the inbound branch sets as "busy". A status that a status push
                        // changed in the meantime is left alone.
                        if (session.GetGreetingType("agentsstatus").equalsIgnoreCase("Busy")) {
                            session.setgreetingtype("agentsstatus","Enabled");
                            try {
                                Intent pushNotification = new Intent("pushNotification");
                                pushNotification.putExtra("pushtype","status");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try{
                            // On every callend, the contact for numbertoupdate is replaced by one
                            // named after the company, with an empty company field and the app
                            // label. This happens whether or not the last inbound call created or
                            // replaced a contact.
                            deleteContact(this,session.GetGreetingType("numbertoupdate"),session.GetGreetingType("existedcontactname"));
                            createcontact(session.getcompanyname(),session.GetGreetingType("numbertoupdate"), "",this,"LinkedPhone");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(json.has("callwaiting")){
                        try {
                            JSONObject jsonObject = new JSONObject(json.getString("callwaiting"));
                            // The nested callwaiting field supplies the notification text. A
                            // payload without it is only logged.
                            callwaitNotification(this,jsonObject.getString("callwaiting"),"LinkedPhone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(json.has("company")){
                        try {
                            JSONObject jsonObject = new JSONObject(json.getString("company"));
                            // Acts only when the pushed company name differs from the stored one,
                            // ignoring case. A matching name does nothing, not even a broadcast.
                            if (!session.getcompanyname().equalsIgnoreCase(""+jsonObject.getString("newcompanyname"))) {
                                session.createcompany(""+jsonObject.getString("newcompanyname"));
                                session.setgreetingtype("companynameupdated","true");
                                try{
                                    // The picture is downloaded and saved on a new thread because
                                    // getBitmapFromURL blocks on the network. The rest of this
                                    // branch does not wait for it.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The URL and the file name both use the company
                                                // name without spaces followed by the agent id. The
                                                // session already holds the new name at this point.
                                                Bitmap bitmap =
                                                        getBitmapFromURL("https://portal.example/profilepic/"+session.GetGreetingType("profilekey")+"/agent/"
                                                                +session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png");
                                                // If the download failed, bitmap is null and
                                                // SaveImage returns without touching the old file.
                                                SaveImage(bitmap,"agent",""+session.getcompanyname().replace(" ","")+session.GetGreetingType("agentid")+".png");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Each entry in the hidden customer folder whose name differs from
                                // the new company name is deleted. isDirectory skips the loop when
                                // the folder is missing.
                                String extStorage = Environment.getExternalStorageDirectory()+"/LinkedPhone/.customer";
                                File path = new File(extStorage);
                                if (path.isDirectory()) {
                                    String[] children = path.list();
                                    for (int j = 0; j < children.length; j++) {
                                        if(!children[j].equalsIgnoreCase(session.getcompanyname())){
                                            new File(path, children[j]).delete();
                                        }
                                    }
                                }
                                try {
                                    Intent pushNotification = new Intent("pushNotification");
                                    pushNotification.putExtra("pushtype","company");
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                remoteMessage.getNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the call-waiting alert with id 99 on channel my_channel_03, so a newer call-wait push
     * replaces the previous alert. Tapping opens MainScreen and dismisses it. Only
     * Resources.NotFoundException is caught here; other exceptions propagate to the catch-all in
     * onMessageReceived.
     */
    private static void callwaitNotification(Context ctx, String msg, String title) {
        try {
            long when =  System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            new Notification(R.drawable.linkedphonelogocircle, msg, when);
            NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(ctx);
            Intent notificationIntent = new Intent(ctx, MainScreen.class);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for an
            // equal MainScreen intent. NotificationSms uses the same code and target class, so
            // only the newest of these notifications keeps a live tap action.
            PendingIntent intent = PendingIntent.getActivity(ctx, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
            }
            else {
                mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
            }
            mBuilder
                    .setTicker(title)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(intent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setLights(Color.GREEN, 300, 300)
                    .setColor(ctx.getResources().getColor(R.color.white))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setChannelId("my_channel_03")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentText(msg)
                    .build();
            NotificationManager notificationManager1 = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only on Android 8.0 and later, and notify needs the channel to be
            // created first. Creating an existing channel again is allowed, so this runs on every
            // call.
            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_03", "Call Wait Notifications", NotificationManager.IMPORTANCE_HIGH);
                notificationManager1.createNotificationChannel(notificationChannel);
            }
            notificationManager1.notify(99, mBuilder.build());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Posts the chat notification with id 0 on my_channel_01, so each new message notification
     * replaces the previous one instead of stacking. Auto-cancel is off, so the notification stays
     * after a tap. It reads the static session and needs a push to have set it.
     */
    public void NotificationSms(String type,Context ctx, String msg, String title) {
        long when =  System.currentTimeMillis();

        Intent notificationIntent = null;

        // For message types with no chat bubble open, the session is set to open the chat tab at
        // position 0. The intent chosen in this block is replaced right below, so only these
        // session writes carry forward.
        if(type.equalsIgnoreCase("message")
                ||type.equalsIgnoreCase("message2")){
            if(session.GetGreetingType("chatbubbleisopen").equalsIgnoreCase("false")){
                session.setgreetingtype("msgcurrentposition","0");
                session.setgreetingtype("currenttab","chat");
                notificationIntent = new Intent(ctx, MainScreen.class);
            } else {
                notificationIntent = new Intent();
            }

        }

        // The tap target is always MainScreen. NEW_TASK is needed to start an activity from a
        // service context, and SINGLE_TOP with CLEAR_TOP reuses an existing MainScreen rather than
        // stacking a copy.
        notificationIntent = new Intent(ctx, MainScreen.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent intent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
        }
        else {
            mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
        }
        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + ctx.getPackageName() + "/raw/music");


        mBuilder.setTicker(title)
                .setWhen(when)
                .setColor(ctx.getResources().getColor(R.color.white))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH)
                .setChannelId("my_channel_01")
                .setAutoCancel(false);

        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            // The channel's user-visible name comes from the sms_notifications string resource.
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", getString(R.string.sms_notifications), NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(0, mBuilder.build());

    }
    /**
     * Static variant that posts with id 0, the same id NotificationSms uses, so the two replace
     * each other. With a message type and no chat bubble open, the tap opens MainScreen with the
     * reuse flags; the contact type opens plain MainScreen. It reads the static session, so a push
     * must have set it first.
     */
    private static void generateNotification(String type,Context ctx, String msg, String title) {
        try {

            long when =  System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            new Notification(R.drawable.linkedphonelogocircle, msg, when);
            NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(ctx);
            Random r = new Random();
            r.nextInt(8999);
            Intent notificationIntent = null;
            if(type.equalsIgnoreCase("message")
                    ||type.equalsIgnoreCase("message2")){
                if(session.GetGreetingType("chatbubbleisopen").equalsIgnoreCase("false")){
                    session.setgreetingtype("msgcurrentposition","0");
                    session.setgreetingtype("currenttab","chat");
                    notificationIntent = new Intent(ctx, MainScreen.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    notificationIntent = new Intent();
                }

            } else if(type.equalsIgnoreCase("contact")){
                notificationIntent = new Intent(ctx, MainScreen.class);
            }
            PendingIntent intent = PendingIntent.getActivity(ctx, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
            }
            else {
                mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
            }
            Notification notification2 = mBuilder
                    .setTicker(title)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(intent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setLights(Color.GREEN, 300, 300)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(msg)
                    .build();
            // Auto-cancel, sound and vibration are added to the built object's flag fields as
            // well, on top of the builder settings.
            notification2.flags |= Notification.FLAG_AUTO_CANCEL;
            notification2.defaults |= Notification.DEFAULT_SOUND;
            notification2.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(0, notification2);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Resolves a display name in this order: the stored contact name, then the stored agent name,
     * then "No Caller ID" for the spellings Un Available or Unavailable, and finally the number
     * itself. Both lookups return JSON text with a name field. Any exception, such as text that
     * cannot be parsed, returns the raw number. For example, no contact plus agent name Sam gives
     * Sam.
     */
    public String getcustomername(String number) {

        String customername;
        try {

            customername = helper.getcontactname(number);
            JSONObject jsonObject1 = new JSONObject(customername);
            customername = jsonObject1.getString("name").trim();
            if (customername.length() > 0) {
                return customername;
            } else {
                customername = helper.getagentname(number);
                jsonObject1 = new JSONObject(customername);
                customername = jsonObject1.getString("name").trim();
                if (customername.length() > 0) {

                } else {
                    if(number.equalsIgnoreCase("Un Available")||number.equalsIgnoreCase("Unavailable")) {
                        customername = "No Caller ID";
                    } else {
                        customername = number;
                    }
                }
            }

        } catch (Exception e) {
            return number;
        }
        try {
            if (number == "user00000000") {
                System.out.println(number);
            }
        } catch (Exception e) {

        }
        return customername;
    }

    /**
     * Shows the inbound call screen pop with id 5, which the callend branch cancels, after
     * cancelling notification 1. It first writes the session values for the pushed customer: the
     * database customer id, the selected number and a set of navigation flags.
     */
    public void Notification(Context ctx,String name,String time,String notes,String custnumber,String menuoptionname) {
        String  customername=name;
        // numberformat2 changes only a digit-only name. A text name or an already formatted number
        // passes through unchanged, so the second call in the title changes nothing.
        customername = numberformat2(customername);
        try{
            // A failed id lookup is only logged; the remaining session values are still written.
            session.setgreetingtype("customerid",helper.getcontactid(custnumber));
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.setgreetingtype("inboundpushnotification", "true");
        session.setgreetingtype("selectedcustomernumber",custnumber);
        session.setgreetingtype("selectedcustomernumberfrompush",custnumber);
        session.setgreetingtype("frominboundalert","true");
        session.setgreetingtype("screepopisopened","true");
        session.setgreetingtype("noteslistcurrentposition","0");
        session.setgreetingtype("contacttype","customer");
        session.setgreetingtype("fromhome","notes");
        session.setgreetingtype("comingfromhomepage","false");
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
        Intent intent = new Intent(ctx, ActiveCalls.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("comingfrominboundpush","true");
        // Tapping opens ActiveCalls with comingfrominboundpush set to the string "true", and
        // auto-cancel then removes the alert.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent anser = new Intent(ctx,callanswer.class);
        Intent dialIntent = new Intent(ctx, MainScreen.class);
        Bundle b = new Bundle();
        b.putInt("userAnswer", 1);
        anser.putExtras(b);
        Bundle b1 = new Bundle();
        b1.putInt("userAnswer", 2);
        dialIntent.putExtras(b1);
        PendingIntent.getBroadcast(ctx, 12345, anser, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent.getBroadcast(ctx, 12345, dialIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
        }
        else {
            mBuilder.setSmallIcon(R.drawable.linkedphonelogocircle);
        }
        // Notes "ok", two characters, show "Last Note: ok". An empty or one-character note shows
        // "Last Call: " with the getTimeString label, which can be empty.
        if(notes.length()>1){
            mBuilder.setTicker("")
                    .setColor(ctx.getResources().getColor(R.color.white))
                    .setContentTitle("Call From: "+numberformat2(customername))
                    .setContentText("Last Note: "+notes)
                    .setContentIntent(pIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setChannelId("my_channel_02")
                    .setAutoCancel(true);
        } else {
            mBuilder.setTicker("")
                    .setColor(ctx.getResources().getColor(R.color.white))
                    .setContentTitle("Call From: "+numberformat2(customername))
                    .setContentText("Last Call: "+time)
                    .setContentIntent(pIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setChannelId("my_channel_02")
                    .setAutoCancel(true);
        }
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_02", "Inbound Notifications", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(5, mBuilder.build());
    }
    /**
     * Turns a UTC timestamp in yyyy-MM-dd HH:mm:ss form into a short label: a clock time for
     * today, a weekday name for the seven days before, and day plus month for any other date. When
     * no label results, the input itself is returned.
     */
    public String getTimeString(String timeStr) {
        String timelabel = timeStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        sdf2.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        Date today = new Date();
        // Today's date is taken in UTC and compared with the input's first ten characters, so
        // "today" follows the UTC calendar rather than the device's.
        String todaydate = sdf2.format(today);
        timelabel = "";
        try {
            // These output formats use the device's default zone and locale. A UTC time of 23:30
            // therefore shows as 05:00 AM on a device at UTC+05:30.
            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat sdfc1 = new SimpleDateFormat("dd MMM");
            SimpleDateFormat dc = new SimpleDateFormat("E");
            // An input shorter than ten characters makes substring throw. That reaches the outer
            // catch with an empty label, so "" is returned.
            if (todaydate.equalsIgnoreCase(timeStr.substring(0, 10))) {
                try {
                    timelabel = sdf1.format(sdf.parse(timeStr));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The seven past days come from subtracting 1 to 7 days from the device-local now
                // and are then formatted in UTC for the comparison. A match gives the abbreviated
                // weekday, such as Tue; no match gives a two-digit day and a short month name.
                Calendar today1 = Calendar.getInstance();
                today1.add(Calendar.DATE, -1);
                Calendar today2 = Calendar.getInstance();
                today2.add(Calendar.DATE, -2);
                Calendar today3 = Calendar.getInstance();
                today3.add(Calendar.DATE, -3);
                Calendar today4 = Calendar.getInstance();
                today4.add(Calendar.DATE, -4);
                Calendar today5 = Calendar.getInstance();
                today5.add(Calendar.DATE, -5);
                Calendar today6 = Calendar.getInstance();
                today6.add(Calendar.DATE, -6);
                Calendar today7 = Calendar.getInstance();
                today7.add(Calendar.DATE, -7);
                if (timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today1.getTime()))
                        || timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today2.getTime()))
                        || timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today3.getTime()))
                        || timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today4.getTime()))
                        || timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today5.getTime()))
                        || timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today6.getTime()))
                        || timeStr.substring(0, 10).equalsIgnoreCase(sdf2.format(today7.getTime()))) {
                    timelabel = dc.format(sdf.parse(timeStr));
                } else {
                    timelabel = sdfc1.format(sdf.parse(timeStr));
                }
            }
            // A same-day parse failure leaves the label empty, so the label falls back to the
            // input string.
            if (timelabel.length() != 0) {
            } else {
                timelabel = timeStr;
            }
        } catch (Exception e) {
            // keep whatever label was computed before the failure
            e.printStackTrace();
        }
        return  timelabel;
    }
    /**
     * Formats digit-only strings of 10, 11 or 12 digits into a phone layout; anything else comes
     * back only trimmed. Examples: 15551234567 becomes +1 (555) 123-4567, dropping the first
     * digit; 5551234567 becomes +1 (555)-123-4567; 915551234567 becomes (555) 123-4567, dropping
     * the first two digits.
     */
    public String numberformat2(String number) {
        String custno = number.trim();


        if (custno.matches("^[0-9]*$")) {
            if (custno.length() > 2) {
                // At most one layout applies. After a rewrite, custno contains symbols and is 17
                // or 14 characters long, so the later length checks fail.
                if (custno.length() == 11) {
                    custno = "+1 (" + custno.substring(1, 4) + ") " + custno.substring(4, 7) + "-" + custno.substring(7);
                }
                if (custno.length() == 10) {
                    custno = "+1 (" + custno.substring(0, 3) + ")-" + custno.substring(3, 6) + "-" + custno.substring(6);
                }
                if (custno.length() == 12) {
                    custno = "(" + custno.substring(2, 5) + ") " + custno.substring(5, 8) + "-" + custno.substring(8);
                }
            }
        }
        number = custno;
        return number;
    }
    /**
     * Inserts a new phonebook contact in one batch: a raw contact with no account, then name,
     * phone and organization rows, plus a photo row when the logo decodes. profilestatus becomes
     * the company field and displayname the number's custom label. No duplicate check is made, and
     * a failed batch is only logged.
     */
    public   void createcontact(String name,String number,String profilestatus,Context ctx,String displayname){
        ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation> ();
        // Index 0 is the raw contact insert, and each later row points back to it, so that insert
        // must stay first in ops.
        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name) // Name of the Person to add
                .build());
        // Phone type 0 is the custom type, so the LABEL value, displayname, is what the phonebook
        // shows for this number.
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number) // Number of the person to add
                .withValue(Phone.TYPE, 0) // Type of Mobile Number
                .withValue(Phone.LABEL, displayname).build());// Custom label for the number
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY, profilestatus)
                .withValue(Organization.TITLE, "")
                .build());
        Bitmap bitmap12 =  BitmapFactory.decodeResource(ctx.getResources(), R.drawable.linkedphonelogo3);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(bitmap12!=null){
            // PNG ignores the quality argument. IS_SUPER_PRIMARY makes this the contact's main
            // photo.
            bitmap12.compress(Bitmap.CompressFormat.PNG, 75, baos);
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
                    .build());
            try {
                baos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // apply the batch to add the contact to the phonebook
        try {
            // Uses this service's content resolver rather than ctx's. Every call in this class
            // passes the service itself as ctx.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up a number in the phonebook and returns the first match's contact id, or the string
     * "true" when nothing matches.
     */
    public String contactExists(Context context, String number) {
        String id = "true";
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection ={ContactsContract.PhoneLookup._ID,ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(lookupUri,projection,null, null, null);

        try{

            if(cursor.moveToFirst()){
                id = cursor.getString(0);
            }
        }
        finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return id;
    }
    /**
     * Same lookup as contactExists, but returns the first match's display name. It returns "true"
     * when no contact matches or the query yields no cursor.
     */
    public String getContactName(String phoneNumber,Context context) {
        Uri uri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName="true";
        Cursor cursor=context.getContentResolver().query(uri,projection,null,null,null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }
    /**
     * Finds the first phonebook entry that matches the phone number and deletes that contact,
     * returning true. With no match, it shows a short toast and returns false. Any exception also
     * returns false.
     */
    public static boolean deleteContact(Context ctx, String phone, String name) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                // The lookup key from the PhoneLookup row feeds a CONTENT_LOOKUP_URI delete, which
                // removes the aggregate contact together with its raw contacts and all their
                // numbers.
                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                ctx.getContentResolver().delete(uri, null, null);
            } else {
                Toast.makeText(ctx, "count " + 0, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            System.out.println(e.getStackTrace());
            return false;
        } finally {
            cur.close();
        }
        return true;
    }
    /**
     * Writes bmp as a PNG into the dot-prefixed folder named by type under the app folder on
     * external storage, replacing any file with the same name. A null bitmap returns at once, so
     * the previous file stays. Write errors are only logged.
     */
    private static void SaveImage(Bitmap bmp,String type,String filename) {
        if (bmp == null) return;
        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File directory_SaveImageAcc = new File(extStorage + "/LinkedPhone/."+type);
        directory_SaveImageAcc.mkdirs();

        File file = new File(directory_SaveImageAcc, filename);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads and decodes an image and blocks until done, so it must run off the main thread, as
     * the company branch does. Any failure returns null, and decodeStream also yields null when
     * the data is not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Starts the contact sync on a new thread, only when Utility.isOnline reports a connection.
     * The request sends the agent's phone, the profile key and the stored customer_latesttime. The
     * response may set agentsstatus, moves that cursor, replaces each returned customer in the
     * database and then removes the customers listed under deletecustomer.
     */
    private void getcontactsfromserver() {
        // fetch the latest data only when the phone is online
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        if (Utility.isOnline(cm) == true) {
            new Thread() {
                @Override
                public void run() {
                    ServiceHandler serviceHandler1 = new ServiceHandler();
                    String jsonStr = serviceHandler1.makeServiceCall("https://portal.example/Mobile_Android_Version9/GetLatestData?" +
                            "phoneNumber="+(String) session.getUserDetails().get("phone")+"&servicepwd="+session.GetGreetingType("profilekey")+"" +
                            "&contacttime="+session.GetGreetingType("customer_latesttime")+"");
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if(jsonObj.getString("success").equalsIgnoreCase("true")){
                            // agentstatus is optional; when present, it overwrites the session
                            // status exactly as sent.
                            if(jsonObj.has("agentstatus")){
                                session.setgreetingtype("agentsstatus",""+jsonObj.getString("agentstatus"));
                            }
                            if(jsonObj.has("customer_latesttime")){
                                // The cursor advances before the rows are stored. A row that
                                // fails is skipped and not fetched again next time; the other rows
                                // are still stored.
                                session.setgreetingtype("customer_latesttime",""+jsonObj.getString("customer_latesttime"));
                            }
                            try {
                                // When customerinfo is missing, the JSONException caught below
                                // also skips the deletecustomer step, since both sit in the same
                                // try.
                                JSONArray jsonArray = jsonObj.getJSONArray("customerinfo");
                                if (jsonArray.length() > 0) {
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject expJson = jsonArray.getJSONObject(k);
                                        try {
                                        // A row whose id equals justcreatedcustomerid is skipped
                                        // while the marker is set. The first other row clears the
                                        // marker. With marker 42, rows 42 then 7 skip 42; rows 7
                                        // then 42 store both.
                                        if(!session.GetGreetingType("justcreatedcustomerid").equalsIgnoreCase(expJson.getString("customerID"))) {
                                            session.setgreetingtype("justcreatedcustomerid","");
                                            try {
                                                // The old copy of the customer is deleted first, and
                                                // a failed delete is ignored. The fresh row and its
                                                // emails, addresses and phone numbers are inserted
                                                // after it.
                                                helper.delete_selected_contact(expJson.getString("customerID"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            helper.setcustomers(expJson.getString("customerID"),
                                                    expJson.getString("firstName").trim(), expJson.getString("lastName").trim(),
                                                    expJson.getString("profilestatus").trim(), expJson.getString("designation").trim(),
                                                    expJson.getString("snippets").trim(), expJson.getString("dateofbirth").trim(), expJson.getString("photo"),
                                                    expJson.getString("notes").trim(), expJson.getString("companyname").trim(), "contacts");
                                            // A JSONException in these child arrays ends only this
                                            // customer. The main row and the children before the
                                            // error stay stored, and the loop moves on to the next
                                            // customer.
                                            JSONArray jsonArray1 = expJson.getJSONArray("email");
                                            if (jsonArray1.length() > 0) {
                                                for (int u = 0; u < jsonArray1.length(); u++) {
                                                    JSONObject obj = jsonArray1.getJSONObject(u);
                                                    helper.setcustomeremail(expJson.getString("customerID"), obj.getString("email"),obj.getString("type"), obj.getString("id"));
                                                }
                                            }
                                            JSONArray jsonArray3 = expJson.getJSONArray("address");
                                            if (jsonArray3.length() > 0) {
                                                for (int q = 0; q < jsonArray3.length(); q++) {
                                                    JSONObject obj3 = jsonArray3.getJSONObject(q);
                                                    helper.setcustomeraddress(expJson.getString("customerID"), obj3.getString("appartementno"), obj3.getString("street"), obj3.getString("pincode"),
                                                            obj3.getString("city"), obj3.getString("state"), obj3.getString("country"), obj3.getString("type"), obj3.getString("id"));
                                                }
                                            }
                                            JSONArray jsonArray2 = expJson.getJSONArray("phoneNumber");
                                            if (jsonArray2.length() > 0) {
                                                for (int j = 0; j < jsonArray2.length(); j++) {
                                                    JSONObject obj2 = jsonArray2.getJSONObject(j);
                                                    helper.setcustomerphonenumbers(expJson.getString("customerID"), obj2.getString("phonenumber"), obj2.getString("phoneid"), obj2.getString("type"),obj2.getString("sate"),"");
                                                }
                                            }
                                        }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                try {
                                    // Deletions run after all inserts, so a customer that is both
                                    // returned and listed for deletion ends up removed.
                                    if(jsonObj.has("deletecustomer")){
                                        JSONArray jsonArray4 = jsonObj.getJSONArray("deletecustomer");
                                        for (int c = 0; c < jsonArray4.length(); c++) {
                                            JSONObject obj2 = jsonArray4.getJSONObject(c);
                                            try {
                                                helper.deletecontact(obj2.getString("customerID"));
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
    /**
     * Returns word unchanged, so names and menu options keep the casing the server sent.
     */
    public static String caseFirst( String word){
        return word;
    }
}
