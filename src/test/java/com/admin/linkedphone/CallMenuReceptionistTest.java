package com.admin.linkedphone;

import static com.admin.linkedphone.SigninLoginTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The virtual receptionist tab: the company's menus, the number picker, open and closed hours, options, deletion. */
@RunWith(RobolectricTestRunner.class)
public class CallMenuReceptionistTest {

    private MainScreen main;
    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    /** The admin signs in and opens the receptionist tab; returns once its menu or the no-menu panel shows. */
    static MainScreen receptionistTab() {
        AppHost.signIn("14155550101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        MainScreen main = (MainScreen) AppHost.launch(new Intent(AppHost.context(), MainScreen.class));
        main.findViewById(R.id.vrlayout).performClick();
        assertTrue(AppHost.runUntil(() -> shown(main, R.id.optionsexistslt) || shown(main, R.id.optionsnotexistslt)));
        AppHost.run(300);
        return main;
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Does what the tab does on this tap and waits until its refresh of the menu (VirtualNumOptions) is drawn. */
    static void refreshing(Runnable tap) {
        SessionManager session = new SessionManager(AppHost.context());
        session.setgreetingtype("optionsjson", "");
        tap.run();
        assertTrue(AppHost.runUntil(() -> session.GetGreetingType("optionsjson").length() > 0));
        AppHost.run(300);
    }

    /** Deletes options of a menu in the backend, as another admin's app would. */
    static void deleteInBackend(String menu, String... keys) {
        for (String key : keys) {
            assertEquals("true", ContactsSteps.otherDevice("DeleteOption2?servicepwd=acmedental-7c41&dtmf=" + key + "&menuname=" + menu));
        }
    }

    /** The backend's menu of this name, or null. */
    static JSONObject menu(String name) throws Exception {
        return ContactsSteps.record("menus", "menuname", name);
    }

    /** The backend menu's options as "key type name [agent ids]" lines. */
    static String options(String name) throws Exception {
        StringBuilder out = new StringBuilder();
        JSONArray options = menu(name).getJSONArray("menuoptions");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            out.append(o.getString("optiondtmf")).append(' ').append(o.getString("optiontype")).append(' ')
                    .append(o.getString("optionmenuname")).append(o.has("agentids") ? " " + o.get("agentids") : "").append('\n');
        }
        return out.toString();
    }

    /** The screen the app starts next (waiting for it), or null when it starts none. */
    static String started() {
        Intent next = AppHost.awaitStarted();
        return next == null ? null : next.getComponent().getShortClassName().substring(1);
    }

    private int row(String key) {
        ListView list = main.findViewById(R.id.optionslistview);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (key.equals(((TextView) row.findViewById(R.id.dtmf)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private void tapRow(String key) {
        ListView list = main.findViewById(R.id.optionslistview);
        int i = row(key);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    /** Swipes the row open and taps its delete item. */
    private void swipeDelete(String key) {
        SwipeMenuListView list = main.findViewById(R.id.optionslistview);
        int i = row(key);
        list.smoothOpenMenu(i);
        ViewGroup row = (ViewGroup) list.getChildAt(i - list.getFirstVisiblePosition());
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    private List<String> texts() {
        return AppHost.visibleTexts(main);
    }

    @Test
    public void tabShowsTheCompanysMenuAfterLogin() throws Exception {
        main = receptionistTab();
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("+1 (415) 555-0100", "Welcome Greeting", "Type : Greeting",
                "Front Desk", "Enabled Users: 2", "Billing", "Type: Voicemail", "Appointments", "Type: Sub Menu", "Add New Option")));
        assertEquals(6, new JSONObject(session.GetGreetingType("virtualreceptionistdata")).getJSONArray("menus").length());
        assertEquals("3", session.GetGreetingType("ringcount"));
        assertEquals("08:00 AM", session.getmonstart());
    }

    @Test
    public void aMenuWithoutOptionsGetsItsNoInputOptionForEveryUser() throws Exception {
        deleteInBackend("14155550100", "1", "2", "3", "4", "5", "N");
        main = receptionistTab();
        assertTrue(AppHost.runUntil(() -> {
            try {
                return options("14155550100").startsWith("N agent none [\"1\",\"2\",\"3\"]");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        AppHost.run(1000);
        assertTrue(shown(main, R.id.optionsnotexistslt));
        assertFalse(shown(main, R.id.optionsexistslt));
    }

    @Test
    public void numberPickerShowsTheChosenNumbersMenu() {
        main = receptionistTab();
        main.findViewById(R.id.virtualrecparrow).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.ListViewId123);
        View first = numbers.getAdapter().getView(0, null, numbers);
        assertEquals("+1 (415) 555-0110", ((TextView) first.findViewById(R.id.statustv)).getText().toString());
        numbers.performItemClick(first, 0, 0);
        assertEquals("14155550110", session.GetGreetingType("selectedmenuname"));
        assertTrue(texts().contains("+1 (415) 555-0110"));
        assertTrue(shown(main, R.id.optionsnotexistslt));

        // The no-menu panel's greetings: the welcome greeting (G) and the voicemail greeting (no input, N).
        main.findViewById(R.id.welcomegreetingview).performClick();
        assertEquals("CompanyGreeting", started());
        assertEquals("G menu", session.GetGreetingType("tempoptiondtmf") + " " + session.GetGreetingType("menuoroption"));
        main.findViewById(R.id.vmgreetingview).performClick();
        assertEquals("CompanyGreeting", started());
        assertEquals("N voicemail true", session.GetGreetingType("tempoptiondtmf") + " " + session.GetGreetingType("tempoptiontype")
                + " " + session.GetGreetingType("greetingpagevoicemail"));
    }

    @Test
    public void hoursIconsSwitchBetweenTheMenuAndItsClosedVariant() {
        main = receptionistTab();
        refreshing(() -> main.findViewById(R.id.closedhours_iv).performClick());
        assertEquals("close", session.GetGreetingType("14155550100openorclose"));
        assertTrue(texts().toString(), texts().containsAll(List.of("Closed Settings", "Type: Voicemail", "Create Call Menu")));
        assertFalse(texts().contains("Front Desk"));
        refreshing(() -> main.findViewById(R.id.openhours_iv).performClick());
        assertTrue(texts().containsAll(List.of("Welcome Greeting", "Front Desk", "Add New Option")));
    }

    @Test
    public void eachRowOpensTheScreenForItsType() {
        main = receptionistTab();
        tapRow("G");
        assertEquals("Greetings", started());
        tapRow("1");
        assertEquals("OptionAgents2", started());
        assertEquals("Front-Desk agent 1 home", session.GetGreetingType("tempoptionname") + " " + session.GetGreetingType("tempoptiontype")
                + " " + session.GetGreetingType("tempoptiondtmf") + " " + session.GetGreetingType("comingfrom_agent"));
        tapRow("2");
        assertEquals("OptionVoicemail", started());
        assertEquals("Billing voicemail 2 home", session.GetGreetingType("tempoptionname") + " " + session.GetGreetingType("tempoptiontype")
                + " " + session.GetGreetingType("tempoptiondtmf") + " " + session.GetGreetingType("comingfrom_voicemail"));
        tapRow("4");
        assertEquals("CompanyDirectory", started());
        assertEquals("true", session.GetGreetingType("companydirectory"));
        tapRow("5");
        assertEquals("CompanyGreeting", started());
        assertEquals("Office-Hours prompt 5 option", session.GetGreetingType("tempoptionname") + " " + session.GetGreetingType("tempoptiontype")
                + " " + session.GetGreetingType("tempoptiondtmf") + " " + session.GetGreetingType("menuoroption"));
        tapRow("N");
        assertEquals("AdvancedMenu", started());
        assertEquals("agent N", session.GetGreetingType("tempoptiontype") + " " + session.GetGreetingType("tempoptiondtmf"));
    }

    @Test
    public void subMenuRowEntersTheSubMenuAndBackReturns() {
        main = receptionistTab();
        refreshing(() -> tapRow("3"));
        assertEquals("14155550100_Appointments", session.GetGreetingType("selectedmenuname"));
        assertTrue(texts().toString(), texts().containsAll(List.of("Appointments", "Cleaning", "Enabled Users: 1", "Cancel")));
        assertTrue(shown(main, R.id.menubackbtn));
        refreshing(() -> main.findViewById(R.id.menubackbtn).performClick());
        assertEquals("14155550100", session.GetGreetingType("selectedmenuname"));
        assertTrue(texts().containsAll(List.of("Select Call Menu", "Front Desk")));
    }

    @Test
    public void aSubMenuNamedWithAnAmpersandHasItsOptionsChanged() throws Exception {
        AppHost.setBackendState(AppHost.backendState().replace("Appointments", "Sales-&-Service"));
        main = receptionistTab();
        refreshing(() -> tapRow("3"));
        refreshing(() -> swipeDelete("2"));
        assertEquals("1 agent Cleaning [\"2\"]\n", options("14155550100_Sales-&-Service"));
        refreshing(() -> main.findViewById(R.id.closedhours_iv).performClick());
        main.findViewById(R.id.callmenu_ll).performClick();
        AppHost.follow().findViewById(R.id.setupcallmenulayout).performClick();
        Activity configure = AppHost.follow();
        configure.findViewById(R.id.cancellayout).performClick();
        assertEquals("WhatIsVirtualReceptionist", started());
        assertEquals("N agent SettingsRouteCall [\"1\",\"2\",\"3\"]\n", options("14155550100_Sales-&-Serviceclosed"));
        configure.findViewById(R.id.donelayout).performClick();
        assertEquals("OptionNumber", started());
        assertEquals("", options("14155550100_Sales-&-Serviceclosed"));
    }

    @Test
    public void swipeDeleteRemovesTheOption() throws Exception {
        main = receptionistTab();
        refreshing(() -> swipeDelete("2"));
        assertFalse(options("14155550100").contains("Billing"));
        assertFalse(texts().contains("Billing"));
        assertTrue(texts().contains("Front Desk"));
    }

    @Test
    public void deleteRefusedShowsItsDialog() throws Exception {
        main = receptionistTab();
        deleteInBackend("14155550100", "2");
        swipeDelete("2");
        assertTrue(AppHost.runUntil(() -> "Some thing went wrong, try again.".equals(dialogText())));
    }

    @Test
    public void deletingTheLastOptionMakesTheNoInputOption() throws Exception {
        deleteInBackend("14155550100", "2", "3", "4", "5", "N");
        main = receptionistTab();
        swipeDelete("1");
        assertTrue(AppHost.runUntil(() -> {
            try {
                return options("14155550100").startsWith("N agent none");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void hoursIconOpensShiftTimingsWhichSavesTheHours() throws Exception {
        main = receptionistTab();
        main.findViewById(R.id.menuhoursicon).performClick();
        Activity hours = AppHost.follow();
        assertTrue(AppHost.visibleTexts(hours).containsAll(List.of("+1 (415) 555-0100", "08:00 AM", "05:00 PM", "US Pacific Time")));
        hours.findViewById(R.id.shift_monstart).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:30 AM", ((TextView) hours.findViewById(R.id.shift_monstart)).getText().toString());
        ((Spinner) hours.findViewById(R.id.timezoneview)).setSelection(0);
        hours.findViewById(R.id.savelayout).performClick();
        assertTrue(AppHost.runUntil(hours::isFinishing));
        for (String menu : new String[] {"14155550100", "14155550100closed"}) {
            assertEquals("09:30 AM US Eastern Time", menu(menu).getString("mondaystart") + " " + menu(menu).getString("timezone"));
        }
        assertEquals("09:30 AM", session.getmonstart());
        assertEquals("US Eastern Time", session.gettimezone());
    }

    @Test
    public void shiftTimingsOfflineSavesNothing() throws Exception {
        main = receptionistTab();
        main.findViewById(R.id.menuhoursicon).performClick();
        Activity hours = AppHost.follow();
        SigninLoginTest.offline();
        hours.findViewById(R.id.savelayout).performClick();
        assertEquals("Please connect to working Internet connection.", dialogText());
        assertFalse(hours.isFinishing());
    }

    @Test
    public void olderReceptionistScreenShowsItsTabsAndGoesBack() {
        Activity vr = AppHost.launch(new Intent(AppHost.context(), VirtualReceptionist.class));
        assertEquals(12, ((ListView) vr.findViewById(R.id.optionslistview)).getCount());
        assertTrue(AppHost.visibleTexts(vr).contains("Company Greeting open"));
        vr.findViewById(R.id.closedhourslayout).performClick();
        AppHost.run(100);
        assertTrue(AppHost.visibleTexts(vr).contains("Company Greeting closed"));
        vr.findViewById(R.id.backbutton).performClick();
        assertEquals("MainScreen", started());
        assertEquals("false", session.GetGreetingType("inboundcallpause"));
    }
}
