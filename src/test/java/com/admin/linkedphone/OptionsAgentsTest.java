package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who an agent option rings: OptionAgents2, SelectCallRecipients and the older OptionAgents. */
@RunWith(RobolectricTestRunner.class)
public class OptionsAgentsTest {

    Activity tab;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        tab = OptionsTab.open();
    }

    /** Taps the row of the list showing this name (the first one) and returns its view. */
    static View tapRow(Activity screen, int listId, String name) {
        ListView list = (ListView) screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.agentname)).getText().toString())) {
                list.performItemClick(v, i, i);
                return v;
            }
        }
        throw new IllegalStateException("no row " + name);
    }

    static List<String> names(JSONArray agents) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < agents.length(); i++) {
            out.add(agents.getJSONObject(i).getString("agentname"));
        }
        return out;
    }

    @Test
    public void pickWhoAnOptionRingsAndSave() throws Exception {
        Activity agents = OptionsTab.row(tab, "1"); // Front Desk rings Alice and Bob
        assertEquals(OptionAgents2.class, agents.getClass());
        assertEquals("Front Desk", ((TextView) agents.findViewById(R.id.titleview)).getText().toString());
        tapRow(agents, R.id.callrecipientslistview, "Bob Baker"); // a picked user can be unpicked
        tapRow(agents, R.id.callrecipientslistview, "Carol Chen");
        agents.findViewById(R.id.savelayout).performClick();
        AppHost.runUntil(() -> AppHost.nextStarted() != null);

        assertEquals("[\"1\",\"3\"]", OptionsTab.option("14155550100", "1").getJSONArray("agentids").toString());
        assertEquals(List.of("Alice Adams", "Carol Chen"), names(OptionsTab.stored("14155550100", "1").getJSONArray("agents")));
    }

    @Test
    public void anOptionRingsSomeoneAndAnUnchangedPickSendsNothing() throws Exception {
        Activity agents = OptionsTab.row(tab, "1");
        agents.findViewById(R.id.savelayout).performClick();
        assertEquals(MainScreen.class.getName(), OptionsTab.started()); // nothing changed: back at once

        agents = OptionsTab.row(tab, "1");
        tapRow(agents, R.id.callrecipientslistview, "Alice Adams");
        tapRow(agents, R.id.callrecipientslistview, "Bob Baker");
        agents.findViewById(R.id.savelayout).performClick();
        assertEquals("Select at least one call recipient.", OptionsTab.dialog());
        assertNull(OptionsTab.started());
        assertEquals(2, OptionsTab.option("14155550100", "1").getJSONArray("agentids").length());
    }

    @Test
    public void anAgentOptionLinksToItsVoicemailGreetingAndRecipients() {
        Activity agents = OptionsTab.row(tab, "1");
        CompanyGreeting greeting = (CompanyGreeting) OptionsTab.tap(agents, R.id.vmgreeting_iv);
        assertEquals("14155550100Front-Deskvmgreeting", greeting.filename);
        greeting.onBackPressed();
        assertEquals(OptionAgents2.class.getName(), OptionsTab.started());

        Activity recipients = OptionsTab.tap(agents, R.id.recipients_iv);
        recipients.findViewById(R.id.closelayout).performClick();
        assertEquals(OptionAgents2.class.getName(), OptionsTab.started());
    }

    @Test
    public void aNewAgentOptionPicksItsCallRecipients() throws Exception {
        Activity pick = OptionsTab.newOption(tab, R.id.six, R.id.routcalllayout, "Hygiene");
        assertEquals(SelectCallRecipients.class, pick.getClass());

        tapRow(pick, R.id.callrecipientslistview, "Carol Chen");
        tapRow(pick, R.id.callrecipientslistview, "Alice Adams");
        Activity agents = OptionsTab.tap(pick, R.id.savelayout);
        assertEquals(OptionAgents2.class, agents.getClass());
        assertEquals("Hygiene", ((TextView) agents.findViewById(R.id.titleview)).getText().toString());
        assertEquals("Hygiene", OptionsTab.option("14155550100", "6").getString("optionmenuname"));
        assertEquals(List.of("Carol Chen", "Alice Adams"), names(OptionsTab.stored("14155550100", "6").getJSONArray("agents")));
    }

    @Test
    public void callRecipientsNeedSomeoneAndCloseBackToTheName() {
        SessionManager session = OptionsTab.session();
        session.setgreetingtype("tempoptionname", "Hygiene");
        session.setgreetingtype("tempoptiondtmf", "6");
        Activity pick = AppHost.launch(new Intent(AppHost.context(), SelectCallRecipients.class));
        pick.findViewById(R.id.savelayout).performClick();
        assertEquals("you have not selected any users for the option Hygiene.", OptionsTab.dialog());
        pick.findViewById(R.id.closelayout).performClick();
        assertEquals(OptionName.class.getName(), OptionsTab.started());
    }

    /** Swipes the row at this position leftwards, as a finger would, and taps the delete button it uncovers. */
    static void swipeAndDelete(ListView list, int position) {
        list.setSelection(position);
        AppHost.run(100);
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x - 80 * i, y, 0));
        }
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    /** The older option screen as NewUser opens it for the option the tab's row picked. */
    OptionAgents olderScreen(String dtmf) {
        OptionsTab.row(tab, dtmf);
        return (OptionAgents) AppHost.launch(new Intent(AppHost.context(), OptionAgents.class));
    }

    @Test
    public void theOlderScreenSwipesAnAgentOffTheOption() throws Exception {
        OptionAgents old = olderScreen("1");
        ListView list = (ListView) old.findViewById(R.id.optionagentslistview);
        assertEquals(2, list.getAdapter().getCount()); // the signed-in admin, then Bob from the team
        swipeAndDelete(list, 1);
        AppHost.runUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[\"1\"]", OptionsTab.option("14155550100", "1").getJSONArray("agentids").toString());
        assertEquals(List.of("Alice Adams"), names(OptionsTab.stored("14155550100", "1").getJSONArray("agents")));

        swipeAndDelete(list, 0); // the last one stays
        AppHost.runUntil(() -> OptionsTab.dialog().length() > 0);
        assertEquals("Some thing went wrong, try again.", OptionsTab.dialog());
        old.findViewById(R.id.donelayout).performClick();
        assertEquals(MainScreen.class.getName(), OptionsTab.started());
    }

    @Test
    public void aNewVoicemailOptionOpensTheOlderScreenWithoutAgents() {
        OptionAgents old = (OptionAgents) OptionsTab.newOption(tab, R.id.seven, R.id.voicemaillayout, "Claims");
        assertEquals("Claims", ((TextView) old.findViewById(R.id.titleview)).getText().toString());
        assertEquals(View.GONE, old.findViewById(R.id.optionagentslistview).getVisibility());

        CompanyGreeting greeting = (CompanyGreeting) OptionsTab.tap(old, R.id.vmgreeting_iv);
        assertEquals("14155550100Claimsvmgreeting", greeting.filename);
        Activity recipients = OptionsTab.tap(old, R.id.recipients_iv);
        assertEquals(VoicemailRecipients.class, recipients.getClass());
    }
}
