package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in: the phone number screen, the texted code, AccessCode's login, its branches and what it stores. */
@RunWith(RobolectricTestRunner.class)
public class SigninLoginTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    static int rows(String table) {
        try (AppDatabaseHelper helper = new AppDatabaseHelper(AppHost.context());
             Cursor c = helper.getReadableDatabase().rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The text of the latest dialog's message, or null when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.popuptext);
        return text == null ? null : text.getText().toString();
    }

    static void offline() {
        shadowOf((ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Taps the link with this text in a TextView of ClickableSpans. */
    static void clickLink(TextView view, String text) {
        Spanned s = (Spanned) view.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + text);
    }

    private static void confirm(AccessCode screen, String code) {
        ((EditText) screen.findViewById(R.id.accesscode)).setText(code);
        screen.findViewById(R.id.confirm_rl).performClick();
    }

    @Test
    public void adminSignsInWithTheTextedCodeAndTheAccountIsStored() {
        Intent next = AppHost.signIn("(415) 555-0101");
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(session.isLoggedIn());
        assertEquals("14155550101", session.getUserDetails().get("phone"));
        assertEquals("18885550199", session.GetGreetingType("codesendernumber"));
        assertTrue(Long.parseLong(session.GetGreetingType("senttime")) > 0);
        assertEquals("Acme Dental", session.getcompanyname());
        assertEquals("1", session.GetGreetingType("agentid"));
        assertEquals("acmedental-7c41", session.GetGreetingType("profilekey"));
        assertEquals("14155550100", session.GetGreetingType("selectedvirtualnumber"));
        assertEquals("true", session.GetGreetingType("completedsignup"));
        assertEquals("5", session.GetGreetingType("weightsum"));
        assertEquals(2, rows("agents")); // the team less the user, whom the app keeps in the session
        assertEquals(3, rows("customer"));
        assertEquals(3, rows("messages"));
        assertEquals(3, rows("agentoptioninfo"));
        assertEquals(1, rows("callhistory where customernumber = '14155550201' and calltype = 'incoming'"));
        assertEquals(2, rows("customercomments"));
        assertFalse("the code is used up", AppHost.backendState().contains("14155550101\":"));
    }

    @Test
    public void aSignedInUserOpeningTheCodeScreenGoesOnToMainScreenAndTheCodeScreenCloses() {
        session.createLoginSession("14155550101", "12345");
        Activity code = AppHost.launch(new Intent(AppHost.context(), AccessCode.class));
        Intent next = AppHost.nextStarted();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("MainScreen stays on the back stack", 0, next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertTrue(code.isFinishing());
    }

    @Test
    public void phoneNumberScreenRefusesEmptyShortAndOfflineNumbers() {
        Activity screen = AppHost.launch(new Intent(AppHost.context(), phonenumber.class));
        EditText number = screen.findViewById(R.id.phonenumberview);
        screen.findViewById(R.id.sendcode_rl).performClick();
        assertEquals("Please enter a valid mobile number.", dialogText());
        number.setText("415 5550");
        screen.findViewById(R.id.sendcode_rl).performClick();
        assertEquals("Please enter a valid mobile number.", dialogText());
        offline();
        number.setText("4155550101");
        screen.findViewById(R.id.sendcode_rl).performClick();
        assertEquals("Please connect to working Internet connection.", dialogText());
        AppHost.run(300);
        assertNull(AppHost.nextStarted());
        assertTrue(AppHost.backendState().contains("\"verificationcodes\":{}"));
    }

    @Test
    public void accessCodeRefusesShortWrongAndOfflineCodes() {
        AccessCode screen = AppHost.codeScreen("14155550101");
        confirm(screen, "123");
        assertEquals("Please enter a valid verification code.", dialogText());
        ShadowDialog.reset();
        confirm(screen, "00000");
        assertTrue(AppHost.runUntil(() -> "Please enter a valid verification code.".equals(dialogText())));
        assertFalse(session.isLoggedIn());
        offline();
        confirm(screen, AppHost.sentCode("14155550101"));
        assertEquals("Please connect to working Internet connection.", dialogText());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void unknownNumberFromTheTrialButtonGoesToSelectPlanWithSolopreneurLocal() {
        session.setgreetingtype("fromsigninbtn", "false");
        Intent next = AppHost.signIn("14155559999");
        assertEquals(SelectPlan.class.getName(), next.getComponent().getClassName());
        assertEquals("local", session.GetGreetingType("vnumbertype"));
        assertEquals("solopreneur", session.GetGreetingType("plantype"));
        assertEquals("solopreneur_local_plan", session.GetGreetingType("selectedplanname"));
        assertEquals("false", session.GetGreetingType("portingnumber"));
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void unknownNumberSigningInIsNotRecognisedAndFreeTrialOpensSelectPlan() {
        AccessCode screen = AppHost.codeScreen("14155559999");
        confirm(screen, AppHost.sentCode("14155559999"));
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popcancellayout) != null));
        assertTrue(dialogText().contains("We do not recognize this phone number"));
        ShadowDialog.getLatestDialog().findViewById(R.id.popcancellayout).performClick();
        assertEquals(SelectPlan.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("entrepreneur_local_plan", session.GetGreetingType("selectedplanname"));
    }

    @Test
    public void userOfAnAccountWithoutAdminIsSentBackToTheLoginScreen() {
        Intent next = AppHost.signIn("14155550501");
        assertEquals(phonenumber.class.getName(), next.getComponent().getClassName());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void expiredAccountShowsTheExpiredDialogAndKeepsItsNumberAndPlan() {
        AccessCode screen = AppHost.codeScreen("14155550401");
        confirm(screen, AppHost.sentCode("14155550401"));
        assertTrue(AppHost.runUntil(() -> dialogText() != null && dialogText().contains("expired")));
        assertEquals("14155550400", session.GetGreetingType("oldvirtualnumber"));
        assertEquals("entrepreneur_local_plan", session.GetGreetingType("oldpackage"));
        assertFalse(session.isLoggedIn());
        ShadowDialog.getLatestDialog().findViewById(R.id.popoklayout).performClick();
        assertEquals(phonenumber.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensACustomTabAndBackOpensThePhoneNumberScreen() {
        AccessCode screen = AppHost.codeScreen("14155550101");
        clickLink(screen.findViewById(R.id.footerview), "Privacy Policy");
        Intent tab = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://voiceline.example/privacy-policy/", tab.getDataString());
        screen.findViewById(R.id.backbutton_rl).performClick();
        assertEquals(phonenumber.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
