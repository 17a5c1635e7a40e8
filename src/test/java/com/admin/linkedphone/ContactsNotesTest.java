package com.admin.linkedphone;

import static com.admin.linkedphone.ContactsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.admin.linkedphone.util.AppDatabaseHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The notes tab (NotesFragment) and a new note (Newnote). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ContactsNotesTest {

    private static final String DAN = "Prefers morning appointments";
    private static final String ERIN = "Send the invoice copy";

    @Before
    public void setUp() {
        AppHost.resetBackend();
    }

    /** The notes tab of a signed-in user, once the notes of the login are fetched. */
    private static Activity notesTab(String phone) {
        Activity home = home(phone);
        tap(home, R.id.noteslyt);
        AppHost.runUntil(() -> AppHost.visibleTexts(home).contains(DAN));
        return home;
    }

    private static View rowOf(Activity home, String note) {
        ListView l = home.findViewById(R.id.noteslistview);
        for (int i = 0; i < l.getCount(); i++) {
            if (((TextView) row(l, i).findViewById(R.id.note)).getText().toString().equals(note)) {
                return row(l, i);
            }
        }
        throw new AssertionError(note + " not listed");
    }

    @Test
    public void notesAreFetchedAfterTheLoginAndFiltered() {
        Activity home = notesTab("14155550101");
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("All LinkedNotes", "Dan Diaz by Alice A", ERIN, "Erin Evans by Bob B")));
        tap(home, R.id.incompletebtnlt);
        texts = AppHost.visibleTexts(home);
        assertTrue(texts.contains(ERIN) && !texts.contains(DAN) && texts.contains("Incomplete"));
        tap(home, R.id.commentbtnlt);
        texts = AppHost.visibleTexts(home);
        assertTrue(texts.contains(DAN) && !texts.contains(ERIN));
        tap(home, R.id.completebtnlt);
        texts = AppHost.visibleTexts(home);
        assertFalse(texts.contains(DAN) || texts.contains(ERIN));
        tap(home, R.id.notestext);
        assertTrue(AppHost.visibleTexts(home).containsAll(List.of(DAN, ERIN)));
    }

    @Test
    public void aStateChangeIsSavedAndTheListReloaded() throws Exception {
        Activity home = notesTab("14155550101");
        rowOf(home, DAN).findViewById(R.id.notesiconlayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Urgent", ((TextView) d.findViewById(R.id.note1ttv)).getText().toString());
        assertEquals("To-Do: Complete", ((TextView) d.findViewById(R.id.note3ttv)).getText().toString());
        d.findViewById(R.id.notetype1rl).performClick();
        AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Dan Diaz note state update"));
        assertEquals("urgent", record("comments", "commentid", "1").getString("state"));
        tap(home, R.id.urgentbtnlt);
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains(DAN) && !texts.contains(ERIN));

        tap(home, R.id.notestext);
        rowOf(home, ERIN).findViewById(R.id.notesiconlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.notetype3rl).performClick();
        AppHost.runUntil(() -> "Complete".equals(state("2")));
        tap(home, R.id.completebtnlt);
        assertTrue(AppHost.visibleTexts(home).contains(ERIN));
    }

    private static String state(String commentid) {
        try {
            return record("comments", "commentid", commentid).getString("state");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aSwipedNoteIsDeletedOnlyOnceConfirmed() throws Exception {
        Activity home = notesTab("14155550101");
        for (int confirm = 0; confirm < 2; confirm++) {
            ListView l = home.findViewById(R.id.noteslistview);
            int position = l.getPositionForView(rowOf(home, DAN));
            ((com.baoyz.swipemenulistview.SwipeMenuListView) l).smoothOpenMenu(position);
            AppHost.run(100);
            ((ViewGroup) ((ViewGroup) row(l, position)).getChildAt(1)).getChildAt(0).performClick();
            assertTrue(dialogText().startsWith("This LinkedNote will be deleted on all devices"));
            ShadowDialog.getLatestDialog().findViewById(confirm == 0 ? R.id.popoklayout : R.id.popcancellayout).performClick();
            AppHost.run(1500);
        }
        assertEquals("deletednote", state("1"));
        assertFalse(AppHost.visibleTexts(home).contains(DAN));
        assertTrue(AppHost.visibleTexts(home).contains(ERIN));
    }

    @Test
    public void pullToRefreshFetchesTheNotesOfTheTeam() throws Exception {
        Activity home = notesTab("14155550101");
        otherDevice("SavingCommentsNew?devicetype=android&note=x&servicepwd=acmedental-7c41&menuoptionname=&customerInfo="
                + "{\"customerID\":\"103\",\"agentNumber\":\"14155550102\",\"comments\":[{\"comment\":\"Bring+x-rays\",\"state\":\"Comment\",\"commentid\":\"\"}]}");
        pull(home, R.id.notesListLayout2);
        assertTrue(AppHost.visibleTexts(home).containsAll(List.of("Frank Fox by Bob B", "Bring x-rays")));
    }

    @Test
    public void aRowOpensItsCustomerAndTheEmptyStreamLinksToTheFeaturePage() throws Exception {
        Activity home = notesTab("14155550101");
        ListView l = home.findViewById(R.id.noteslistview);
        View erin = rowOf(home, ERIN);
        l.performItemClick(erin, l.getPositionForView(erin), 0);
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("102", session().GetGreetingType("customerid"));
        assertEquals("notes", session().GetGreetingType("fromhome"));

        for (String[] note : new String[][] {{"101", "1"}, {"102", "2"}}) {
            otherDevice("SavingCommentsNew?note=x&servicepwd=acmedental-7c41&customerInfo={\"customerID\":\"" + note[0]
                    + "\",\"agentNumber\":\"14155550102\",\"comments\":[{\"comment\":\"x\",\"state\":\"deletednote\",\"commentid\":\"" + note[1] + "\"}]}");
        }
        pull(home, R.id.notesListLayout2);
        TextView learn = home.findViewById(R.id.notestextview);
        assertEquals(View.VISIBLE, learn.getVisibility());
        Spanned text = (Spanned) learn.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(learn);
        Intent tab = AppHost.nextStarted();
        assertEquals("https://vendor.example/features/notes/", tab.getDataString());
    }

    @Test
    public void newNotePicksACustomerOrATypedNumberAndOpensContactinfo() {
        Activity home = notesTab("14155550101");
        tap(home, R.id.newnote);
        Activity pick = AppHost.follow();
        assertTrue(pick instanceof Newnote);
        assertTrue(AppHost.visibleTexts(pick).containsAll(List.of("Dan Diaz", "Erin Evans", "+1 (415) 555-0203")));
        EditText number = pick.findViewById(R.id.phonenumber);
        number.setText("erin");
        ListView l = pick.findViewById(R.id.mobilecontactslistview);
        assertEquals(1, l.getCount());
        l.performItemClick(row(l, 0), 0, 0);
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("102", session().GetGreetingType("customerid"));
        assertEquals("14155550202", session().GetGreetingType("selectedcustomernumber"));
        assertEquals("notes", session().GetGreetingType("fromhome"));

        number.setText("4155550299");
        assertEquals(View.VISIBLE, pick.findViewById(R.id.text).getVisibility());
        pick.findViewById(R.id.text).performClick();
        assertEquals(Contactinfo.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("14155550299", session().GetGreetingType("selectedcustomernumber"));
    }

    @Test
    public void newNoteWithoutCustomersSaysSo() {
        Activity home = notesTab("14155550101");
        AppDatabaseHelper db = new AppDatabaseHelper(home);
        for (String id : new String[] {"101", "102", "103"}) {
            db.deletecontact(id);
        }
        tap(home, R.id.newnote);
        assertEquals("Oops! You don't have any contacts.", dialogText());
        assertEquals(null, AppHost.nextStarted());
    }
}
