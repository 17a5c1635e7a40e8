package com.admin.linkedphone;

import android.app.Activity;

public class WhatIsVirtualReceptionist extends Activity {
}
