package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a call does when the caller presses no key (AdvancedMenu, from the tab's "N" row). */
@RunWith(RobolectricTestRunner.class)
public class OptionsNoInputTest {

    Activity tab;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        tab = OptionsTab.open();
    }

    static String title(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The drawable resource a view shows as its background. */
    static int shown(Activity screen, int id) {
        return org.robolectric.Shadows.shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void ringCountAndVoicemailOnNoInput() throws Exception {
        Activity noInput = OptionsTab.row(tab, "N"); // routes to Alice and Bob now
        assertEquals(AdvancedMenu.class, noInput.getClass());
        assertEquals(R.drawable.routecall_optiontype, shown(noInput, R.id.routcalllayout_iv));
        assertEquals(R.drawable.loop3_active, shown(noInput, R.id.threering_iv));
        noInput.findViewById(R.id.tworing_iv).performClick();
        AppHost.runUntil(() -> OptionsTab.session().GetGreetingType("ringcount").equals("2"));
        assertEquals("2", CallMenuReceptionistTest.menu("14155550100").getString("ringcount"));
        assertEquals("2", CallMenuReceptionistTest.menu("14155550100closed").getString("ringcount"));

        Activity vm = OptionsTab.tap(noInput, R.id.voicemaillayout);
        assertEquals(OptionVoicemail.class, vm.getClass());
        assertEquals("Voicemail", title(vm, R.id.titleview));
        assertEquals("voicemail", OptionsTab.option("14155550100", "N").getString("optiontype"));
        assertEquals("SettingsVoicemail", OptionsTab.stored("14155550100", "N").getString("optionmenuname"));
        vm.findViewById(R.id.donelayout).performClick();
        assertEquals(AdvancedMenu.class.getName(), OptionsTab.started());
    }

    @Test
    public void endCallRemovesTheNoInputOption() throws Exception {
        OptionsTab.row(tab, "N").findViewById(R.id.endcall_ll).performClick();
        AppHost.runUntil(() -> {
            try {
                return OptionsTab.stored("14155550100", "N") == null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(OptionsTab.option("14155550100", "N"));
    }

    @Test
    public void closedHoursRouteTheCallToEveryone() throws Exception {
        OptionsTab.closedHours(tab);
        Activity noInput = OptionsTab.row(tab, "N"); // closed: voicemail
        assertEquals("Closed Settings", title(noInput, R.id.title_tv));
        assertEquals(View.VISIBLE, noInput.findViewById(R.id.prompt_ll).getVisibility());
        Activity agents = OptionsTab.tap(noInput, R.id.routcalllayout);
        assertEquals("Route Call", title(agents, R.id.titleview));
        assertEquals("[\"1\",\"2\",\"3\"]", OptionsTab.option("14155550100closed", "N").getJSONArray("agentids").toString());
        agents.findViewById(R.id.closelayout).performClick();
        assertEquals(AdvancedMenu.class.getName(), OptionsTab.started());
    }

    @Test
    public void closedHoursPlayAMessageMadeFromText() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        OptionsTab.closedHours(tab);
        CompanyGreeting greeting = (CompanyGreeting) OptionsTab.tap(OptionsTab.row(tab, "N"), R.id.prompt_ll);
        assertEquals("Play Message", title(greeting, R.id.titleview));
        TextToSpeech tts = (TextToSpeech) OptionsTab.tap(greeting, R.id.ttslayout);
        ((TextView) tts.findViewById(R.id.texttospeech)).setText("We are closed. Call again at eight.");
        tts.findViewById(R.id.reviewlayout).performClick();
        AppHost.runUntil(() -> tts.mPlayer != null);
        tts.findViewById(R.id.savelayout).performClick();
        AppHost.runUntil(() -> CompanyGreeting.class.getName().equals(OptionsTab.started()));

        JSONObject option = OptionsTab.option("14155550100closed", "N");
        assertEquals("prompt", option.getString("optiontype"));
        assertEquals("We are closed. Call again at eight.", option.getString("transcriptiontext"));
        assertEquals("14155550100closedSettingsVoicemailgreeting", option.getString("optionprompt"));
        assertEquals("prompt", OptionsTab.stored("14155550100closed", "N").getString("optiontype"));
    }
}
