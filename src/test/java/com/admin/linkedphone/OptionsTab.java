package com.admin.linkedphone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;

/** The admin (14155550101) signed in on the receptionist tab, and the taps there that open the option screens. */
final class OptionsTab {

    private OptionsTab() {
    }

    static SessionManager session() {
        return new SessionManager(AppHost.context());
    }

    /** Signs the admin in, opens the home screen's receptionist tab and waits for the call menu. */
    static Activity open() {
        AppHost.signIn("14155550101");
        Activity main = AppHost.launch(new Intent(AppHost.context(), MainScreen.class));
        main.findViewById(R.id.vrlayout).performClick();
        AppHost.runUntil(() -> session().GetGreetingType("virtualreceptionistdata").length() > 0
                && main.findViewById(R.id.optionslistview) != null
                && ((ListView) main.findViewById(R.id.optionslistview)).getAdapter() != null);
        while (AppHost.nextStarted() != null) {
            // nothing else is to be opened
        }
        return main;
    }

    /** Shows the closed-hours menu, and waits for the tab's refresh of it from the server. */
    static void closedHours(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.optionslistview);
        main.findViewById(R.id.closedhours_iv).performClick();
        ListAdapter cached = list.getAdapter(); // drawn at once from the stored menus
        AppHost.runUntil(() -> list.getAdapter() != cached);
    }

    /** Taps the call-menu row of this key (once the tab lists it) and brings up the screen it opens. */
    static Activity row(Activity main, String dtmf) {
        ListView list = (ListView) main.findViewById(R.id.optionslistview);
        View[] found = new View[1];
        int[] at = new int[1];
        AppHost.runUntil(() -> {
            ListAdapter adapter = list.getAdapter();
            for (at[0] = 0; at[0] < adapter.getCount(); at[0]++) {
                found[0] = adapter.getView(at[0], null, list);
                if (dtmf.equals(((TextView) found[0].findViewById(R.id.dtmf)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(found[0], at[0], at[0]);
        return AppHost.follow();
    }

    /** Taps this view of the screen and brings up the screen the app opens for it. */
    static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppHost.follow();
    }

    /** Adds a call-menu option as a user does: new option, its key, its type, its name; returns the next screen. */
    static Activity newOption(Activity main, int key, int type, String name) {
        Activity option = tap(tap(tap(main, R.id.newcallmenuoptionlayout), key), type);
        ((TextView) option.findViewById(R.id.optionname)).setText(name);
        return tap(option, R.id.nextlayout);
    }

    /** The text of the app's message dialog last shown (customwhiteralert), or "". */
    static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : (TextView) d.findViewById(R.id.popuptext);
        return text == null ? "" : text.getText().toString();
    }

    /** The screen the app asked to start last, by class name (not brought up). */
    static String started() {
        Intent next = AppHost.nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The option of this key on this menu in the backend's state. */
    static JSONObject option(String menu, String dtmf) throws Exception {
        return find(new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(0), menu, dtmf);
    }

    /** The same option in the app's stored menus (the session's copy). */
    static JSONObject stored(String menu, String dtmf) throws Exception {
        return find(new JSONObject(session().GetGreetingType("virtualreceptionistdata")), menu, dtmf);
    }

    private static JSONObject find(JSONObject holder, String menu, String dtmf) throws Exception {
        JSONArray menus = holder.getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            JSONArray options = menus.getJSONObject(i).getJSONArray("menuoptions");
            for (int j = 0; menus.getJSONObject(i).getString("menuname").equals(menu) && j < options.length(); j++) {
                if (options.getJSONObject(j).getString("optiondtmf").equals(dtmf)) {
                    return options.getJSONObject(j);
                }
            }
        }
        return null;
    }
}
