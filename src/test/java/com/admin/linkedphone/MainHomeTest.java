package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.MessagesFragment;
import com.admin.linkedphone.util.AppDatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: footer tabs, header (status, picture or initials, settings), first-run dialog, pushes. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
    }

    private ActivityController<MainScreen> home(String phone) {
        AppHost.signIn(phone);
        return Robolectric.buildActivity(MainScreen.class).setup();
    }

    private static Object tab(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.fragment_place);
    }

    @Test
    public void footerTabsOpenTheirFragmentAndTheTabIsRestored() {
        Activity home = home("14155550101").get();
        assertTrue(tab(home) instanceof KeyPadFragment);
        Object[][] tabs = {{R.id.contactslyt, Contacts.class, "contacts"}, {R.id.messageslyt, MessagesFragment.class, "chat"},
            {R.id.noteslyt, NotesFragment.class, "notes"}, {R.id.vrlayout, VirtualFragment.class, "virtualreceptionist"},
            {R.id.calllyt, KeyPadFragment.class, "dialpad"}, {R.id.messageslyt, MessagesFragment.class, "chat"}};
        for (Object[] t : tabs) {
            home.findViewById((Integer) t[0]).performClick();
            AppHost.run(300);
            assertTrue(t[2].toString(), ((Class<?>) t[1]).isInstance(tab(home)));
            assertEquals(t[2], session.GetGreetingType("currenttab"));
        }
        Activity again = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertTrue(tab(again) instanceof MessagesFragment);
    }

    @Test
    public void headerShowsTheUsersCachedPictureWhichOpensQuickSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home("14155550101").get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.profilepic).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.agenticonrl).getVisibility());
        home.findViewById(R.id.profilepic).performClick();
        assertEquals(QuickSettings.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        home.findViewById(R.id.linkedphoneicon).performClick();
        assertEquals(linkedphonesettings.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutAPictureTheInitialsShowAndOpenQuickSettings() {
        Activity home = home("14155550102").get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.agenticonrl).getVisibility());
        assertEquals("B", ((TextView) home.findViewById(R.id.agentfirstnameview)).getText().toString());
        assertEquals("B", ((TextView) home.findViewById(R.id.agentlastnameview)).getText().toString());
        assertEquals(R.drawable.online, statusIcon(home));
        home.findViewById(R.id.agenticonrl).performClick();
        assertEquals(QuickSettings.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    private static int statusIcon(Activity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.agentstatusiv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNewAccountSeesTheFirstRunDialogOnce() {
        AppHost.signIn("14155550101");
        session.setgreetingtype("newaccountcreated", "true");
        Robolectric.buildActivity(MainScreen.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("LinkedPhone is Now Active", ((TextView) first.findViewById(R.id.popuptext1)).getText().toString());
        first.findViewById(R.id.popoklayout).performClick();
        Robolectric.buildActivity(MainScreen.class).setup();
        assertEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aContactsPushSyncsTheContactsAndAnyOtherRebuildsTheTab() {
        Activity home = home("14155550101").get();
        AppDatabaseHelper helper = new AppDatabaseHelper(AppHost.context());
        AppHost.setBackendState(AppHost.backendState().replace("\"firstName\":\"Frank\"", "\"firstName\":\"Francis\"")
                .replace("2026-11-04 09:15:00", "2026-12-01 10:00:00"));
        push("contacts");
        assertTrue(AppHost.runUntil(() -> helper.getcontactname("14155550203").contains("Francis")));

        Object before = tab(home);
        session.setgreetingtype("agentsstatus", "Busy");
        push("status");
        AppHost.run(300);
        assertTrue(tab(home) != before && tab(home) instanceof KeyPadFragment);
        assertEquals(R.drawable.busy, statusIcon(home));
    }

    private static void push(String type) {
        LocalBroadcastManager.getInstance(AppHost.context()).sendBroadcast(new Intent("pushNotification").putExtra("pushtype", type));
    }

    @Test
    public void afterAnInboundCallTheCallersContactScreenOpens() {
        ActivityController<MainScreen> home = home("14155550101");
        Bundle data = new Bundle();
        data.putString("inbound", "{\"customernumber\":\"14155550201\",\"virtualnumber\":\"14155550100\",\"firstname\":\"Dan\","
                + "\"lastname\":\"Diaz\",\"lastcalldate\":\"\",\"lastcomment\":\"\",\"menuoptionname\":\"Sales\"}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertEquals("true", session.GetGreetingType("inboundcalling"));
        while (AppHost.nextStarted() != null) {
            // the call screens the push opens
        }
        home.pause().resume();
        Intent contact = AppHost.nextStarted();
        assertEquals(Contactinfo.class.getName(), contact.getComponent().getClassName());
        assertEquals("101", session.GetGreetingType("customerid"));
        assertEquals("notes", session.GetGreetingType("fromhome"));
        home.pause();
        AppHost.launch(contact).onBackPressed();
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        home.resume();
        assertNull(AppHost.nextStarted());
    }
}
