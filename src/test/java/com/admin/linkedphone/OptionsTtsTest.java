package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Greetings made from typed text (TextToSpeech), opened from the greeting screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTtsTest {

    Activity tab;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tab = OptionsTab.open();
    }

    static TextView text(Activity tts) {
        return (TextView) tts.findViewById(R.id.texttospeech);
    }

    /** Reviews the text (it is made into audio and played), then saves it. */
    static void reviewAndSave(TextToSpeech tts) {
        tts.findViewById(R.id.reviewlayout).performClick();
        AppHost.runUntil(() -> tts.mPlayer != null && tts.mPlayer.isPlaying());
        tts.findViewById(R.id.savelayout).performClick();
    }

    @Test
    public void theMainGreetingSpokenInAMaleVoice() throws Exception {
        TextToSpeech tts = (TextToSpeech) OptionsTab.tap(OptionsTab.tap(tab, R.id.welcomegreetingview), R.id.ttslayout);
        assertTrue(text(tts).getText().toString().startsWith("Thanks for calling Acme Dental. For Front Desk press 1."));
        text(tts).setText("Welcome to Acme Dental.");
        tts.findViewById(R.id.malevoice_iv).performClick();
        assertEquals("male", OptionsTab.session().GetGreetingType("selectedovoice"));
        tts.findViewById(R.id.savelayout).performClick();
        assertEquals("Please review your message at least once before proceeding.", OptionsTab.dialog());

        reviewAndSave(tts);
        AppHost.runUntil(() -> MainScreen.class.getName().equals(OptionsTab.started()));
        JSONObject menu = CallMenuReceptionistTest.menu("14155550100");
        assertEquals("Welcome to Acme Dental.", menu.getString("transcriptiontext"));
        assertEquals("14155550100greeting", menu.getString("menugreeting"));
        assertEquals("Welcome to Acme Dental.", new JSONObject(OptionsTab.session().GetGreetingType("virtualreceptionistdata"))
                .getJSONArray("menus").getJSONObject(0).getString("transcriptiontext"));
        assertTrue(OptionsRecordingTest.local("14155550100greeting").length() > 0);
    }

    @Test
    public void anEmptyTextIsRefused() {
        TextToSpeech tts = (TextToSpeech) OptionsTab.tap(OptionsTab.tap(tab, R.id.welcomegreetingview), R.id.ttslayout);
        text(tts).setText("");
        tts.findViewById(R.id.reviewlayout).performClick();
        assertEquals("Please type some message.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tts.findViewById(R.id.savelayout).performClick();
        assertEquals("Please type some message.", ShadowToast.getTextOfLatestToast());
        AppHost.run(500);
        assertNull(tts.mPlayer);
        assertNull(OptionsTab.started());
    }

    @Test
    public void anOptionsVoicemailGreetingFromText() throws Exception {
        CompanyGreeting greeting = (CompanyGreeting) OptionsTab.tap(OptionsTab.row(tab, "2"), R.id.vmgreeting_iv);
        TextToSpeech tts = (TextToSpeech) OptionsTab.tap(greeting, R.id.ttslayout);
        String said = "Thanks for calling Acme Dental. No one is available to take your  call. "
                + "Please leave a message and we will return your call as soon as possible.";
        assertEquals(said, text(tts).getText().toString());
        reviewAndSave(tts);
        AppHost.runUntil(() -> OptionVoicemail.class.getName().equals(OptionsTab.started()));
        assertEquals(said, OptionsTab.option("14155550100", "2").getString("transcriptiontext"));
        assertEquals(said, OptionsTab.stored("14155550100", "2").getString("transcriptiontext"));
        assertTrue(OptionsRecordingTest.local("14155550100Billingvmgreeting").length() > 0);
    }
}
