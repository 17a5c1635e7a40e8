package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call screens (ActiveCalls, CallHanup, Screenpop1Activity), callanswer, and the connectivity and listener services. */
@RunWith(RobolectricTestRunner.class)
public class PushCallScreensTest {

    private final Application app = (Application) AppHost.context();
    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(app);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void activeCallsOpensTheCallersContactinfoOncePerLaunch() {
        Activity trampoline = Robolectric.buildActivity(ActiveCalls.class, new Intent(app, ActiveCalls.class)).create().get();
        Intent opened = AppHost.nextStarted();
        assertEquals(Contactinfo.class.getName(), opened.getComponent().getClassName());
        assertEquals("true", opened.getStringExtra("comingfrominboundpush"));
        assertTrue(trampoline.isFinishing());
        assertNull(AppHost.nextStarted());
        assertEquals("false", session.GetGreetingType("comingfromhomepage"));
    }

    @Test
    public void callHanupOpensContactinfo() {
        AppHost.launch(new Intent(app, CallHanup.class));
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("false", session.GetGreetingType("comingfromhomepage"));
    }

    private Activity screenPop() {
        AppDatabaseHelper helper = new AppDatabaseHelper(app);
        helper.setcustomers("101", "Dan", "Diaz", "false", "", "", "", "", "", "", "contacts");
        helper.setcustomerphonenumbers("101", "14155550201", "1", "mobile", "offcall", "");
        helper.setcustomercomments("101", "needs%20an%20x-ray", "2026-11-05 10:00:00", "created", "started", "Dan Diaz", "Sales", "Alice Adams", "7");
        session.setgreetingtype("incomingnumber", "14155550201");
        session.setgreetingtype("customerid", "101");
        session.setgreetingtype("fromincoming", "{\"firstname\":\"Dan\",\"lastname\":\"Diaz\",\"city\":\"\",\"companyname\":\"Diaz Dental Lab\"}");
        Activity pop = AppHost.launch(new Intent(app, Screenpop1Activity.class).putExtra("kill", "true"));
        AppHost.run(200);
        return pop;
    }

    @Test
    public void screenPopShowsTheCallerWithPastNotesAndAcceptAnswers() {
        Activity pop = screenPop();
        List<String> texts = AppHost.visibleTexts(pop);
        assertTrue(texts.toString(), texts.contains("Dan Diaz"));
        assertTrue(texts.toString(), texts.contains("California - 415-555-0201"));
        assertTrue(texts.toString(), texts.contains("Diaz Dental Lab"));
        assertTrue(texts.toString(), texts.contains("Needs an x-ray"));
        assertTrue(texts.toString(), texts.contains("Alice Adams"));
        // not marked on a call, so resuming hands over to the caller's Contactinfo
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        pop.findViewById(R.id.calllift).performClick();
        Notification ongoing = shadowOf(notifications()).getNotification(1);
        assertEquals("Ongoing Call", ongoing.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("true", session.GetGreetingType("endcaller"));
        AppHost.run(600);
        assertTrue(pop.isFinishing());
        // the answer goes to the telecom media session, read through the notification listener
        List<ResolveInfo> listeners = app.getPackageManager().queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE), 0);
        assertEquals(NLService.class.getName(), listeners.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", listeners.get(0).serviceInfo.permission);
    }

    @Test
    public void screenPopDeclineEndsTheCallAndOpensContactinfo() {
        Activity pop = screenPop();
        AppHost.nextStarted();
        pop.findViewById(R.id.callend).performClick();
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("true", session.GetGreetingType("callend"));
        assertEquals("false", session.GetGreetingType("endcaller"));
    }

    @Test
    public void callanswerAnswersOrEndsByItsExtraAndDropsTheAlert() {
        notifications().notify(5, new Notification());
        app.sendBroadcast(new Intent(app, callanswer.class).putExtra("userAnswer", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(5));
        assertEquals("true", session.GetGreetingType("endcaller"));
        assertEquals("false", session.GetGreetingType("callend"));

        app.sendBroadcast(new Intent(app, callanswer.class).putExtra("userAnswer", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", session.GetGreetingType("endcaller"));
        assertEquals("true", session.GetGreetingType("callend"));
    }

    @Test
    public void connectivityChangeReachesNetworkChangeReceiver() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
        assertTrue(shadowOf(app).getReceiversForIntent(change).get(0) instanceof NetworkChangeReceiver);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
