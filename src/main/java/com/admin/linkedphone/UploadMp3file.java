package com.admin.linkedphone;

import android.app.Activity;

public class UploadMp3file extends Activity {
}
