package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.admin.linkedphone.util.AppDatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyFirebaseMessagingService as FCM runs it: created from the manifest and handed each data push. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private final Application app = (Application) AppHost.context();
    private final List<String> broadcasts = new ArrayList<>();
    private SessionManager session;
    private AppDatabaseHelper helper;
    private MyFirebaseMessagingService fcm;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(app);
        helper = new AppDatabaseHelper(app);
        fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("pushtype"));
            }
        }, new IntentFilter("pushNotification"));
    }

    private void push(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        fcm.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static final String DAN_TEXTS = "{\"datetime\":\"2026-11-05 09:00:00\",\"customernumber\":\"14155550201\",\"decryptedmsg\":\"Can%20I%20move%20it%3F\"}";

    @Test
    public void nothingHappensWhenNobodyIsLoggedIn() {
        push("status", "{\"agentnumber\":\"14155550101\",\"status\":\"Busy\"}");
        push("message", DAN_TEXTS);
        assertTrue(broadcasts.isEmpty());
        assertNull(posted(0));
        assertEquals("0", helper.totalmessages());
    }

    @Test
    public void messageIsFetchedThenBroadcastInItsOpenConversationElseNotified() {
        AppHost.signIn("14155550101");
        helper.deleteMessagesTable();
        session.setgreetingtype("Isvisible", "true");
        session.setgreetingtype("messagenumber", "14155550201");
        push("message", DAN_TEXTS);
        assertEquals("3", helper.totalmessages());
        assertEquals("[messages]", broadcasts.toString());
        assertNull(posted(0));

        session.setgreetingtype("Isvisible", "false");
        push("message", DAN_TEXTS);
        assertEquals("3", helper.totalmessages());
        assertTrue(text(posted(0)), text(posted(0)).endsWith(": Can I move it?"));
        assertEquals("[messages]", broadcasts.toString());
    }

    private String agentStatus(String phone) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT a.status FROM agents a, agentphonenumber p "
                + "WHERE a.agentid = p.agentid AND p.phonenumber = ?", new String[] {phone})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Play services hands a push to firebase-messaging's receiver in the manifest, which binds the MESSAGING_EVENT service. */
    @Test
    public void aPushFromPlayServicesReachesTheServiceThroughTheManifestsReceiver() {
        AppHost.signIn("14155550101");
        session.setgreetingtype("agentsstatus", "Enabled");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class),
                fcm.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("status", "{\"agentnumber\":\"14155550101\",\"status\":\"Disabled\"}"));
        assertTrue(AppHost.runUntil(() -> "Disabled".equals(session.GetGreetingType("agentsstatus"))));
    }

    @Test
    public void statusIsStoredForTheUserOrAColleagueAndBroadcast() {
        AppHost.signIn("14155550101");
        session.setgreetingtype("agentsstatus", "Enabled");
        push("status", "{\"agentnumber\":\"14155550102\",\"status\":\"Busy\"}");
        assertEquals("Enabled", session.GetGreetingType("agentsstatus"));
        assertEquals("Busy", agentStatus("14155550102"));
        push("status", "{\"agentnumber\":\"14155550101\",\"status\":\"Disabled\"}");
        assertEquals("Disabled", session.GetGreetingType("agentsstatus"));
        assertEquals("[status, status]", broadcasts.toString());
    }

    @Test
    public void contactsAreBroadcastWhenVisibleElseSynced() {
        AppHost.signIn("14155550101");
        helper.deletecustoemrsstable();
        session.setgreetingtype("customer_latesttime", "");
        session.setgreetingtype("Isvisible", "true");
        push("contacts", "1");
        assertEquals("[contacts]", broadcasts.toString());
        assertEquals(0, helper.getclientscount());
        session.setgreetingtype("Isvisible", "false");
        push("contacts", "1");
        assertTrue(AppHost.runUntil(() -> helper.getclientscount() == 3));
        assertEquals("[contacts]", broadcasts.toString());
    }

    @Test
    public void notesAreFetchedOrUpdatedInlineAndBroadcastWhileTheNotesTabShows() {
        AppHost.signIn("14155550101");
        helper.getWritableDatabase().execSQL("DELETE FROM customercomments");
        session.setgreetingtype("notesvisible", "false");
        push("notes", "{\"notestate\":\"created\"}");
        assertEquals("Prefers+morning+appointments", helper.getcustomernotes("101").get(0)[1]);
        assertEquals("Send+the+invoice+copy", helper.getcustomernotes("102").get(0)[1]);
        assertTrue(broadcasts.isEmpty());

        session.setgreetingtype("notesvisible", "true");
        push("notes", "{\"notestate\":\"update\",\"comments\":[{\"commentid\":\"1\",\"state\":\"Complete\",\"getComment\":\"Called%20back\","
                + "\"getDate\":\"2026-11-06 09:00:00\",\"AgentName\":\"Alice Adams\",\"customername\":\"Dan Diaz\",\"menuoptionname\":\"\"}]}");
        String[] note = helper.getcustomernotes("101").get(0);
        assertEquals("Called%20back", note[1]);
        assertEquals("Complete", note[3]);
        assertEquals("[notes]", broadcasts.toString());
    }

    private static final String INBOUND = "{\"firstname\":\"Dan\",\"lastname\":\"Diaz\",\"customernumber\":\"+14155550201\","
            + "\"lastcalldate\":\"\",\"lastcomment\":\"Wants Friday\",\"virtualnumber\":\"+14155550100\",\"menuoptionname\":\"Sales\"}";

    @Test
    public void inboundCallAlertsAndNamesTheBusinessNumberThenCallendRestoresIt() throws Exception {
        AppHost.signIn("14155550101");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        PhoneContacts phone = PhoneContacts.install();
        push("inbound", INBOUND);
        Notification alert = posted(5);
        assertEquals("Call From: Dan Diaz", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Last Note: Wants Friday", text(alert));
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(ActiveCalls.class.getName(), tap.getComponent().getClassName());
        assertEquals("true", tap.getStringExtra("comingfrominboundpush"));
        assertEquals("[Dan Diaz]", phone.namesFor("14155550100").toString());
        assertEquals("busy", session.GetGreetingType("agentsstatus"));
        assertEquals("true", session.GetGreetingType("inboundcalling"));
        assertEquals("14155550201", session.GetGreetingType("selectedcustomernumberfrompush"));
        assertEquals("Dan", new JSONObject(session.GetGreetingType("receiveddata")).getString("firstname"));

        push("callend", "1");
        assertNull(posted(5));
        assertEquals("[" + session.getcompanyname() + "]", phone.namesFor("14155550100").toString());
        assertEquals("Enabled", session.GetGreetingType("agentsstatus"));
        assertEquals("false", session.GetGreetingType("inboundcalling"));
        assertEquals("", session.GetGreetingType("selectedcustomernumberfrompush"));
        assertEquals("[status, status]", broadcasts.toString());
    }

    @Test
    public void inboundCallOnANamedBusinessNumberShowsTheCallerWithLpPrefix() throws Exception {
        AppHost.signIn("14155550101");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        PhoneContacts phone = PhoneContacts.install();
        fcm.createcontact("Acme Dental", "14155550100", "", app, "LinkedPhone");
        push("inbound", INBOUND);
        assertEquals("[LP - Dan Diaz]", phone.namesFor("14155550100").toString());
        assertEquals("14155550100", session.GetGreetingType("numbertoupdate"));
    }

    @Test
    public void callWaitingIsNotified() {
        AppHost.signIn("14155550101");
        push("callwaiting", "{\"callwaiting\":\"Erin Evans is waiting\"}");
        assertEquals("Erin Evans is waiting", text(posted(99)));
    }

    @Test
    public void companyRenameIsStoredPicturesRefreshedAndBroadcast() throws Exception {
        AppHost.signIn("14155550101");
        File customers = new File(Environment.getExternalStorageDirectory(), "LinkedPhone/.customer");
        customers.mkdirs();
        File stale = new File(customers, "AcmeDental101.png");
        assertTrue(stale.createNewFile());
        push("company", "{\"newcompanyname\":\"Acme Dental Care\"}");
        assertEquals("Acme Dental Care", session.getcompanyname());
        assertEquals("true", session.GetGreetingType("companynameupdated"));
        assertFalse(stale.exists());
        assertEquals("[company]", broadcasts.toString());
        broadcasts.clear();
        push("company", "{\"newcompanyname\":\"Acme Dental Care\"}");
        assertTrue(broadcasts.isEmpty());
    }
}
