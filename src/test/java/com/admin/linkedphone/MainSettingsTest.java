package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, from the home header's logo: account information, users, the web pages, sign out. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
    }

    private Activity settings(String phone) {
        AppHost.signIn(phone);
        Activity home = Robolectric.buildActivity(MainScreen.class).setup().get();
        home.findViewById(R.id.linkedphoneicon).performClick();
        return AppHost.follow();
    }

    private static String opened(Activity settings, int id) {
        settings.findViewById(id).performClick();
        return AppHost.nextStarted().getComponent().getClassName();
    }

    @Test
    public void settingsReachTheAccountTheUsersAndTheWebPages() {
        Activity settings = settings("14155550101");
        assertEquals(AccountInformation.class.getName(), opened(settings, R.id.set_account));
        assertEquals(YourUsers.class.getName(), opened(settings, R.id.set_users));
        assertEquals(WebActivity.class.getName(), opened(settings, R.id.set_privacy));
        assertEquals("https://vendor.example/privacy-policy/", session.GetGreetingType("weburl"));
        assertEquals("linkedphonesettings", session.GetGreetingType("webview"));
    }

    @Test
    public void aUserWhoIsNoAdminHasNoUsersEntry() {
        assertEquals(View.GONE, settings("14155550102").findViewById(R.id.set_users).getVisibility());
    }

    @Test
    public void signingOutClearsTheSessionAndRestartsTheApp() {
        Activity settings = settings("14155550101");
        settings.findViewById(R.id.set_signout).performClick();
        Intent restart = AppHost.nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(session.isLoggedIn());
        assertEquals("", session.GetGreetingType("profilekey"));
    }
}
