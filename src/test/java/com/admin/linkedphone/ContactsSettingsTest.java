package com.admin.linkedphone;

import static com.admin.linkedphone.ContactsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Quick settings (QuickSettings) and the account (AccountInformation). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ContactsSettingsTest {

    @Before
    public void setUp() {
        AppHost.resetBackend();
    }

    @Test
    public void quickSettingsShowTheLineAndSwitchTheUserOffline() throws Exception {
        Activity home = home("14155550101");
        tap(home, R.id.agenticonrl);
        Activity quick = AppHost.follow();
        assertTrue(quick instanceof QuickSettings);
        assertTrue(AppHost.visibleTexts(quick).containsAll(List.of("Acme Dental", "+1 (415) 555-0100 ext *101", "+1 (415) 555-0101",
                "alice@acmedental.example")));
        tap(quick, R.id.offlinelayout);
        AppHost.runUntil(() -> "Disabled".equals(session().GetGreetingType("agentsstatus")));
        assertEquals("Disabled", record("agents", "agentID", "1").getString("status"));
        assertEquals(R.drawable.greyround, shadowOf(quick.findViewById(R.id.offlineicon2).getBackground()).getCreatedFromResId());
        assertFalse(quick.findViewById(R.id.offlinelayout).isEnabled());
        home = AppHost.launch(new Intent(AppHost.context(), MainScreen.class));
        assertEquals(R.drawable.offline, shadowOf(((android.widget.ImageView) home.findViewById(R.id.agentstatusiv)).getDrawable()).getCreatedFromResId());
    }

    private static Activity accountScreen(String phone) {
        return settings(home(phone), R.id.set_account);
    }

    /** Taps the edit (or cancel) link of the account row with this label. */
    private static void edit(Activity account, String label) {
        ListView l = account.findViewById(R.id.accountinfolistview);
        for (int i = 0; i < l.getCount(); i++) {
            if (((TextView) row(l, i).findViewById(R.id.text1)).getText().toString().equals(label)) {
                row(l, i).findViewById(R.id.editview).performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private static String save(String first, String last) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.firstnameview)).setText(first);
        ((EditText) d.findViewById(R.id.lastnameview)).setText(last);
        d.findViewById(R.id.savelayout).performClick();
        AppHost.run(1500);
        return dialogText();
    }

    @Test
    public void theAdminSeesTheAccountAndChangesNameEmailAndCompany() throws Exception {
        Activity home = home("14155550101");
        tap(home, R.id.vrlayout); // the receptionist tab fetches the call menus whose options ring the user
        AppHost.run(1500);
        Activity account = settings(home, R.id.set_account);
        assertTrue(AppHost.visibleTexts(account).containsAll(List.of("Alice Adams", "Acme Dental", "+1 (415) 555-0100 ext *101",
                "+1 (415) 555-0110 ext *101", "Call Routing : 14155550100", "Option 1 : Front-Desk", "alice@acmedental.example",
                "Subscription", "Solopreneur Local Plan", "Cancel")));
        edit(account, "Name");
        save("Alicia", "Adams");
        assertEquals("Alicia", record("agents", "agentID", "1").getString("firstName"));
        assertEquals("Alicia Adams", session().GetGreetingType("agentname"));
        assertTrue(AppHost.visibleTexts(account).contains("Alicia Adams"));
        edit(account, "My Email");
        save("alicia@acmedental.example", "");
        assertEquals("alicia@acmedental.example", session().GetGreetingType("agentemail"));
        edit(account, "Company Name");
        save("Acme Smiles", "");
        assertEquals("Acme Smiles", account().getString("companyname"));
        assertEquals("Acme Smiles", session().getcompanyname());
    }

    @Test
    public void changesTakenByOthersAreRefusedWithTheirReason() throws Exception {
        Activity account = accountScreen("14155550101");
        edit(account, "Name");
        assertEquals("This name is already taken by a different user on this account. Please enter a different name.", save("Bob", "Baker"));
        edit(account, "My Email");
        assertEquals("This email address is reserved by another user. Please enter a different email address.", save("bob@acmedental.example", ""));
        edit(account, "My Email");
        assertEquals("Please enter a valid email address.", save("bob", ""));
        edit(account, "Company Name");
        assertEquals("This company name is already taken by a different user. Please enter a different name.", save("Bright Smiles", ""));
        assertEquals("Acme Dental", session().getcompanyname());
        assertEquals("Alice", record("agents", "agentID", "1").getString("firstName"));
        assertEquals("alice@acmedental.example", session().GetGreetingType("agentemail"));
    }

    @Test
    public void aUserSeesNoEditLinksNorTheSubscription() {
        Activity account = accountScreen("14155550102");
        List<String> texts = AppHost.visibleTexts(account);
        assertTrue(texts.toString(), texts.contains("Bob Baker") && !texts.contains("Subscription") && !texts.contains("Edit"));
    }

    @Test
    public void cancellingTheSubscriptionSendsTheFeedback() throws Exception {
        Activity account = accountScreen("14155550101");
        edit(account, "Subscription");
        assertEquals("Are you sure you want to cancel your subscription?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.popcancellayout).performClick();
        AppHost.run(1500);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("Too costly & slow");
        feedback.findViewById(R.id.send_rl).performClick();
        AppHost.run(1500);
        assertEquals("Your Cancellation request has been sent. You will receive a confirmation by email over the next 24-48 hours.", dialogText());
        assertTrue(account().getJSONArray("cancelrequests").toString().contains("\"feedback\":\"Too costly & slow\""));
    }

    @Test
    public void anAppleSubscriptionGetsTheInstructions() {
        Activity account = accountScreen("14155550101");
        session().setgreetingtype("accountsubscriptiontype", "ios");
        edit(account, "Subscription");
        ShadowDialog.getLatestDialog().findViewById(R.id.popcancellayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_rl).performClick();
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, instructions.findViewById(R.id.closefeatures).getVisibility());
        instructions.findViewById(R.id.closefeatures).performClick();
        assertFalse(instructions.isShowing());
    }
}
