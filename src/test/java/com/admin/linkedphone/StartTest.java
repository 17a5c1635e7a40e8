package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher, SplashScreenActivity, routes after a second by the session, syncing a logged-in user first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    private Activity splash;

    private Intent routeFromSplash() {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return AppHost.awaitStarted();
    }

    private void loggedIn(String completedsignup) {
        session.createLoginSession("14155550101", "12345");
        session.createcompany("Acme Dental");
        session.setgreetingtype("profilekey", "acmedental-7c41");
        session.setgreetingtype("completedsignup", completedsignup);
    }

    @Test
    public void theLauncherSplashEmptiesTheCacheFetchesTheSampleMenuAudioAndOpensTheIntroPagesWhenNotLoggedIn() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "LinkedPhone");
        File[] cached = {new File(root, "a.png"), new File(root, ".customer/101.png"), new File(root, ".agent/1.png")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        Intent launcher = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        splash = AppHost.launch(launcher);
        assertNotNull(splash.findViewById(R.id.logo));
        Intent next = AppHost.awaitStarted();
        assertEquals(SlidingPagesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        for (File f : cached) {
            assertFalse(f.getPath(), f.exists());
        }
        File mp3 = new File(Environment.getExternalStorageDirectory(), "linkedphone/callmenuexample.mp3");
        assertTrue(AppHost.runUntil(() -> mp3.length() > 0));
    }

    @Test
    public void loggedInUserIsSyncedThenSeesTheHomeScreen() {
        loggedIn("true");
        session.setgreetingtype("customer_latesttime", "2026-10-31 00:00:00");
        AppDatabaseHelper helper = new AppDatabaseHelper(AppHost.context());
        helper.setcustomers("100", "Old", "Patient", "false", "", "", "", "", "", "", "contacts");
        helper.setcustomercomments("101", "Prefers mornings", "2026-11-01 10:00:00", "created", "Comment", "Dan Diaz", "", "Alice Adams", "7");

        Intent next = routeFromSplash();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(AppHost.runUntil(() -> helper.getcontactnamebyid("100").trim().isEmpty()));
        assertTrue(helper.getcontactname("14155550201").contains("Dan Diaz"));
        assertEquals(1, helper.getemail("101").size());
        assertEquals(1, helper.getaddress("101").size());
        assertEquals("the sync keeps the customer's notes", 1, helper.getcustomercommentscount("101"));
        assertEquals("2026-11-04 09:15:00", session.GetGreetingType("customer_latesttime"));
        assertEquals(3, helper.getmessages().size());
        assertEquals("true", session.GetGreetingType("voicemailpush"));
    }

    @Test
    public void textsSentWithoutMediaUrlsAreStoredAndTheHomeScreenOpens() throws Exception {
        org.json.JSONObject state = new org.json.JSONObject(AppHost.backendState());
        org.json.JSONArray messages = state.getJSONArray("accounts").getJSONObject(0).getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if ("text".equals(messages.getJSONObject(i).getString("messagetype"))) {
                messages.getJSONObject(i).remove("media_urls");
            }
        }
        AppHost.setBackendState(state.toString());
        loggedIn("true");
        assertEquals(MainScreen.class.getName(), routeFromSplash().getComponent().getClassName());
        assertEquals(3, new AppDatabaseHelper(AppHost.context()).getmessages().size());
    }

    @Test
    public void loggedInUserWithoutACompletedSignupGoesToTheAdminProfile() {
        loggedIn("false");
        assertEquals(AdminProfile.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesForTheHomeScreen() {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onBackPressed();
        assertEquals("Press the back button once again to close the application.", ShadowToast.getTextOfLatestToast());
        splash.onBackPressed();
        Intent home = AppHost.nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
