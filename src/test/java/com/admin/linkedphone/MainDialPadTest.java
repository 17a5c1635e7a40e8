package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dial pad: the number mask, contact lookup, add-contact, the call through VirtualDestination, the line picker. */
@RunWith(RobolectricTestRunner.class)
public class MainDialPadTest {

    private static final int[] KEYS = {R.id.zerokey, R.id.onelayout, R.id.twolayout, R.id.threelayout, R.id.fourlayout,
        R.id.fivelayout, R.id.sixlayout, R.id.sevenlayout, R.id.eightlayout, R.id.ninelayout};
    private SessionManager session;
    private Activity home;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.signIn("14155550101");
        home = Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    private void dial(String digits) {
        for (char c : digits.toCharArray()) {
            View key = home.findViewById(KEYS[c - '0']);
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Intent call() {
        home.findViewById(R.id.callbutton).performClick();
        return AppHost.awaitStarted();
    }

    @Test
    public void aDialledContactIsNamedAndCalledThroughTheBusinessLine() {
        dial("4155550201");
        assertEquals("(415) 555-0201", text(R.id.displaynumber));
        assertEquals("Dan Diaz", text(R.id.dialcustomername));
        Intent call = call();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:14155550100", call.getDataString());
        assertTrue(AppHost.backendState().contains("{\"customernumber\":\"14155550201\",\"virtualnumber\":\"14155550100\",\"agentnumber\":\"14155550101\""));
        assertEquals("", text(R.id.displaynumber));
        assertEquals("(415) 555-0201", session.GetGreetingType("dialpad_number"));
    }

    @Test
    public void backspaceKeepsTheMaskAndLongPressClears() {
        dial("415555");
        assertEquals("(415) 555", text(R.id.displaynumber));
        home.findViewById(R.id.backspacelt).performClick();
        home.findViewById(R.id.backspacelt).performClick();
        home.findViewById(R.id.backspacelt).performClick();
        assertEquals("(415) ", text(R.id.displaynumber));
        home.findViewById(R.id.backspacelt).performClick();
        assertEquals("(41", text(R.id.displaynumber));
        home.findViewById(R.id.backspacelt).performLongClick();
        assertEquals("", text(R.id.displaynumber));
    }

    @Test
    public void aPastedNumberTakesTheMaskAndIsLookedUp() {
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("n", "+1 415 555 0203"));
        ((CutCopyPasteEditText) home.findViewById(R.id.displaynumber)).onTextContextMenuItem(android.R.id.paste);
        assertEquals("(415) 555-0203", text(R.id.displaynumber));
        assertEquals("Frank Fox", text(R.id.dialcustomername));
    }

    @Test
    public void anUnknownNumberOffersToAddItAsAContact() {
        dial("4155550777");
        assertEquals(View.VISIBLE, home.findViewById(R.id.addnumbertodial).getVisibility());
        home.findViewById(R.id.addnumbertodial).performClick();
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("dialpad", session.GetGreetingType("newcontact"));
        assertEquals("4155550777", session.GetGreetingType("selectedcustomernumber"));
        assertEquals("", session.GetGreetingType("customerid"));
    }

    @Test
    public void anIncompleteNumberIsRefusedAndAnEmptyPadRedialsTheLastNumber() {
        dial("41555");
        home.findViewById(R.id.callbutton).performClick();
        assertEquals("Please enter a valid USA or Canada number.", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
        dial("50201");
        call();
        home.findViewById(R.id.callbutton).performClick();
        assertEquals("(415) 555-0201", text(R.id.displaynumber));
    }

    @Test
    public void withoutBalanceTheCallIsRefused() {
        AppHost.setBackendState(AppHost.backendState().replace("\"acmedental-7c41\":240", "\"acmedental-7c41\":0"));
        dial("4155550201");
        home.findViewById(R.id.callbutton).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.popuptext) != null);
        assertEquals("You have Insufficient balance to make out going call.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popuptext)).getText().toString());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aRefusedCallClosesTheWaitAndSaysSo() {
        session.setgreetingtype("profilekey", "wrong");
        dial("4155550201");
        home.findViewById(R.id.callbutton).performClick();
        AppHost.runUntil(() -> "Something went wrong,Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Something went wrong,Try again", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLinePickerListsTheAccountsNumbersAndTheChosenOneIsDialled() {
        home.findViewById(R.id.dialdetailslayout).performClick();
        ListView lines = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewId123);
        assertEquals(2, lines.getAdapter().getCount());
        View first = lines.getAdapter().getView(0, null, lines);
        assertEquals("+1 (415) 555-0110", ((TextView) first.findViewById(R.id.statustv)).getText().toString());
        lines.performItemClick(first, 0, 0);
        assertEquals("+1 (415) 555-0110", text(R.id.directlinetv));
        dial("4155550201");
        assertEquals("tel:14155550110", call().getDataString());
    }
}
