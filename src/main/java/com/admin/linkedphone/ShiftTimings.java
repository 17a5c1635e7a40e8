package com.admin.linkedphone;

import android.app.Activity;

public class ShiftTimings extends Activity {
}
