package com.admin.linkedphone;

import android.app.Activity;

public class UploadProfilePhoto extends Activity {
}
