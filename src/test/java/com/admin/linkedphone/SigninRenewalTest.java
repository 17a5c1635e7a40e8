package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.android.billingclient.api.BillingClient;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Renewing an expired account (SelectedBusinessNumber, UserPurchaseActivity) and the billing screen (Main2Activity). */
@RunWith(RobolectricTestRunner.class)
public class SigninRenewalTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        BillingClient.setPendingTestPurchase(null);
        session = new SessionManager(AppHost.context());
    }

    @Test
    public void expiredAccountRenewsItsOldNumberAndPlanOnlyWhenPaid() throws Exception {
        AccessCode code = AppHost.codeScreen("14155550401");
        ((EditText) code.findViewById(R.id.accesscode)).setText(AppHost.sentCode("14155550401"));
        code.findViewById(R.id.confirm_rl).performClick();
        AppHost.runUntil(() -> session.GetGreetingType("oldpackage").length() > 0);

        Activity renewal = AppHost.launch(new Intent(AppHost.context(), SelectedBusinessNumber.class));
        List<String> texts = AppHost.visibleTexts(renewal);
        assertTrue(texts.toString(), texts.contains("(415)-555-0400") && texts.contains("Entrepreneur Plan") && texts.contains("$19.99"));
        renewal.findViewById(R.id.trialbutton_rl).performClick();
        Intent purchase = AppHost.nextStarted();
        assertEquals(UserPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("new", purchase.getStringExtra("currentplan"));
        assertEquals("entrepreneur_local_plan_renew", purchase.getStringExtra("newplan"));

        Activity buy = AppHost.launch(purchase);
        AppHost.run(300);
        assertNull("unpaid: nothing bought", AppHost.nextStarted());
        BillingClient.setPendingTestPurchase("{\"productId\":\"entrepreneur_local_plan_renew\",\"orderId\":\"GPA.0002\",\"purchaseToken\":\"token-2\"}");
        buy.findViewById(R.id.purchase_rl).performClick();
        Intent validate = AppHost.awaitStarted();
        assertEquals(Main3Activity.class.getName(), validate.getComponent().getClassName());
        AppHost.launch(validate);
        assertEquals(AdminProfile.class.getName(), ContactsSteps.started());
        JSONObject account = new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(1);
        assertEquals("valid", account.getString("accountstatus"));
        assertEquals("entrepreneur_local_plan", account.getString("subscriptionplan"));
    }

    @Test
    public void billingScreenPurchaseIsUnpaid() {
        Main2Activity billing = (Main2Activity) AppHost.launch(new Intent(AppHost.context(), Main2Activity.class));
        AppHost.run(200);
        billing.findViewById(R.id.puchaseid).performClick();
        AppHost.run(300);
        assertNull(AppHost.nextStarted());
        assertEquals(BillingClient.BillingResponse.USER_CANCELED, billing.getBillingManager().getBillingClientResponseCode());
    }
}
