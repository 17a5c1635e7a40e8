/*
 * Starts a Play Billing purchase from a button, using product details rebuilt from JSON kept in
 * the session. The details go to BillingManager2, which reports back through the inner
 * UpdateListener. The manager is created with that listener in onCreate, queried in onResume and
 * destroyed in onDestroy, so it lives as long as the activity. The listener only logs results and
 * grants nothing itself.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.billing.BillingManager2;

import java.util.List;

import org.json.JSONException;

/**
 * Activity that interacts with the Google Play Billing library.
 */
public class Main2Activity extends Activity {

    private static final String TAG = "Main2Activity";
    Button puchaseid;
    SessionManager session;

    // The helper object
    private BillingManager2 mBillingManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        puchaseid = (Button) findViewById(R.id.puchaseid);
        session = new SessionManager(getApplicationContext());
        mBillingManager = new BillingManager2(this, new UpdateListener());

        puchaseid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SkuDetails skuDetails = null;
                try {
                    // The session holds the product details as JSON under
                    // "solopreneur_local_plan"; if that text is not valid JSON the error is
                    // printed and no purchase flow starts.
                    skuDetails = new SkuDetails(session.GetGreetingType("solopreneur_local_plan"));
                    getBillingManager().initiatePurchaseFlow(Main2Activity.this, skuDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBillingManager != null) {
            // Asks the manager for the client's response code each time the activity resumes; the
            // returned code is not used here.
            mBillingManager.getBillingClientResponseCode();
        }
    }



    public BillingManager2 getBillingManager() {
        return mBillingManager;
    }

    /**
     * Handler to billing updates
     */
    private class UpdateListener implements BillingManager2.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            // Success only adds a log line; no item is granted here.
            if (result == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                // Only "gas" and "premium" log anything; the two plan ids and any other id are
                // passed over without action.
                switch (purchase.getSku()) {
                    case "gas":
                        Log.d(TAG, "We have gas. Consuming it.");
                        break;
                    case "premium":
                        // bought the premium upgrade!
                        Log.d(TAG, "You are Premium! Congratulations!!!");
                        break;
                    case "entrepreneur_local_plan":
                        break;
                    case "test_plan":
                        break;
                }
            }
        }
    }
}
