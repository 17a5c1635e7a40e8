package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app web page (WebActivity) and the two plain screens, ReviewActivity and HomeScreen. */
@RunWith(RobolectricTestRunner.class)
public class SigninWebTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    @Test
    public void webPageShowsTheStoredAddressAndBackReturnsToTheNamedScreen() {
        session.setgreetingtype("weburl", "https://voiceline.example/privacy-policy/");
        session.setgreetingtype("webview", "selectplan");
        Activity web = AppHost.launch(new Intent(AppHost.context(), WebActivity.class));
        WebView page = web.findViewById(R.id.webView1);
        assertTrue(page instanceof NonLeakingWebView);
        assertEquals("https://voiceline.example/privacy-policy/", shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.backbtnview).performClick();
        assertEquals(SelectPlan.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        session.setgreetingtype("webview", "SelectVirtualNumber");
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void reviewAndHomeScreensShowTheirLayouts() {
        Activity review = AppHost.launch(new Intent(AppHost.context(), ReviewActivity.class));
        assertNotNull(review.findViewById(R.id.rate5start_iv));
        assertNotNull(review.findViewById(R.id.feedback_iv));
        assertTrue(AppHost.visibleTexts(review).contains("Send feedback"));
        Activity home = AppHost.launch(new Intent(AppHost.context(), HomeScreen.class));
        assertTrue(AppHost.visibleTexts(home).contains("LinkedPhone"));
    }
}
