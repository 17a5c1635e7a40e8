package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import com.admin.linkedphone.util.AppDatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: the phone number screen, the texted code, AccessCode's login and what it stores. */
@RunWith(RobolectricTestRunner.class)
public class SigninLoginTest {

    @Before
    public void setUp() {
        AppHost.resetBackend();
    }

    static int rows(String table) {
        try (AppDatabaseHelper helper = new AppDatabaseHelper(AppHost.context());
             Cursor c = helper.getReadableDatabase().rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void adminSignsInWithTheTextedCodeAndTheAccountIsStored() {
        Intent next = AppHost.signIn("(415) 555-0101");
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        SessionManager session = new SessionManager(AppHost.context());
        assertTrue(session.isLoggedIn());
        assertEquals("14155550101", session.getUserDetails().get("phone"));
        assertEquals("18885550199", session.GetGreetingType("codesendernumber"));
        assertEquals("Acme Dental", session.getcompanyname());
        assertEquals("1", session.GetGreetingType("agentid"));
        assertEquals("acmedental-7c41", session.GetGreetingType("profilekey"));
        assertEquals("14155550100", session.GetGreetingType("selectedvirtualnumber"));
        assertEquals("true", session.GetGreetingType("completedsignup"));
        assertEquals("5", session.GetGreetingType("weightsum"));
        assertEquals(3, rows("agents"));
        assertEquals(3, rows("customer"));
        assertEquals(3, rows("messages"));
    }
}
