package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Call history: my calls (local table synced by CallHistory2), all calls (GetCallhistory3), call back, contact info. */
@RunWith(RobolectricTestRunner.class)
public class MainCallHistoryTest {

    private SessionManager session;
    private AppDatabaseHelper helper;
    private Activity home;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
        helper = new AppDatabaseHelper(AppHost.context());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.signIn("14155550101");
        home = Robolectric.buildActivity(MainScreen.class).setup().get();
        home.findViewById(R.id.callhistorylt).performClick();
        AppHost.runUntil(() -> helper.getlogscount() == 2 && rows().getAdapter() != null);
    }

    private ListView rows() {
        return (ListView) home.findViewById(R.id.callhistorylistview);
    }

    private List<String> row(int position) {
        return MainMessagesTest.texts(rows(), position);
    }

    @Test
    public void myCallsAreSyncedFromTheServerIntoTheLocalTable() {
        assertEquals(2, helper.getlogscount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.callhistoryListLayout).getVisibility());
        assertEquals(2, rows().getAdapter().getCount());
        assertTrue(row(0).toString(), row(0).containsAll(List.of("+1 (415) 555-0299", "O secs")));
        assertTrue(row(1).toString(), row(1).containsAll(List.of("Dan Diaz", "02 Mins")));
        assertEquals("history", session.GetGreetingType("keypadorhistory"));
    }

    @Test
    public void allCallsOfTheBusinessLineComeFromTheServer() {
        home.findViewById(R.id.allcalls_rl).performClick();
        AppHost.runUntil(() -> rows().getAdapter().getCount() == 3);
        assertTrue(row(0).toString(), row(0).containsAll(List.of("+1 (415) 555-0299", "Answered By: Alice Adams")));
        assertTrue(row(1).toString(), row(1).containsAll(List.of("Erin Evans", "Missed Call")));
        assertTrue(row(2).toString(), row(2).containsAll(List.of("Dan Diaz", "Answered By: Alice Adams")));
    }

    @Test
    public void aRowCallsBackAndItsInfoIconOpensTheContact() {
        rows().performItemClick(null, 1, 0);
        assertEquals("tel:14155550100", AppHost.awaitStarted().getDataString());
        assertTrue(AppHost.backendState().contains("{\"customernumber\":\"14155550201\",\"virtualnumber\":\"14155550100\",\"agentnumber\":\"14155550101\",\"callDate\""));

        rows().getAdapter().getView(1, null, rows()).findViewById(R.id.callinformation).performClick();
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("14155550201", session.GetGreetingType("selectedcustomernumber"));
        assertEquals("101", session.GetGreetingType("customerid"));
    }

    @Test
    public void aCallMadeNowIsListedAtTheDevicesTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the device's and the stand-in's: neither GMT nor US Eastern
        try {
            String before = AppHost.clock();
            rows().performItemClick(null, 1, 0);
            AppHost.awaitStarted();
            ContactsSteps.pull(home, R.id.callhistoryrefresh);
            assertTrue(AppHost.runUntil(() -> rows().getAdapter().getCount() == 3));
            assertTrue(row(0).toString(), row(0).contains(before) || row(0).contains(AppHost.clock()));
        } finally {
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void pullToRefreshFetchesNewCallsButNotDuringAnInboundCall() throws Exception {
        AppHost.setBackendState(AppHost.backendState().replace("\"callhistory\":[", "\"callhistory\":[{\"customernumber\":\"14155550202\","
                + "\"virtualnumber\":\"14155550100\",\"agentnumber\":\"14155550101\",\"callDate\":\"2026-12-01 09:00:00\",\"calltype\":\"inbound\",\"billSec\":\"30\"},"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.callhistoryrefresh);
        session.setgreetingtype("inboundcalling", "true");
        refresh.setRefreshing(true);
        ContactsSteps.pull(home, R.id.callhistoryrefresh);
        assertEquals(2, helper.getlogscount());
        assertFalse(refresh.isRefreshing());
        session.setgreetingtype("inboundcalling", "false");
        ContactsSteps.pull(home, R.id.callhistoryrefresh);
        assertTrue(AppHost.runUntil(() -> helper.getlogscount() == 3 && rows().getAdapter().getCount() == 3));
        assertTrue(row(0).toString(), row(0).containsAll(List.of("Erin Evans", "30 Secs")));
    }
}
