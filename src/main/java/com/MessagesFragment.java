package com;

import android.app.Fragment;

public class MessagesFragment extends Fragment {
}
