package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the plan (SelectPlan), and the terms and features screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SigninPlanTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    /** SelectPlan as the app opens it for a new number coming from the free-trial button. */
    private Activity selectPlan() {
        session.setgreetingtype("fromsigninbtn", "false");
        return AppHost.launch(AppHost.signIn("14155559999"));
    }

    /** The plan rows listen to touches (returning false), so a tap is a dispatched ACTION_DOWN. */
    private static void touch(Activity screen, int id) {
        View v = screen.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String started() {
        return AppHost.nextStarted().getComponent().getClassName();
    }

    @Test
    public void numberTypePlanAndPortingSetThePlanAndPriceThenChooseNumberOpensSelectVirtualNumber() {
        Activity plan = selectPlan();
        TextView price = plan.findViewById(R.id.subscriptionprice);
        assertEquals("$14.99", price.getText().toString());
        touch(plan, R.id.tollfreenumberlayout);
        assertEquals("tollfree", session.GetGreetingType("vnumbertype"));
        assertEquals("solopreneur_toll_free_plan", session.GetGreetingType("selectedplanname"));
        assertEquals("$24.99", price.getText().toString());
        touch(plan, R.id.entrepreneurlayout);
        assertEquals("entrepreneur", session.GetGreetingType("plantype"));
        assertEquals("entrepreneur_toll_free_plan", session.GetGreetingType("selectedplanname"));
        assertEquals("$39.99", price.getText().toString());
        touch(plan, R.id.localnumberlayout);
        assertEquals("entrepreneur_local_plan", session.GetGreetingType("selectedplanname"));
        assertEquals("$19.99", price.getText().toString());

        touch(plan, R.id.portnumberlayout);
        assertTrue(SigninLoginTest.dialogText().startsWith("Porting your existing business number"));
        ShadowDialog.getLatestDialog().findViewById(R.id.popoklayout).performClick();
        assertEquals("true", session.GetGreetingType("portingnumber"));
        touch(plan, R.id.portnumberlayout);
        assertEquals("false", session.GetGreetingType("portingnumber"));

        plan.findViewById(R.id.choosebusinessnumber).performClick();
        assertEquals(SelectVirtualNumber.class.getName(), started());
        assertEquals("us", session.GetGreetingType("selectedcountrytemp"));
        assertEquals("United States", session.GetGreetingType("selectedcountry"));
    }

    @Test
    public void featureTermsAndLegalLinksOpenTheirScreensWhichClose() {
        Activity plan = selectPlan();
        plan.findViewById(R.id.solopreneurtext3).performClick();
        Intent features = AppHost.nextStarted();
        assertEquals(Allamazingfeatures.class.getName(), features.getComponent().getClassName());
        Activity featuresScreen = AppHost.launch(features);
        SigninLoginTest.clickLink(featuresScreen.findViewById(R.id.footertext), "Privacy Policy");
        assertEquals("https://brightline.example/privacy-policy/", AppHost.nextStarted().getDataString());
        featuresScreen.findViewById(R.id.closefeatures).performClick();
        assertTrue(featuresScreen.isFinishing());

        TextView footer = plan.findViewById(R.id.footertext);
        SigninLoginTest.clickLink(footer, "Reasonable Use Policy");
        Intent tab = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://callnest.example/reasonable-use-policy/", tab.getDataString());
        SigninLoginTest.clickLink(footer, "Subscription Terms");
        Activity terms = AppHost.launch(AppHost.nextStarted());
        assertTrue(terms instanceof SubscriptionTerms);
        terms.findViewById(R.id.cancelview).performClick();
        assertEquals(SelectPlan.class.getName(), started());
        assertTrue(terms.isFinishing());
    }
}
