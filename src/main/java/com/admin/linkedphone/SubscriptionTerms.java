/*
 * Shows the subscription terms screen with a coloured status bar and a sized header icon. The
 * cancel icon and the back button do the same thing: each opens SelectPlan, finishes this screen
 * and plays the slide-down animation.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class SubscriptionTerms extends Activity {
    ImageView cancelview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_terms);
        cancelview=(ImageView)findViewById(R.id.cancelview);

        // Every release from API 21 on gets the coloured status bar; the inner SDK 21 check
        // repeats the outer one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21){
                window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_colornew));
            }
        }

        ImageView linkedphoneicon=(ImageView)findViewById(R.id.linkedphoneicon);
        // Sizes the icon to 230 × 28 dp, rounded to whole pixels: at density 2.0 the height is 28
        // × 2 + 0.5 = 56.5, cast to 56, and the width is 460.5, cast to 460.
        linkedphoneicon.getLayoutParams().height = (int) (28 * linkedphoneicon.getResources().getDisplayMetrics().density + 0.5f);
        linkedphoneicon.getLayoutParams().width = (int) (230 * linkedphoneicon.getResources().getDisplayMetrics().density + 0.5f);

        cancelview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubscriptionTerms.this, SelectPlan.class);
                startActivity(intent);
                finish();
                // Called right after finish, so the slide-down pair replaces the default
                // transition for this exit.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });
    }

    /**
     * Does not call super, so the default back handling never runs; back always goes to a new
     * SelectPlan.
     */
    public void onBackPressed() {
        Intent intent = new Intent(SubscriptionTerms.this, SelectPlan.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }
}
