package com.admin.linkedphone;

import static com.admin.linkedphone.ContactsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Add a user (NewUser) and import one from the phone's contacts (ImportContacts). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ContactsNewUserTest {

    @Before
    public void setUp() {
        AppHost.resetBackend();
    }

    /** The admin's add-user form, opened from the team list of the contacts tab. */
    private static Activity form() {
        Activity home = home("14155550101");
        tap(home, R.id.contactslyt);
        tap(home, R.id.teamiconlayout);
        tap(home, R.id.newuserlayout);
        return AppHost.follow();
    }

    private static void fill(Activity form, String first, String number, String email) {
        ((EditText) form.findViewById(R.id.firstname)).setText(first);
        ((EditText) form.findViewById(R.id.lastname)).setText("Diaz");
        ((EditText) form.findViewById(R.id.phonenumberview)).setText(number);
        ((EditText) form.findViewById(R.id.email)).setText(email);
    }

    private static String save(Activity form) {
        form.findViewById(R.id.savebtnrl).performClick();
        AppHost.run(1500);
        return dialogText();
    }

    @Test
    public void theAdminAddsAUserWhoJoinsTheTeamList() throws Exception {
        Activity form = form();
        fill(form, "Dee", "4155550104", "dee@acme.example");
        assertEquals("(415) 555-0104", ((EditText) form.findViewById(R.id.phonenumberview)).getText().toString());
        assertNull(save(form));
        JSONObject dee = record("agents", "phone", "14155550104");
        assertEquals("dee@acme.example", dee.getJSONArray("email").getJSONObject(0).getString("email"));
        assertEquals("Dee", new AppDatabaseHelper(form).getagentfirstnamebyid(dee.getString("agentID")));
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("contacts", session().GetGreetingType("currenttab"));
        Activity home = Robolectric.buildActivity(MainScreen.class).setup().get();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(home).containsAll(List.of("Acme Dental", "Dee Diaz")));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
        Activity form = form();
        int agents = account().getJSONArray("agents").length();
        fill(form, "", "4155550104", "dee@acme.example");
        assertEquals("Please enter a valid user name. No special characters please.", save(form));
        fill(form, "Dee", "415555010", "dee@acme.example");
        assertEquals("Please enter a valid phone number", save(form));
        fill(form, "Dee", "4155550104", "dee.acme.example");
        assertEquals("Please enter a valid email address", save(form));
        assertEquals(agents, account().getJSONArray("agents").length());

        // An office (sip) phone has no number: the field is locked and none is sent.
        tap(form, R.id.officeiplayout_iv);
        assertFalse(form.findViewById(R.id.phonenumberview).isEnabled());
        fill(form, "Dee", "", "dee@acme.example");
        save(form);
        assertEquals("AcmeDentalEXT104", record("agents", "userfirstname", "Dee").getString("phone"));
    }

    @Test
    public void theServersRefusalsShowTheirDialogs() {
        Activity form = form();
        fill(form, "Bo", "4155550102", "bo@acme.example");
        assertEquals("A user with this phone number already exists.", save(form));
        for (String n : new String[] {"14155550104", "14155550105"}) {
            otherDevice("NoOptionAgent?servicepwd=acmedental-7c41&agentinfo={\"agentnumber\":\"" + n + "\",\"email\":\"" + n
                    + "@acme.example\",\"userfirstname\":\"U" + n + "\",\"userlastname\":\"\",\"phonetype\":\"mobile\"}");
        }
        ShadowDialog.getLatestDialog().dismiss();
        fill(form, "Dee", "4155550106", "dee@acme.example");
        assertTrue(save(form).startsWith("Oops! You've exceeded the number of users included in your"));
        assertTrue(form.findViewById(R.id.firstname).isEnabled());
    }

    @Test
    public void fromYourUsersItGoesBackToYourUsers() {
        AppHost.signIn("14155550101");
        session().setgreetingtype("newusercomingfrom", "yourusers");
        Activity form = AppHost.launch(new Intent(AppHost.context(), NewUser.class));
        fill(form, "Dee", "4155550104", "dee@acme.example");
        save(form);
        assertEquals(YourUsers.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void fromAnOptionTheNewUserJoinsItAndOptionAgentsOpens() throws Exception {
        AppHost.signIn("14155550101");
        String[][] option = {{"newusercomingfrom", "optionname"}, {"selectedmenuname", "14155550100"}, {"tempoptiondtmf", "1"},
            {"tempoptionname", "Front-Desk"}, {"selectedagents", "Alice Adams$Bob Baker"}};
        for (String[] key : option) {
            session().setgreetingtype(key[0], key[1]);
        }
        Activity form = AppHost.launch(new Intent(AppHost.context(), NewUser.class));
        fill(form, "Dee", "4155550104", "dee@acme.example");
        form.findViewById(R.id.savebtnrl).performClick();
        assertEquals(OptionAgents.class.getName(), started());
        String dee = record("agents", "phone", "14155550104").getString("agentID");
        assertEquals("[\"1\",\"2\",\"" + dee + "\"]", record("menus", "menuname", "14155550100").getJSONArray("menuoptions")
                .getJSONObject(0).getJSONArray("agentids").toString());
        assertEquals("callrecipients", session().GetGreetingType("comingfrom"));
    }

    @Test
    public void phoneTypesInfoAndBack() {
        Activity form = form();
        tap(form, R.id.landlinelayout_iv);
        assertEquals(R.drawable.landline_active, shadowOf(form.findViewById(R.id.landlinelayout_iv).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.mobile_inactive, shadowOf(form.findViewById(R.id.celllayout_iv).getBackground()).getCreatedFromResId());
        tap(form, R.id.infoicon);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelview).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(form, R.id.backbutton);
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /** A contacts provider that only answers queries. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts: Jane Roe with a number and an e-mail, Sam Poe with a number. */
    public static class PhoneContacts extends ReadOnlyProvider {
        static final String[][] PEOPLE = {{"7", "Jane Roe", "Jane", "Roe", "+1 415-555-0177", "jane@roe.example"},
            {"8", "Sam Poe", "Sam", "Poe", "4155550188", null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            MatrixCursor c = new MatrixCursor(path.equals("/contacts") ? new String[] {"_id", "display_name"} : new String[] {"data1", "data2", "data3"});
            for (String[] p : PEOPLE) {
                if (path.equals("/contacts")) {
                    c.addRow(new Object[] {p[0], p[1]});
                } else if (p[0].equals(args[args.length - 1])) {
                    if (path.endsWith("/phones")) {
                        c.addRow(new Object[] {p[4], "2", null});
                    } else if (!path.endsWith("/emails")) {
                        c.addRow(new Object[] {p[1], p[2], p[3]});
                    } else if (p[5] != null) {
                        c.addRow(new Object[] {p[5], "1", null});
                    }
                }
            }
            return c;
        }
    }

    @Test
    public void aPhoneContactFillsTheFormAndBackReturnsItEmpty() {
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity form = form();
        tap(form, R.id.importlayout);
        Activity phone = AppHost.follow();
        AppHost.run(500);
        assertTrue(AppHost.visibleTexts(phone).containsAll(List.of("Jane Roe", "Sam Poe")));
        ((EditText) phone.findViewById(R.id.phonenumber)).setText("jan");
        ListView l = phone.findViewById(R.id.mobilecontactslistview);
        assertEquals(1, l.getCount());
        l.performItemClick(row(l, 0), 0, 0);
        form = AppHost.follow();
        assertEquals("Jane", ((EditText) form.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Roe", ((EditText) form.findViewById(R.id.lastname)).getText().toString());
        assertEquals("(415) 555-0177", ((EditText) form.findViewById(R.id.phonenumberview)).getText().toString());
        assertEquals("jane@roe.example", ((EditText) form.findViewById(R.id.email)).getText().toString());

        tap(form, R.id.importlayout);
        phone = AppHost.follow();
        tap(phone, R.id.backbutton);
        form = AppHost.follow();
        assertEquals("", ((EditText) form.findViewById(R.id.firstname)).getText().toString());
    }
}
