package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** DashBoard started directly (nothing in the running flow opens it), signed in as the company's admin. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = (Application) AppHost.context();
    private Activity dashboard;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.signIn("14155550101");
        dashboard = AppHost.launch(new Intent(app, DashBoard.class));
        assertTrue(AppHost.runUntil(() -> text(R.id.activeusers).equals("2")));
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsOfTheSelectedNumberAndTheReportPages() {
        assertEquals("+1 (415) 555-0100", text(R.id.messages));
        assertEquals("OPEN", text(R.id.status));
        assertEquals("1", text(R.id.activecalls));
        assertEquals("1", text(R.id.callqueue));
        assertEquals("240", text(R.id.minuteused));
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.view_pager)).getAdapter().getCount());
        List<String> texts = AppHost.visibleTexts(dashboard);
        assertTrue(texts.toString(), texts.contains("Plan: Solopreneur Local"));
        assertTrue(texts.toString(), texts.contains("Unread messages: 2"));
        assertTrue(texts.toString(), texts.contains("Calls: 3"));
        assertTrue(texts.toString(), texts.contains("Talk time: 3 min"));

        dashboard.findViewById(R.id.month).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(dashboard).contains("2026-11")));
        texts = AppHost.visibleTexts(dashboard);
        assertEquals("3", texts.get(texts.indexOf("2026-11") + 1).trim());
    }

    @Test
    public void aNumberTheAccountDoesNotOwnGetsNoStatisticsAndNoReport() {
        new SessionManager(app).setgreetingtype("selectedvirtualnumber", "14155559999");
        Activity other = AppHost.launch(new Intent(app, DashBoard.class));
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(other).contains("No report")));
        assertTrue(AppHost.visibleTexts(other).contains("No calls in this report"));
    }

    @Test
    public void activeCallsListsTheUsersOnACall() {
        dashboard.findViewById(R.id.activecallsrl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.activecallslistview);
        assertTrue(AppHost.runUntil(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob Baker", row(list, 0, R.id.agentnameview));
        assertEquals("Busy", row(list, 0, R.id.statusview));
    }

    @Test
    public void callHistoryListsTheSelectedNumbersCallsNewestFirst() {
        dashboard.findViewById(R.id.minuteusedrl).performClick();
        ListView logs = ShadowDialog.getLatestDialog().findViewById(R.id.logslistview);
        assertTrue(AppHost.runUntil(() -> logs.getVisibility() == View.VISIBLE));
        assertEquals(4, logs.getAdapter().getCount());
        assertEquals("+1 (415) 555-0299", row(logs, 0, R.id.callername));
        assertEquals("Answered By: Alice Adams", row(logs, 0, R.id.agentname_tv));
        assertEquals("Erin Evans", row(logs, 1, R.id.callername));
        assertEquals("Answered By: No Answer", row(logs, 1, R.id.agentname_tv));
        assertEquals("02 Mins", row(logs, 2, R.id.calldurationview));
    }

    @Test
    public void choosingAnotherBusinessNumberReloadsTheStatistics() {
        dashboard.findViewById(R.id.messagesrl).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.ListViewId123);
        assertEquals("+1 (415) 555-0110", row(numbers, 0, R.id.statustv));
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        assertTrue(AppHost.runUntil(() -> text(R.id.activecalls).equals("0")));
        assertEquals("+1 (415) 555-0110", text(R.id.messages));
        assertEquals("14155550110", new SessionManager(app).GetGreetingType("selectedvirtualnumber"));
        assertTrue(AppHost.visibleTexts(dashboard).contains("Calls: 1"));
    }

    @Test
    public void settingsOpensMainScreenOnlyWhenOnline() {
        dashboard.findViewById(R.id.settings).performClick();
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.settings).performClick();
        assertEquals(null, AppHost.nextStarted());
        assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
