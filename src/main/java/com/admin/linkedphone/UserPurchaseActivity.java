package com.admin.linkedphone;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.billing.BillingManager2;

import java.util.List;

import org.json.JSONException;

/**
 * Buys the plan named by the extra "newplan" (a SKU id) through Google Play, for the user whose
 * current plan is the extra "currentplan" ("new" when the old subscription has expired). The flow
 * starts once the billing client knows the plans; a completed purchase is handed to Main3Activity
 * by BillingManager2.
 */
public class UserPurchaseActivity extends Activity {

    private static final String TAG = "UserPurchaseActivity";
    RelativeLayout purchase_rl;
    SessionManager session;
    String newplan;
    private BillingManager2 mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_purchase);
        session = new SessionManager(getApplicationContext());
        newplan = getIntent().getStringExtra("newplan");
        Log.d(TAG, "currentplan: " + getIntent().getStringExtra("currentplan") + ", newplan: " + newplan);
        purchase_rl = (RelativeLayout) findViewById(R.id.purchase_rl);
        mBillingManager = new BillingManager2(this, new UpdateListener());
        purchase_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                purchase();
            }
        });
    }

    void purchase() {
        try {
            // The plan's SKU details JSON is kept in the session under the SKU id by BillingManager2.
            SkuDetails skuDetails = new SkuDetails(session.GetGreetingType(newplan));
            mBillingManager.initiatePurchaseFlow(UserPurchaseActivity.this, skuDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    private class UpdateListener implements BillingManager2.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            purchase();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                Log.d(TAG, "Purchased: " + purchase.getSku());
            }
        }
    }
}
