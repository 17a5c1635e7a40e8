package com.admin.linkedphone;

import android.app.Activity;

public class Microphone extends Activity {
}
