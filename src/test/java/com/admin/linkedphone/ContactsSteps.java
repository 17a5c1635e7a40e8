package com.admin.linkedphone;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.admin.linkedphone.util.ServiceHandler;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The steps the contacts area's tests share: a signed-in home screen, taps, pulls, the stand-in's state. */
final class ContactsSteps {

    private ContactsSteps() {
    }

    static SessionManager session() {
        return new SessionManager(AppHost.context());
    }

    /** Signs this user in through the app's own screens and brings up the home screen. */
    static Activity home(String phone) {
        AppHost.signIn(phone);
        Activity home = Robolectric.buildActivity(MainScreen.class).setup().get();
        while (AppHost.nextStarted() != null) {
            // the permission request the home screen makes at its start
        }
        return home;
    }

    /** A settings screen, opened from the home screen as the app does: header logo, settings, then the entry with this id. */
    static Activity settings(Activity home, int entry) {
        tap(home, R.id.linkedphoneicon);
        tap(AppHost.follow(), entry);
        Activity screen = AppHost.follow();
        AppHost.run(300);
        return screen;
    }

    /** Taps a view (footer tab, icon, button) and lets the screen settle. */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.run(300);
    }

    /** A finger put down on a view with a touch listener. */
    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Pull-to-refresh: what the layout calls when the user pulls the list down, then the background sync. */
    static void pull(Activity a, int id) throws Exception {
        startPull(a, id);
        AppHost.run(1500);
    }

    /** What the layout calls when the user pulls the list down, before any of the sync has run. */
    static void startPull(Activity a, int id) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(id))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list's row view at this position (the list laid out first). */
    static View row(ListView list, int position) {
        AppHost.run(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The class of the next screen the app starts, waiting for it while background work runs; null if none. */
    static String started() {
        android.content.Intent next = AppHost.awaitStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The text of the app's latest message dialog. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.popuptext)).getText().toString();
    }

    /** A call to the stand-in as another device of the account would make it. */
    static String otherDevice(String endpointAndQuery) {
        return new ServiceHandler().makeServiceCall("https://api.service.example/Mobile_Android_Version9/" + endpointAndQuery);
    }

    static JSONObject account() throws Exception {
        return new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(0);
    }

    /** The stand-in's record with this key value in this array of the account, or null. */
    static JSONObject record(String array, String key, String value) throws Exception {
        return record(0, array, key, value);
    }

    /** The same in the account at this index of the stand-in's accounts. */
    static JSONObject record(int account, String array, String key, String value) throws Exception {
        JSONArray a = new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(account).getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }
}
