package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.google.firebase.messaging.RemoteMessage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyCallReceiver as the system runs it: the phone-state broadcasts of a call the inbound push announced. */
@RunWith(RobolectricTestRunner.class)
public class PushPhoneStateTest {

    private final Application app = (Application) AppHost.context();
    private SessionManager session;
    private PhoneContacts phone;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.signIn("14155550102");
        session = new SessionManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        phone = PhoneContacts.install();
        Bundle data = new Bundle();
        data.putString("inbound", "{\"firstname\":\"Erin\",\"lastname\":\"Evans\",\"customernumber\":\"14155550202\",\"lastcalldate\":\"\","
                + "\"lastcomment\":\"\",\"virtualnumber\":\"14155550100\",\"menuoptionname\":\"Sales\"}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String liveCalls() {
        try {
            return new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(0).getJSONArray("livecalls").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void ringingPostsTheOngoingCallAndAnUnansweredCallIsReportedAndUndone() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(posted(5));
        Notification ongoing = posted(88);
        assertEquals("Ongoing Call", ongoing.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(ActiveCalls.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("", session.GetGreetingType("receiveddata"));
        assertEquals("14155550202", session.GetGreetingType("selectedcustomernumber"));
        assertTrue(liveCalls().contains("14155550102"));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(posted(88));
        assertEquals("false", session.GetGreetingType("inboundcalling"));
        assertEquals("[" + session.getcompanyname() + "]", phone.namesFor("14155550100").toString());
        assertTrue(AppHost.runUntil(() -> !liveCalls().contains("14155550102")));
    }

    @Test
    public void anAnsweredCallIsNotReportedWhenItEnds() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals("true", session.GetGreetingType("customerisoncall"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("false", session.GetGreetingType("customerisoncall"));
        Thread.sleep(2000);
        assertTrue(liveCalls().contains("14155550102"));
    }
}
