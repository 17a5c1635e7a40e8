package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The greeting screens: CompanyGreeting and the older Greetings. */
@RunWith(RobolectricTestRunner.class)
public class OptionsGreetingTest {

    Activity tab;
    SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tab = OptionsTab.open();
        session = OptionsTab.session();
    }

    void keys(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            session.setgreetingtype(pairs[i], pairs[i + 1]);
        }
    }

    @Test
    public void voicemailGreetingDownloadsPlaysAndSwitchesToClosedHours() {
        CompanyGreeting g = (CompanyGreeting) OptionsTab.tap(tab, R.id.vmgreetingview);
        assertEquals(View.VISIBLE, g.findViewById(R.id.openclosebtnsview).getVisibility());
        AppHost.runUntil(() -> !g.path.isEmpty());
        assertEquals(79647, new File(g.path).length()); // the 5 s open-hours greeting
        g.findViewById(R.id.playgreetinglayout).performClick();
        assertTrue(g.mPlayer.isPlaying());
        g.findViewById(R.id.playgreetinglayout).performClick();
        assertTrue(g.play);

        g.findViewById(R.id.closedbtnview).performClick();
        assertEquals("close", session.GetGreetingType("14155550100openorclose"));
        AppHost.runUntil(() -> g.path.contains("closed"));
        assertEquals(95493, new File(g.path).length()); // the 6 s closed-hours one

        g.findViewById(R.id.backbuttonlayout).performClick();
        assertEquals(MainScreen.class.getName(), OptionsTab.started());
        assertEquals("open", session.GetGreetingType("14155550100openorclose"));
    }

    @Test
    public void backGoesWhereTheGreetingWasOpenedFrom() {
        keys("menuoroption", "option", "tempoptionname", "Sales", "tempoptiontype", "agent", "tempoptiondtmf", "1",
                "optionswizard", "false", "greetingpagevoicemail", "false");
        String[] pages = {"voicemail", "optionname", "agent", "advanced"};
        Class<?>[] screens = {OptionVoicemail.class, OptionName.class, OptionAgents2.class, AdvancedMenu.class};
        for (int i = 0; i < pages.length; i++) {
            session.setgreetingtype("greetingpage", pages[i]);
            AppHost.launch(new Intent(AppHost.context(), CompanyGreeting.class)).onBackPressed();
            assertEquals(pages[i], screens[i].getName(), OptionsTab.started());
        }
    }

    @Test
    public void theWizardsMainGreetingIsDoneWithTheCompanyDirectory() {
        keys("menuoroption", "menu", "tempoptiontype", "", "optionswizard", "true", "greetingpage", "home",
                "greetingpagevoicemail", "false", "companydirectory", "true");
        Activity g = AppHost.launch(new Intent(AppHost.context(), CompanyGreeting.class));
        assertEquals(View.VISIBLE, g.findViewById(R.id.donelayout).getVisibility());
        g.findViewById(R.id.donelayout).performClick();
        assertEquals(CompanyDirectory.class.getName(), OptionsTab.started());
        assertEquals("false", session.GetGreetingType("optionswizard"));
    }

    @Test
    public void anOptionWithoutGreetingShowsNoPlayButton() {
        keys("menuoroption", "option", "tempoptionname", "Billing", "tempoptiontype", "prompt", "tempoptiondtmf", "2",
                "optionswizard", "false", "greetingpage", "home", "greetingpagevoicemail", "false", "defaultgreeting", "false");
        CompanyGreeting g = (CompanyGreeting) AppHost.launch(new Intent(AppHost.context(), CompanyGreeting.class));
        AppHost.runUntil(() -> g.loadalbums.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("14155550100Billinggreeting", g.filename);
        assertEquals(View.GONE, g.findViewById(R.id.footer).getVisibility());
        assertFalse(OptionsRecordingTest.local(g.filename).exists());
    }

    @Test
    public void theMainGreetingCanBeRemoved() throws Exception {
        CompanyGreeting g = (CompanyGreeting) OptionsTab.tap(tab, R.id.welcomegreetingview);
        AppHost.runUntil(() -> !g.path.isEmpty());
        assertEquals(View.VISIBLE, g.findViewById(R.id.nogreeting_ll).getVisibility());
        g.findViewById(R.id.nogreeting_ll).performClick();
        AppHost.runUntil(() -> !new File(g.path).exists());
        assertEquals(MainScreen.class.getName(), OptionsTab.started());
        assertEquals("", CallMenuReceptionistTest.menu("14155550100").getString("menugreeting"));
    }

    @Test
    public void theOlderGreetingScreenFromTheGreetingRow() {
        Greetings g = (Greetings) OptionsTab.row(tab, "G");
        AppHost.runUntil(() -> !g.path.isEmpty());
        assertEquals(View.VISIBLE, g.findViewById(R.id.footer).getVisibility());
        g.findViewById(R.id.reviewlayout).performClick();
        assertTrue(g.mPlayer.isPlaying());
        g.findViewById(R.id.reviewlayout).performClick();
        assertTrue(g.play);

        int[] ways = {R.id.ttslayout, R.id.microphonelayout, R.id.uploadfilelayout};
        Class<?>[] screens = {TextToSpeech.class, Microphone.class, UploadMp3file.class};
        for (int i = 0; i < ways.length; i++) {
            g.findViewById(ways[i]).performClick();
            assertEquals(screens[i].getName(), OptionsTab.started());
        }
        g.findViewById(R.id.backbuttonlayout).performClick();
        assertEquals(MainScreen.class.getName(), OptionsTab.started());
    }
}
