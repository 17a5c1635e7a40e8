package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New message: pick a user (p2p) or a phone contact, or type a number; the conversation opens in Contactinfo. */
@RunWith(RobolectricTestRunner.class)
public class MainNewMessageTest {

    private SessionManager session;

    /** The phone's contacts (the device's contacts provider). */
    public static class PhoneContacts extends ContactsNewUserTest.ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {"Gina Green", "(415) 555-0204"});
            c.addRow(new Object[] {"Hal Short", "555-0205"});
            return c;
        }
    }

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
        AppHost.signIn("14155550101");
    }

    private Activity newMessage(int button) {
        Activity home = Robolectric.buildActivity(MainScreen.class).setup().get();
        home.findViewById(R.id.messageslyt).performClick();
        AppHost.run(300);
        home.findViewById(button).performClick();
        return AppHost.follow();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aUserIsPickedAndTheirConversationOpens() {
        Activity pick = newMessage(R.id.msgnewp2p);
        ListView list = (ListView) pick.findViewById(R.id.mobilecontactslistview);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.contactname)).getText().toString());
        }
        assertTrue(names.toString(), names.containsAll(java.util.List.of("Bob Baker", "Carol Chen")));
        int bob = names.indexOf("Bob Baker");
        list.performItemClick(row(list, bob), bob, 0);
        Activity conversation = AppHost.follow();
        assertTrue(conversation instanceof Contactinfo);
        assertEquals("14155550102", session.GetGreetingType("messagenumber"));
        assertEquals("Bob Baker", ((TextView) conversation.findViewById(R.id.ci_title)).getText().toString());
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.ci_messages).getVisibility());

        ((EditText) conversation.findViewById(R.id.ci_messagebox)).setText("Lunch at one?");
        conversation.findViewById(R.id.ci_send).performClick();
        assertTrue(AppHost.runUntil(() -> ((EditText) conversation.findViewById(R.id.ci_messagebox)).length() == 0));
        session.logoutUser();
        AppHost.signIn("14155550102");
        assertEquals("Bob gets Alice's text as received from her", 1,
                SigninLoginTest.rows("messages where customernum = '14155550101' and type = 'recvd' and textsms like 'Lunch%'"));
    }

    @Test
    public void phoneContactsWithTenOrElevenDigitsAreListedAndFiltered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity pick = newMessage(R.id.msgnewtext);
        ListView list = (ListView) pick.findViewById(R.id.mobilecontactslistview);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) pick.findViewById(R.id.phonenumber)).setText("gin");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("14155550204", session.GetGreetingType("selectedcustomernumber"));
    }

    @Test
    public void aTypedNumberIsTextedOnlyWithTenOrElevenDigits() {
        Activity pick = newMessage(R.id.msgnewtext);
        EditText to = (EditText) pick.findViewById(R.id.phonenumber);
        to.setText("415555020");
        assertEquals(View.INVISIBLE, pick.findViewById(R.id.text).getVisibility());
        to.setText("4155550208");
        assertEquals(View.VISIBLE, pick.findViewById(R.id.text).getVisibility());
        pick.findViewById(R.id.text).performClick();
        Intent opened = AppHost.nextStarted();
        assertEquals(Contactinfo.class.getName(), opened.getComponent().getClassName());
        assertEquals("14155550208", session.GetGreetingType("messagenumber"));
        assertEquals("messages", session.GetGreetingType("fromhome"));
        assertEquals("", session.GetGreetingType("customerid"));
    }
}
