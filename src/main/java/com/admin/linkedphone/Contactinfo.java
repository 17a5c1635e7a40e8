package com.admin.linkedphone;

import android.app.Activity;

public class Contactinfo extends Activity {
}
