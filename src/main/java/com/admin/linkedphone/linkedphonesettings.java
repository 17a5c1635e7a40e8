package com.admin.linkedphone;

import android.app.Activity;

public class linkedphonesettings extends Activity {
}
