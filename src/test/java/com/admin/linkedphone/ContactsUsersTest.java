package com.admin.linkedphone;

import static com.admin.linkedphone.ContactsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The users screen (YourUsers) and editing a user (EditUserProfile2). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ContactsUsersTest {

    @Before
    public void setUp() {
        AppHost.resetBackend();
    }

    private static Activity users() {
        return settings(home("14155550101"), R.id.set_users);
    }

    private static View user(Activity users, int position) {
        return row(users.findViewById(R.id.userslistview), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTeamIsListedAndAUserSwitchedOnline() throws Exception {
        Activity users = users();
        assertTrue(AppHost.visibleTexts(users).containsAll(List.of("Alice Adams", "Admin", "Bob Baker", "Carol Chen", "Ext: *103")));
        assertEquals(View.GONE, user(users, 0).findViewById(R.id.edituser).getVisibility());
        assertEquals("Offline", text(user(users, 2), R.id.statusview));
        user(users, 2).findViewById(R.id.userstatusiconview).performClick();
        AppHost.runUntil(() -> "Online".equals(text(user(users, 2), R.id.statusview)));
        assertEquals("Enabled", record("agents", "agentID", "3").getString("status"));
        assertEquals("Enabled", new AppDatabaseHelper(users).getagents().get(1)[3]);

        user(users, 0).findViewById(R.id.userstatusiconview).performClick();
        AppHost.runUntil(() -> "Disabled".equals(session().GetGreetingType("agentsstatus")));
        assertEquals("Disabled", record("agents", "agentID", "1").getString("status"));
    }

    @Test
    public void aSwitchTheServerRefusesLeavesTheUserAsTheyWere() throws Exception {
        Activity users = users();
        AppHost.setBackendState(AppHost.backendState().replace("14155550103", "14155550999"));
        user(users, 2).findViewById(R.id.userstatusiconview).performClick();
        AppHost.run(2000);
        assertEquals("Offline", text(user(users, 2), R.id.statusview));
        assertEquals("Disabled", new AppDatabaseHelper(users).getagents().get(1)[3]);
    }

    @Test
    public void editAndAddUserOpenTheirScreensWithinThePlan() {
        Activity users = users();
        user(users, 1).findViewById(R.id.edituser).performClick();
        assertEquals(EditUserProfile2.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("2", session().GetGreetingType("teamagentid"));
        assertEquals("yourusers", session().GetGreetingType("edituserfrom"));

        session().setgreetingtype("maxagents", "3");
        tap(users, R.id.newuserlayout);
        assertTrue(dialogText().startsWith("Oops! You've exceeded the number of users"));
        assertNull(AppHost.nextStarted());
        session().setgreetingtype("maxagents", "5");
        tap(users, R.id.newuserlayout);
        assertEquals(NewUser.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("yourusers", session().GetGreetingType("newusercomingfrom"));
    }

    @Test
    public void doneLinksEveryUserToNoInputAndOpensHome() throws Exception {
        Activity users = users();
        session().setgreetingtype("adminprofile", "true");
        tap(users, R.id.doneview);
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("false", session().GetGreetingType("adminprofile"));
        assertEquals("false", session().GetGreetingType("splashscreen"));
        AppHost.runUntil(() -> noInputAgents(0, "14155550100").length() == 3);
        assertEquals("[\"1\",\"2\",\"3\"]", noInputAgents(0, "14155550100").toString());
    }

    @Test
    public void doneGivesANumberWithoutACallMenuOneWhoseNoInputRingsTheUsers() throws Exception {
        AppHost.signIn("14155550301");
        session().setgreetingtype("adminprofile", "true");
        tap(AppHost.launch(new Intent(AppHost.context(), YourUsers.class)), R.id.doneview);
        assertTrue(AppHost.runUntil(() -> noInputAgents(3, "14155550300").length() == 1));
        assertEquals("[\"13\"]", noInputAgents(3, "14155550300").toString());
    }

    /** The agents the no-input option of this account's menu of this business number rings. */
    private static org.json.JSONArray noInputAgents(int account, String number) {
        try {
            org.json.JSONObject menu = record(account, "menus", "menuname", number);
            org.json.JSONArray options = menu == null ? new org.json.JSONArray() : menu.getJSONArray("menuoptions");
            for (int i = 0; i < options.length(); i++) {
                if (options.getJSONObject(i).getString("optiondtmf").equals("N")) {
                    return options.getJSONObject(i).getJSONArray("agentids");
                }
            }
            return new org.json.JSONArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity editBob() {
        Activity users = users();
        user(users, 1).findViewById(R.id.edituser).performClick();
        return AppHost.launch(AppHost.nextStarted());
    }

    @Test
    public void aSaveTheServerCannotAnswerClosesTheWait() {
        Activity edit = editBob();
        AppHost.setBackendState("{}");
        tap(edit, R.id.savelayout);
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void editingAUserSavesThroughTheServerAndReplacesTheirRows() throws Exception {
        Activity edit = editBob();
        assertTrue(AppHost.visibleTexts(edit).containsAll(List.of("Bob", "Baker", "(415) 555-0102", "bob@acmedental.example", "*102")));
        ((EditText) edit.findViewById(R.id.firstnameview)).setText("Robert");
        ((EditText) edit.findViewById(R.id.emailview)).setText("robert@acmedental.example");
        tap(edit, R.id.savelayout);
        assertEquals(YourUsers.class.getName(), started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait is closed
        assertEquals("Robert", record("agents", "agentID", "2").getString("userfirstname"));
        assertEquals("Robert", new AppDatabaseHelper(edit).getagentfirstnamebyid("2"));
        assertEquals("robert@acmedental.example", new AppDatabaseHelper(edit).getagentemail("2"));
    }

    @Test
    public void theEditFormIsChecked() {
        Activity edit = editBob();
        ((EditText) edit.findViewById(R.id.firstnameview)).setText("");
        ((EditText) edit.findViewById(R.id.lastnameview)).setText("");
        tap(edit, R.id.savelayout);
        assertEquals("Please enter a valid user name. No special charecters please.", dialogText());
        ((EditText) edit.findViewById(R.id.firstnameview)).setText("Bob");
        ((EditText) edit.findViewById(R.id.emailview)).setText("bob.acmedental.example");
        tap(edit, R.id.savelayout);
        assertEquals("Please enter a valid email address", dialogText());
    }

    @Test
    public void deletingAUserAsksFirstThenRemovesThem() throws Exception {
        Activity edit = editBob();
        tap(edit, R.id.deletelayout);
        assertEquals("Delete this user? Business calls will no longer be routed to this user.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.popoklayout).performClick();
        assertNull(AppHost.nextStarted());
        tap(edit, R.id.deletelayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.popcancellayout).performClick();
        assertEquals(YourUsers.class.getName(), started());
        assertNull(record("agents", "agentID", "2"));
        assertEquals(1, new AppDatabaseHelper(edit).getagentscount());
    }
}
