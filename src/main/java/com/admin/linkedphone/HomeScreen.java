/*
 * An activity that only inflates the activity_home_screen layout on creation and keeps no state.
 */
package com.admin.linkedphone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HomeScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
    }
}
