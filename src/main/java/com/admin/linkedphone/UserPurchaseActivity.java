package com.admin.linkedphone;

import android.app.Activity;

public class UserPurchaseActivity extends Activity {
}
