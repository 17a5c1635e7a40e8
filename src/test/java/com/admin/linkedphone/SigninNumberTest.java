package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the business number (SelectVirtualNumber), its purchase (BillingManager2) and the account (Main3Activity). */
@RunWith(RobolectricTestRunner.class)
public class SigninNumberTest {

    private static final String PURCHASE =
            "{\"productId\":\"solopreneur_local_plan\",\"orderId\":\"GPA.0001\",\"purchaseToken\":\"token-1\"}";
    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        BillingClient.setPendingTestPurchase(null);
        session = new SessionManager(AppHost.context());
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }

    @Test
    public void areaCodeAndNumberArePickedAndStartTrialBuysThePlanOnlyWhenPaid() {
        session.setgreetingtype("fromsigninbtn", "false");
        Activity plan = AppHost.launch(AppHost.signIn("14155559999"));
        plan.findViewById(R.id.choosebusinessnumber).performClick();
        Activity screen = AppHost.launch(AppHost.nextStarted());
        AppHost.run(200);
        ListView list = screen.findViewById(R.id.showlistview);
        int sf = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(rowText(list, i, R.id.statename).contains("Toll Free"));
            sf = rowText(list, i, R.id.statenpa).equals("415") ? i : sf;
        }
        tapRow(list, sf);
        assertEquals("415", session.GetGreetingType("selectednpa"));
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        assertEquals("+1 (415) 555-0120", rowText(list, 0, R.id.statename));
        tapRow(list, 0);
        assertEquals("14155550120", session.GetGreetingType("tempselectedvnumber"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.starttrail_rl).getVisibility());

        screen.findViewById(R.id.trialbutton_rl).performClick();
        AppHost.run(300);
        assertNull("unpaid: nothing bought", AppHost.nextStarted());

        BillingClient.setPendingTestPurchase(PURCHASE);
        screen.findViewById(R.id.trialbutton_rl).performClick();
        Intent next = AppHost.awaitStarted();
        assertEquals(Main3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("validatetoken"));
        assertEquals(PURCHASE, next.getStringExtra("purchasejson"));
    }

    @Test
    public void tollFreeListsOnlyTollFreeAreaCodes() {
        session.setgreetingtype("vnumbertype", "tollfree");
        session.setgreetingtype("selectedcountry", "Canada");
        Activity screen = AppHost.launch(new Intent(AppHost.context(), SelectVirtualNumber.class));
        ListAdapter rows = ((ListView) screen.findViewById(R.id.showlistview)).getAdapter();
        assertEquals(6, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            assertEquals("Toll Free", rowText(screen.findViewById(R.id.showlistview), i, R.id.statename));
        }
    }

    @Test
    public void purchaseCreatesTheAccountAndOpensAdminProfileAndTheSameNumberAgainIsRefused() throws Exception {
        session.setgreetingtype("usernametemp", "14155559999");
        session.setgreetingtype("tempselectedvnumber", "14155550120");
        session.setgreetingtype("selectedcountrytemp", "us");
        Intent purchase = new Intent(AppHost.context(), Main3Activity.class)
                .putExtra("validatetoken", "true").putExtra("purchasejson", PURCHASE);
        AppHost.launch(purchase);
        assertEquals(AdminProfile.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
        assertTrue(session.isLoggedIn());
        assertEquals("14155559999", session.getUserDetails().get("phone"));
        assertEquals("solopreneur_local_plan", session.GetGreetingType("adminplanname"));
        assertEquals("false", session.GetGreetingType("completedsignup"));
        JSONObject account = new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(4);
        assertEquals("14155550120", account.getJSONArray("virtualnumbers").getString(0));
        assertEquals("14155559999", account.getJSONArray("agents").getJSONObject(0).getString("phone"));

        session.setgreetingtype("usernametemp", "14155558888");
        AppHost.launch(purchase);
        assertTrue(AppHost.runUntil(() -> SigninLoginTest.dialogText() != null
                && SigninLoginTest.dialogText().startsWith("We are unable to process payment")));
        ShadowDialog.getLatestDialog().findViewById(R.id.popoklayout).performClick();
        assertEquals(SelectVirtualNumber.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
