/*
 * Shows the review screen layout and looks up its two image views; no listeners or other behaviour
 * are attached to them.
 */
package com.admin.linkedphone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class ReviewActivity extends Activity {

    ImageView rate5start_iv, feedback_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        rate5start_iv = (ImageView) findViewById(R.id.rate5start_iv);

        feedback_iv = (ImageView) findViewById(R.id.feedback_iv);

    }


}
