package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The messages tab: conversations from the messages table, the server fetch, opening one, new messages. */
@RunWith(RobolectricTestRunner.class)
public class MainMessagesTest {

    private SessionManager session;
    private AppDatabaseHelper helper;
    private Activity home;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        AppHost.resetLocalBroadcasts();
        session = new SessionManager(AppHost.context());
        helper = new AppDatabaseHelper(AppHost.context());
        AppHost.signIn("14155550101");
        home = Robolectric.buildActivity(MainScreen.class).setup().get();
        home.findViewById(R.id.messageslyt).performClick();
        AppHost.run(300);
    }

    private ListView rows() {
        return (ListView) home.findViewById(R.id.msglistview);
    }

    private List<String> row(int position) {
        return texts(rows(), position);
    }

    /** The texts a list row shows, the row drawn on a screen of its own. */
    static List<String> texts(ListView list, int position) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(list.getAdapter().getView(position, null, list));
        return AppHost.visibleTexts(host);
    }

    @Test
    public void oneRowPerConversationWithItsLastTextAndUnreadMark() {
        assertEquals(2, rows().getAdapter().getCount());
        assertEquals(List.of("Erin Evans", "Voicemail", "Nov 06", "New"), row(0));
        assertEquals(List.of("Dan Diaz", "Friday at 10 works.", "Nov 05"), row(1));
        assertEquals("true", session.GetGreetingType("Isvisible"));
    }

    @Test
    public void newMessagesAreFetchedOnRefresh() throws Exception {
        AppHost.setBackendState(AppHost.backendState().replace("\"messages\":[", "\"messages\":[{\"customernumber\":\"14155550203\","
                + "\"virtualnumber\":\"14155550100\",\"message\":\"Running late\",\"datetime\":\"2026-12-01 08:00:00\",\"type\":\"recvd\","
                + "\"readflag\":\"false\",\"messagetype\":\"text\",\"media_urls\":\"\",\"agentorcustomer\":\"customer\"},"));
        ContactsSteps.pull(home, R.id.msgrefresh);
        assertTrue(AppHost.runUntil(() -> rows().getAdapter().getCount() == 3));
        assertEquals(List.of("Frank Fox", "Running late", "Dec 01", "New"), row(0));
    }

    @Test
    public void aRowOpensItsConversationWhichIsThenRead() {
        rows().performItemClick(null, 0, 0);
        Activity conversation = AppHost.follow();
        assertTrue(conversation instanceof Contactinfo);
        assertEquals("messages", session.GetGreetingType("fromhome"));
        assertEquals("14155550202", session.GetGreetingType("messagenumber"));
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.ci_messages).getVisibility());
        assertTrue(AppHost.visibleTexts(conversation).contains("Voicemail"));
        conversation.onBackPressed();
        assertEquals(MainScreen.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("chat", session.GetGreetingType("currenttab"));
        home.findViewById(R.id.messageslyt).performClick();
        AppHost.run(300);
        assertEquals(List.of("Erin Evans", "Voicemail", "Nov 06"), row(0));
    }

    @Test
    public void theNewMessageButtonsOpenNewmessageForAPhoneContactOrAUser() {
        home.findViewById(R.id.msgnewtext).performClick();
        assertEquals(Newmessage.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("customer", session.GetGreetingType("newtexttype"));
        home.findViewById(R.id.msgnewp2p).performClick();
        assertEquals(Newmessage.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("p2p", session.GetGreetingType("newtexttype"));
    }
}
