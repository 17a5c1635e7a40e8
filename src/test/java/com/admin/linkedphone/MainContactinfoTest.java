package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contact screen: details, a new or edited customer, the conversation and its send box, notes, calls, back. */
@RunWith(RobolectricTestRunner.class)
public class MainContactinfoTest {

    private SessionManager session;
    private AppDatabaseHelper helper;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
        helper = new AppDatabaseHelper(AppHost.context());
        AppHost.signIn("14155550101");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the device's and the stand-in's: neither US Eastern nor GMT
    }

    @After
    public void machineZone() {
        TimeZone.setDefault(null);
    }

    /** Opens the contact screen with the session keys its callers set (here the contacts list's). */
    private Activity open(String customerid, String fromhome) {
        session.setgreetingtype("customerid", customerid);
        session.setgreetingtype("contacttype", "customer");
        session.setgreetingtype("fromhome", fromhome);
        session.setgreetingtype("newcontact", "false");
        session.setgreetingtype("editcontact", "false");
        return AppHost.launch(new Intent(AppHost.context(), Contactinfo.class));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aDialledNumberIsSavedAsANewCustomer() {
        Activity home = Robolectric.buildActivity(MainScreen.class).setup().get();
        for (int key : new int[] {R.id.fourlayout, R.id.onelayout, R.id.fivelayout, R.id.fivelayout, R.id.fivelayout, R.id.fivelayout,
            R.id.zerokey, R.id.sevenlayout, R.id.sevenlayout, R.id.sevenlayout}) {
            home.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        home.findViewById(R.id.addnumbertodial).performClick();
        Activity contact = AppHost.follow();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.ci_form).getVisibility());
        assertEquals("14155550777", text(contact, R.id.ci_phone));
        type(contact, R.id.ci_firstname, "Gina");
        type(contact, R.id.ci_lastname, "Green");
        contact.findViewById(R.id.ci_edit).performClick();
        assertTrue(AppHost.runUntil(() -> helper.getcontactname("14155550777").contains("Gina Green")));
        assertEquals("Gina Green", text(contact, R.id.ci_title));
        assertEquals("104", session.GetGreetingType("customerid"));
        assertTrue(AppHost.backendState().contains("{\"customerID\":\"104\""));
        assertTrue(AppHost.backendState().contains("\"firstName\":\"Gina\",\"lastName\":\"Green\""));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.ci_tabnotes).getVisibility());
    }

    @Test
    public void anEditIsSavedAndKeepsTheCustomersNotes() {
        Activity contact = open("101", "contacts");
        assertTrue(AppHost.visibleTexts(contact).toString(), text(contact, R.id.ci_info).contains("E-mail home: dan@mail.example"));
        contact.findViewById(R.id.ci_edit).performClick();
        assertEquals("dan@mail.example", text(contact, R.id.ci_email));
        type(contact, R.id.ci_lastname, "Dias");
        type(contact, R.id.ci_email, "dan@dias.example");
        contact.findViewById(R.id.ci_edit).performClick();
        assertTrue(AppHost.runUntil(() -> "Dan Dias".equals(text(contact, R.id.ci_title))));
        assertTrue(AppHost.backendState().contains("\"email\":[{\"email\":\"dan@dias.example\",\"type\":\"home\",\"id\":\"1\"}]"));
        assertTrue(text(contact, R.id.ci_info).contains("Address home: 4B 12 Elm St, San Francisco CA 94110 US"));
        contact.findViewById(R.id.ci_tabnotes).performClick();
        ListView notes = (ListView) contact.findViewById(R.id.ci_notelist);
        assertEquals("Prefers morning appointments", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.ci_rowtext)).getText().toString());
    }

    @Test
    public void aNoteIsAddedToTheCustomer() {
        Activity contact = open("103", "notes");
        type(contact, R.id.ci_notebox, "Call back about the invoice & fees");
        String before = AppHost.clock();
        contact.findViewById(R.id.ci_addnote).performClick();
        ListView notes = (ListView) contact.findViewById(R.id.ci_notelist);
        assertTrue(AppHost.runUntil(() -> notes.getAdapter().getCount() == 1));
        View note = notes.getAdapter().getView(0, null, notes);
        assertEquals("Call back about the invoice & fees", ((TextView) note.findViewById(R.id.ci_rowtext)).getText().toString());
        String info = ((TextView) note.findViewById(R.id.ci_rowinfo)).getText().toString();
        assertTrue(info, info.startsWith("Comment - Alice Adams - ") && List.of(before, AppHost.clock()).contains(info.substring(24)));
        assertTrue(AppHost.backendState().contains("\"customerID\":\"103\",\"getComment\":\"Call+back+about+the+invoice+%26+fees\""));
    }

    @Test
    public void aContactNeedsANameOrANumber() {
        session.setgreetingtype("selectedcustomernumber", "");
        session.setgreetingtype("customerid", "");
        session.setgreetingtype("newcontact", "true");
        Activity contact = AppHost.launch(new Intent(AppHost.context(), Contactinfo.class));
        contact.findViewById(R.id.ci_edit).performClick();
        assertEquals("Please enter a name or a phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, contact.findViewById(R.id.ci_tabmessages).getVisibility());
    }

    private ListView conversation(Activity contact) {
        return (ListView) contact.findViewById(R.id.ci_messagelist);
    }

    private String last(Activity contact, int id) {
        ListView list = conversation(contact);
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aTextIsSentStoredAsSentAndFetchedIntoTheConversation() {
        session.setgreetingtype("messagenumber", "14155550201");
        Activity contact = open("101", "messages");
        assertEquals(2, conversation(contact).getAdapter().getCount());
        type(contact, R.id.ci_messagebox, "See you Friday & thanks");
        String before = AppHost.clock();
        contact.findViewById(R.id.ci_send).performClick();
        assertTrue(AppHost.runUntil(() -> conversation(contact).getAdapter().getCount() == 3));
        assertTrue(List.of(before, AppHost.clock()).contains(last(contact, R.id.ci_rowinfo).split(" - ")[0]));
        assertEquals("See you Friday & thanks", last(contact, R.id.ci_rowtext));
        assertEquals("", text(contact, R.id.ci_messagebox));
        assertTrue(AppHost.backendState().contains("\"message\":\"See you Friday & thanks\",\"datetime\""));
        assertEquals(4, helper.getmessages().size());
    }

    @Test
    public void aRefusedTextStaysInTheBoxAndAPushedOneShows() {
        session.setgreetingtype("messagenumber", "14155550201");
        Activity contact = open("101", "messages");
        session.setgreetingtype("profilekey", "wrong");
        type(contact, R.id.ci_messagebox, "Hello");
        contact.findViewById(R.id.ci_send).performClick();
        assertTrue(AppHost.runUntil(() -> "Message not sent, try again".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Hello", text(contact, R.id.ci_messagebox));

        assertEquals("true", session.GetGreetingType("Isvisible"));
        helper.addmessages("", "14155550201", "14155550100", "On my way", "2026-12-01 09:00:00", "recvd", "false", "", "text", "", "customer", "");
        LocalBroadcastManager.getInstance(AppHost.context()).sendBroadcast(new Intent("pushNotification").putExtra("pushtype", "messages"));
        AppHost.run(200);
        assertEquals("On my way", last(contact, R.id.ci_rowtext));
    }

    @Test
    public void theCallButtonCallsTheContactAsTheDialPadDoes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity contact = open("103", "contacts");
        contact.findViewById(R.id.ci_call).performClick();
        assertEquals("tel:14155550100", AppHost.awaitStarted().getDataString());
        assertTrue(AppHost.backendState().contains("{\"customernumber\":\"14155550203\",\"virtualnumber\":\"14155550100\",\"agentnumber\":\"14155550101\""));
    }

    @Test
    public void aUserFromTheTeamListShowsDetailsWithoutEditOrNotes() {
        session.setgreetingtype("teamagentid", "2");
        session.setgreetingtype("selectedcustomernumber", helper.getagentphonenumberonly("2"));
        session.setgreetingtype("contacttype", "agent");
        session.setgreetingtype("fromhome", "contacts");
        session.setgreetingtype("customerid", "");
        Activity contact = AppHost.launch(new Intent(AppHost.context(), Contactinfo.class));
        assertEquals("Bob Baker", text(contact, R.id.ci_title));
        assertTrue(text(contact, R.id.ci_info).contains("Routing Calls To: +1 (415) 555-0102"));
        assertEquals(View.GONE, contact.findViewById(R.id.ci_edit).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.ci_tabnotes).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.ci_tabmessages).getVisibility());
    }

    @Test
    public void backReturnsHomeToTheTabItWasOpenedFromAndEndsANewContact() {
        session.setgreetingtype("currenttab", "dialpad");
        Activity contact = open("101", "notes");
        assertEquals(View.VISIBLE, contact.findViewById(R.id.ci_notes).getVisibility());
        contact.findViewById(R.id.ci_back).performClick();
        assertEquals("notes", session.GetGreetingType("currenttab"));
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(contact.isFinishing());
        contact = open("101", "contacts");
        contact.onBackPressed();
        assertEquals("notes", session.GetGreetingType("currenttab"));

        session.setgreetingtype("customerid", "");
        session.setgreetingtype("newcontact", "true");
        AppHost.launch(new Intent(AppHost.context(), Contactinfo.class)).onBackPressed();
        session.setgreetingtype("customerid", "101");
        session.setgreetingtype("fromhome", "notes");
        contact = AppHost.launch(new Intent(AppHost.context(), Contactinfo.class));
        assertEquals(View.GONE, contact.findViewById(R.id.ci_form).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.ci_notes).getVisibility());
    }
}
