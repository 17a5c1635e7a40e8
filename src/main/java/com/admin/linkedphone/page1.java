package com.admin.linkedphone;

import android.support.v4.app.Fragment;

public class page1 extends Fragment {
}
