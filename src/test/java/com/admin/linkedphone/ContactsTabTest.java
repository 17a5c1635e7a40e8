package com.admin.linkedphone;

import static com.admin.linkedphone.ContactsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab (Contacts). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ContactsTabTest {

    @Before
    public void setUp() {
        AppHost.resetBackend();
    }

    private static Activity contactsTab(String phone) {
        Activity home = home(phone);
        tap(home, R.id.contactslyt);
        return home;
    }

    private static Intent open(Activity home, int list, int position) {
        ListView l = home.findViewById(list);
        l.performItemClick(row(l, position), position, position);
        return AppHost.nextStarted();
    }

    @Test
    public void customersAndUsersOpenContactinfo() {
        Activity home = contactsTab("14155550101");
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Contacts", "D", "Dan Diaz", "Erin Evans", "Frank Fox")));
        assertEquals(Contactinfo.class.getName(), open(home, R.id.contactslistview, 1).getComponent().getClassName());
        assertEquals("102", session().GetGreetingType("customerid"));
        assertEquals("customer", session().GetGreetingType("contacttype"));

        tap(home, R.id.teamiconlayout);
        texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Acme Dental", "Alice Adams", "Bob Baker", "Carol Chen", "Offline")));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.newcontact).getVisibility());
        assertEquals(Contactinfo.class.getName(), open(home, R.id.contactslistview, 2).getComponent().getClassName());
        assertEquals("agent", session().GetGreetingType("contacttype"));
        assertEquals("3", session().GetGreetingType("teamagentid"));
        assertEquals("14155550103", session().GetGreetingType("selectedcustomernumber"));

        tap(home, R.id.clientsiconlayout);
        tap(home, R.id.newcontact);
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("true", session().GetGreetingType("newcontact"));
        assertEquals("", session().GetGreetingType("customerid"));
    }

    private static Dialog search(Activity home, String query) {
        touch(home.findViewById(R.id.searchedittext));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.searchedittext)).setText(query);
        AppHost.run(300);
        return d;
    }

    @Test
    public void searchFindsCustomersOrUsersAndOpensTheOneTapped() {
        Activity home = contactsTab("14155550101");
        Dialog d = search(home, "ev");
        ListView results = d.findViewById(R.id.contactslistview2);
        assertEquals(1, results.getCount());
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("102", session().GetGreetingType("customerid"));

        // Users are found even where the company has no customers yet.
        AppDatabaseHelper db = new AppDatabaseHelper(home);
        for (String id : new String[] {"101", "102", "103"}) {
            db.deletecontact(id);
        }
        tap(home, R.id.teamiconlayout);
        results = search(home, "car").findViewById(R.id.contactslistview2);
        assertEquals(1, results.getCount());
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("3", session().GetGreetingType("teamagentid"));
        assertEquals("14155550103", session().GetGreetingType("selectedcustomernumber"));
        assertEquals("agent", session().GetGreetingType("contacttype"));
    }

    @Test
    public void pullToRefreshSyncsTheTeamAndTheOwnStatus() throws Exception {
        Activity home = contactsTab("14155550101");
        tap(home, R.id.teamiconlayout);
        otherDevice("Status?phonenumber=14155550103&statename=Enabled&servicepwd=acmedental-7c41");
        otherDevice("Status?phonenumber=14155550101&statename=Disabled&servicepwd=acmedental-7c41");
        otherDevice("NoOptionAgent?servicepwd=acmedental-7c41&agentinfo={\"agentnumber\":\"14155550104\",\"email\":\"dee@acme.example\","
                + "\"userfirstname\":\"Dee\",\"userlastname\":\"Diaz\",\"phonetype\":\"mobile\"}");
        pull(home, R.id.contactListLayout2);
        ListView team = home.findViewById(R.id.contactslistview);
        assertEquals("Carol Chen", ((TextView) row(team, 2).findViewById(R.id.contactname)).getText().toString());
        assertEquals("Online", ((TextView) row(team, 2).findViewById(R.id.statustext)).getText().toString());
        assertEquals("Dee Diaz", ((TextView) row(team, 3).findViewById(R.id.contactname)).getText().toString());
        assertEquals("Offline", ((TextView) row(team, 0).findViewById(R.id.statustext)).getText().toString());
        assertEquals("Disabled", session().GetGreetingType("agentsstatus"));
        assertEquals(3, new AppDatabaseHelper(home).getagentscount());
    }

    @Test
    public void pullToRefreshSyncsNewAndChangedCustomers() throws Exception {
        Activity home = contactsTab("14155550101");
        otherDevice("SavingCustomerAndroid?agentnumber=14155550102&servicepwd=acmedental-7c41&customerInfo={\"customerID\":\"\","
                + "\"firstName\":\"Gail\",\"lastName\":\"Green\",\"phoneNumber\":[{\"phonenumber\":\"14155550204\",\"type\":\"mobile\"}]}");
        otherDevice("SavingCustomerAndroid?agentnumber=14155550102&servicepwd=acmedental-7c41&customerInfo={\"customerID\":\"101\","
                + "\"firstName\":\"Daniel\",\"lastName\":\"Diaz\",\"phoneNumber\":[{\"phonenumber\":\"14155550201\",\"type\":\"mobile\"}]}");
        pull(home, R.id.contactListLayout2);
        assertTrue(AppHost.visibleTexts(home).containsAll(List.of("Daniel Diaz", "Frank Fox", "Gail Green")));
        tap(home, R.id.noteslyt); // the changed customer keeps its notes
        assertTrue(AppHost.visibleTexts(home).contains("Prefers morning appointments"));
    }

    /** A customer another user adds, a second after the last sync, since the server stamps changes by the second. */
    private static String newCustomer(String first, String last, String phone) throws InterruptedException {
        Thread.sleep(1000);
        return otherDevice("SavingCustomerAndroid?agentnumber=14155550102&servicepwd=acmedental-7c41&customerInfo={\"customerID\":\"\","
                + "\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\",\"phoneNumber\":[{\"phonenumber\":\"" + phone + "\",\"type\":\"mobile\"}]}");
    }

    @Test
    public void aCustomerSyncEndingAfterAPushWhileTheTeamShowsOrOnAnotherTabLeavesThePullWorking() throws Exception {
        Activity home = contactsTab("14155550101");
        newCustomer("Gail", "Green", "14155550204");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("pushNotification").putExtra("pushtype", "contacts"));
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Gail Green")));
        newCustomer("Hank", "Hill", "14155550205");
        pull(home, R.id.contactListLayout2);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("Hank Hill"));

        newCustomer("Ivy", "Irwin", "14155550206");
        startPull(home, R.id.contactListLayout2);
        tap(home, R.id.teamiconlayout);
        AppHost.run(1500);
        tap(home, R.id.clientsiconlayout);
        newCustomer("Jack", "Jones", "14155550207");
        pull(home, R.id.contactListLayout2);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("Jack Jones"));

        new AppDatabaseHelper(home).getWritableDatabase().execSQL("UPDATE customer SET profilestatus = 'true' WHERE customerid = '101'");
        newCustomer("Kim", "King", "14155550208");
        startPull(home, R.id.contactListLayout2);
        Thread.sleep(500); // the sync's reply is in
        AppHost.whileBackendWaits(() -> {
            assertTrue(AppHost.runUntil(() -> "true".equals(session().GetGreetingType("customercontactsrefreshing"))));
            tap(home, R.id.noteslyt); // while Dan's picture loads
        });
        tap(home, R.id.contactslyt);
        newCustomer("Lee", "Lane", "14155550209");
        pull(home, R.id.contactListLayout2);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("Lee Lane"));
    }

    @Test
    public void leavingTheTabWhileAPullRunsDropsItsReply() {
        Activity home = contactsTab("14155550101");
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            AppHost.whileBackendWaits(() -> {
                startPull(home, R.id.contactListLayout2);
                tap(home, R.id.noteslyt);
            });
            AppHost.run(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void addUserIsForAnAdminWithinThePlan() {
        Activity home = contactsTab("14155550101");
        tap(home, R.id.teamiconlayout);
        assertEquals(View.VISIBLE, home.findViewById(R.id.newuserlayout).getVisibility());
        session().setgreetingtype("maxagents", "3");
        tap(home, R.id.newuserlayout);
        assertTrue(dialogText().startsWith("Oops! You've exceeded the number of users"));
        assertEquals(null, AppHost.nextStarted());
        session().setgreetingtype("maxagents", "5");
        tap(home, R.id.newuserlayout);
        assertEquals(NewUser.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("home", session().GetGreetingType("newusercomingfrom"));
    }

    @Test
    public void aUserHasNoAddUser() {
        Activity home = contactsTab("14155550102");
        tap(home, R.id.teamiconlayout);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.newuserlayout).getVisibility());
    }
}
