package com.admin.linkedphone;

import android.app.Activity;

public class phonenumber extends Activity {
}
