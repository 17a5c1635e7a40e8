package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A voicemail option (OptionVoicemail) and who gets its voicemail (VoicemailRecipients). */
@RunWith(RobolectricTestRunner.class)
public class OptionsVoicemailTest {

    Activity tab;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        tab = OptionsTab.open();
    }

    /** Ticks or unticks the last recipients row showing this e-mail. */
    static void tapEmail(Activity screen, String email) {
        ListView list = (ListView) screen.findViewById(R.id.voicemailrecipientslistview);
        ListAdapter adapter = list.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            View v = adapter.getView(i, null, list);
            if (email.equals(((TextView) v.findViewById(R.id.agentemail)).getText().toString())) {
                list.performItemClick(v, i, i);
                return;
            }
        }
        throw new IllegalStateException("no row " + email);
    }

    @Test
    public void aVoicemailOptionLinksToItsGreetingAndRecipients() {
        Activity vm = OptionsTab.row(tab, "2");
        assertEquals(OptionVoicemail.class, vm.getClass());
        assertEquals("Billing", ((TextView) vm.findViewById(R.id.titleview)).getText().toString());
        CompanyGreeting greeting = (CompanyGreeting) OptionsTab.tap(vm, R.id.vmgreeting_iv);
        assertEquals("14155550100Billingvmgreeting", greeting.filename);
        greeting.onBackPressed();
        assertEquals(OptionVoicemail.class.getName(), OptionsTab.started());

        OptionsTab.tap(vm, R.id.recipients_iv).findViewById(R.id.closelayout).performClick();
        assertEquals(OptionVoicemail.class.getName(), OptionsTab.started());
        vm.findViewById(R.id.donelayout).performClick();
        assertEquals(MainScreen.class.getName(), OptionsTab.started());
    }

    @Test
    public void tickedRecipientsAreSavedForTheOption() throws Exception {
        Activity recipients = OptionsTab.tap(OptionsTab.row(tab, "2"), R.id.recipients_iv);
        tapEmail(recipients, "bob@acmedental.example");
        recipients.findViewById(R.id.savelayout).performClick();
        AppHost.runUntil(() -> OptionVoicemail.class.getName().equals(OptionsTab.started()));
        String both = "alice@acmedental.example,bob@acmedental.example";
        assertEquals(both, OptionsTab.option("14155550100", "2").getString("optionreceipients"));
        assertEquals(both, OptionsTab.stored("14155550100", "2").getString("optionreceipients"));
    }

    @Test
    public void voicemailNeedsSomeoneToGetIt() throws Exception {
        Activity recipients = OptionsTab.tap(OptionsTab.row(tab, "2"), R.id.recipients_iv);
        tapEmail(recipients, "alice@acmedental.example");
        recipients.findViewById(R.id.savelayout).performClick();
        AppHost.runUntil(() -> OptionsTab.dialog().length() > 0);
        assertEquals("Operation failed.  Unable to reach database.  Please try again later or contact support.", OptionsTab.dialog());
        assertEquals("alice@acmedental.example", OptionsTab.option("14155550100", "2").getString("optionreceipients"));
    }
}
