package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intro tour the splash screen opens for a user who is not signed in. */
@RunWith(RobolectricTestRunner.class)
public class SigninIntroTest {

    @Test
    public void tourShowsEightPagesWithDotsStepsBackAndFreeTrialOpensThePhoneNumberScreen() {
        AppHost.resetBackend();
        AppHost.launch(AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName()));
        Activity intro = AppHost.follow();
        assertTrue(intro instanceof SlidingPagesActivity);
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(8, dots.getChildCount());
        AppHost.run(200);
        assertTrue(AppHost.visibleTexts(intro).contains("Welcome to LinkedPhone"));

        pager.setCurrentItem(7);
        AppHost.run(200);
        assertTrue(AppHost.visibleTexts(intro).contains("Try it free"));
        int active = intro.getResources().getIntArray(R.array.array_dot_active2)[7];
        assertEquals(active, ((TextView) dots.getChildAt(7)).getCurrentTextColor());
        assertNotEquals(active, ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        intro.onBackPressed();
        assertEquals(6, pager.getCurrentItem());
        assertEquals(active, ((TextView) dots.getChildAt(6)).getCurrentTextColor());
        pager.setCurrentItem(0);
        intro.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(intro.isFinishing());

        intro.findViewById(R.id.trialbtnview).performClick();
        assertEquals(phonenumber.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("false", new SessionManager(AppHost.context()).GetGreetingType("fromsigninbtn"));
    }
}
