package com.admin.linkedphone;

import static com.admin.linkedphone.CallMenuReceptionistTest.menu;
import static com.admin.linkedphone.CallMenuReceptionistTest.options;
import static com.admin.linkedphone.CallMenuReceptionistTest.receptionistTab;
import static com.admin.linkedphone.CallMenuReceptionistTest.started;
import static com.admin.linkedphone.SigninLoginTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding options (OptionNumber, OptionType, OptionName), the call-menu wizard, its help pages and confirmation page. */
@RunWith(RobolectricTestRunner.class)
public class CallMenuWizardTest {

    private MainScreen main;
    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    private static Activity follow(String screen) {
        Activity next = AppHost.follow();
        assertEquals(screen, next.getClass().getSimpleName());
        return next;
    }

    /** From the tab's Add New Option: key, type and name; returns the name screen after Next. */
    private Activity addOption(int key, int type, String name) {
        main.findViewById(R.id.newcallmenuoptionlayout).performClick();
        follow("OptionNumber").findViewById(key).performClick();
        Activity optionName = addOption(follow("OptionType"), type, name);
        return optionName;
    }

    private static Activity addOption(Activity optionType, int type, String name) {
        optionType.findViewById(type).performClick();
        Activity optionName = follow("OptionName");
        ((EditText) optionName.findViewById(R.id.optionname)).setText(name);
        optionName.findViewById(R.id.nextlayout).performClick();
        return optionName;
    }

    /** Picks the business number without a call menu in the tab's number picker. */
    private void pickSecondNumber() {
        main.findViewById(R.id.virtualrecparrow).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.ListViewId123);
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
    }

    /** The wizard's option list, as CompanyDirectory's Done opens it within the wizard. */
    private Activity wizard() {
        session.setgreetingtype("optionswizard", "true");
        return AppHost.launch(new Intent(AppHost.context(), OptionsWizard.class));
    }

    @Test
    public void addOptionCreatesItAndOpensItsScreen() throws Exception {
        main = receptionistTab();
        main.findViewById(R.id.newcallmenuoptionlayout).performClick();
        Activity number = follow("OptionNumber");
        for (int used : new int[] {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.noinput}) {
            assertFalse(number.findViewById(used).isEnabled());
        }
        assertTrue(number.findViewById(R.id.six).isEnabled());
        number.findViewById(R.id.six).performClick();
        Activity type = follow("OptionType");
        assertEquals(View.VISIBLE, type.findViewById(R.id.submenulayout).getVisibility());
        addOption(type, R.id.directorylayout, "Parking Lot");
        assertEquals("CompanyDirectory", started());
        assertTrue(options("14155550100").contains("6 directory Parking-Lot\n"));
        assertTrue(session.GetGreetingType("virtualreceptionistdata").contains("Parking-Lot"));
    }

    @Test
    public void optionNameRefusesEmptyAndTakenNames() throws Exception {
        main = receptionistTab();
        Activity optionName = addOption(R.id.six, R.id.voicemaillayout, " ");
        assertEquals("Enter a valid name for option", ShadowToast.getTextOfLatestToast());
        ((EditText) optionName.findViewById(R.id.optionname)).setText("Front Desk");
        optionName.findViewById(R.id.nextlayout).performClick();
        assertEquals("There is a greeting/option already associated with this name. Please enter a different name.", dialogText());
        AppHost.run(500);
        assertEquals(null, AppHost.nextStarted());
        assertFalse(options("14155550100").contains("6 "));
    }

    @Test
    public void subMenuOptionMakesTheSubMenuAndItsClosedVariant() throws Exception {
        main = receptionistTab();
        addOption(R.id.six, R.id.submenulayout, "Insurance");
        assertTrue(AppHost.runUntil(() -> AppHost.nextStarted() != null));
        assertTrue(options("14155550100").contains("6 menu Insurance\n"));
        assertNotNull(menu("14155550100_Insurance"));
        assertNotNull(menu("14155550100_Insuranceclosed"));
        assertTrue(session.GetGreetingType("virtualreceptionistdata").contains("\"14155550100_Insuranceclosed\""));
    }

    @Test
    public void agentAndMessageOptionsGoOnToChooseTheirUsersOrMessage() throws Exception {
        main = receptionistTab();
        addOption(R.id.six, R.id.routcalllayout, "Sales");
        assertEquals("SelectCallRecipients", started());
        assertEquals("Sales agent optionname", session.GetGreetingType("tempoptionname") + " " + session.GetGreetingType("tempoptiontype")
                + " " + session.GetGreetingType("SelectCallfrom"));
        addOption(R.id.seven, R.id.playmsglayout, "Parking Info");
        assertEquals("CompanyGreeting", started());
        assertEquals("Parking-Info prompt optionname", session.GetGreetingType("tempoptionname") + " "
                + session.GetGreetingType("tempoptiontype") + " " + session.GetGreetingType("greetingpage"));
        assertFalse(options("14155550100").contains("Sales"));
    }

    @Test
    public void setUpCallMenuMakesTheWelcomeGreeting() throws Exception {
        main = receptionistTab();
        pickSecondNumber();
        main.findViewById(R.id.callmenu_ll).performClick();
        follow("WhatIsVirtualReceptionist").findViewById(R.id.setupcallmenulayout).performClick();
        follow("ConfigureCallMenu").findViewById(R.id.donelayout).performClick();
        Activity number = follow("OptionNumber");
        assertEquals("true", session.GetGreetingType("optionswizard"));
        number.findViewById(R.id.one).performClick();
        Activity type = follow("OptionType");
        assertEquals(View.GONE, type.findViewById(R.id.submenulayout).getVisibility());
        addOption(type, R.id.directorylayout, "Staff");
        follow("CompanyDirectory").findViewById(R.id.donelayout).performClick();
        Activity wizard = follow("OptionsWizard");
        assertTrue(AppHost.visibleTexts(wizard).containsAll(List.of("+1 (415) 555-0110", "1", "Staff")));
        wizard.findViewById(R.id.nextlayout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.nextStarted() != null));
        String welcome = "Thanks for calling Acme Dental. If you know your party's extension you may dial it at any time. For Staff press 1.";
        assertEquals("14155550110greeting " + welcome, menu("14155550110").getString("menugreeting") + " "
                + menu("14155550110").getString("transcriptiontext"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "linkedphone/14155550110greeting.mp3").length() > 0);
        assertEquals(welcome + " ", session.GetGreetingType("selectedmenutts"));
    }

    @Test
    public void skipRoutesCallsToEveryUser() throws Exception {
        main = receptionistTab();
        pickSecondNumber();
        main.findViewById(R.id.callmenu_ll).performClick();
        follow("WhatIsVirtualReceptionist").findViewById(R.id.setupcallmenulayout).performClick();
        follow("ConfigureCallMenu").findViewById(R.id.cancellayout).performClick();
        follow("WhatIsVirtualReceptionist").findViewById(R.id.backbuttonlayout).performClick();
        assertEquals("MainScreen", started());
        assertEquals("N agent SettingsRouteCall [\"1\",\"2\",\"3\"]\n", options("14155550110"));
    }

    @Test
    public void closedHoursGetACallMenuOfTheirOwn() throws Exception {
        main = receptionistTab();
        CallMenuReceptionistTest.refreshing(() -> main.findViewById(R.id.closedhours_iv).performClick());
        main.findViewById(R.id.callmenu_ll).performClick();
        follow("WhatIsVirtualReceptionist").findViewById(R.id.setupcallmenulayout).performClick();
        Activity configure = follow("ConfigureCallMenu");
        configure.findViewById(R.id.donelayout).performClick();
        assertEquals("OptionNumber", started());
        assertEquals("", options("14155550100closed"));
        assertTrue(options("14155550100").contains("N agent none"));
        configure.findViewById(R.id.cancellayout).performClick();
        assertEquals("WhatIsVirtualReceptionist", started());
        assertEquals("N agent SettingsRouteCall [\"1\",\"2\",\"3\"]\n", options("14155550100closed"));
        assertEquals("agent", OptionsTab.stored("14155550100closed", "N").getString("optiontype"));
    }

    @Test
    public void startRemovesTheNoInputOptionFirst() throws Exception {
        main = receptionistTab();
        Activity configure = AppHost.launch(new Intent(AppHost.context(), ConfigureCallMenu.class));
        configure.onBackPressed();
        assertEquals("WhatIsVirtualReceptionist", started());
        configure.findViewById(R.id.donelayout).performClick();
        assertTrue(follow("OptionNumber").findViewById(R.id.noinput).isEnabled());
        assertFalse(options("14155550100").contains("N "));
    }

    @Test
    public void wizardDeletesAnOptionAndAddsAnother() throws Exception {
        main = receptionistTab();
        Activity wizard = wizard();
        ListView list = wizard.findViewById(R.id.optionwizardlistview);
        int count = list.getCount();
        list.getChildAt(2).findViewById(R.id.deleteoptionview).performClick();
        assertTrue(AppHost.runUntil(() -> list.getCount() == count - 1));
        assertFalse(options("14155550100").contains("Billing"));
        wizard.findViewById(R.id.addanothermenuoptionlayout).performClick();
        Activity number = follow("OptionNumber");
        assertEquals("true false", session.GetGreetingType("optionswizard") + " " + session.GetGreetingType("configurecallmenu"));
        number.onBackPressed();
        assertEquals("OptionsWizard", started());
    }

    @Test
    public void finishWithoutOptionsMakesTheNoInputOption() throws Exception {
        main = receptionistTab();
        pickSecondNumber();
        wizard().findViewById(R.id.nextlayout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.nextStarted() != null));
        assertTrue(options("14155550110").startsWith("N agent none"));
    }

    @Test
    public void helpPagesReturnWhereTheyCameFrom() {
        main = receptionistTab();
        main.findViewById(R.id.virtualreceptionisticon).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.virtualreceptionistinfolayout).getVisibility());
        main.findViewById(R.id.doneinfolayout).performClick();
        assertFalse(main.findViewById(R.id.virtualreceptionistinfolayout).isShown());
        main.findViewById(R.id.moreinfolayout).performClick();
        follow("CallMenuOptions").findViewById(R.id.closelayout).performClick();
        assertEquals("MainScreen", started());

        Activity type = AppHost.launch(new Intent(AppHost.context(), OptionType.class));
        type.findViewById(R.id.info).performClick();
        follow("CallMenuOptions").findViewById(R.id.closelayout).performClick();
        assertEquals("OptionType", started());

        Activity configure = AppHost.launch(new Intent(AppHost.context(), ConfigureCallMenu.class));
        configure.findViewById(R.id.infolayout).performClick();
        follow("CallMenuOptions").onBackPressed();
        assertEquals("ConfigureCallMenu", started());
    }

    @Test
    public void companyDirectoryPageTellsWhatWasSetUpAndDoneReturns() {
        main = receptionistTab();
        session.setgreetingtype("companydirectory", "true");
        Activity page = AppHost.launch(new Intent(AppHost.context(), CompanyDirectory.class));
        assertEquals("Company Directory", ((TextView) page.findViewById(R.id.titletextview)).getText().toString());
        page.findViewById(R.id.donelayout).performClick();
        assertEquals("MainScreen", started());

        session.setgreetingtype("companydirectory", "false");
        session.setgreetingtype("optionswizard", "true");
        page = AppHost.launch(new Intent(AppHost.context(), CompanyDirectory.class));
        assertEquals("Call Menu Options", ((TextView) page.findViewById(R.id.titletextview)).getText().toString());
        page.findViewById(R.id.backbuttonlayout).performClick();
        assertEquals("OptionsWizard", started());
    }
}
