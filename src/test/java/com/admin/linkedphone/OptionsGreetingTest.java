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

    SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        OptionsFixture.signIn();
        session = new SessionManager(AppHost.context());
    }

    void keys(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            session.setgreetingtype(pairs[i], pairs[i + 1]);
        }
    }

    /** The screen the app asked to start last. */
    static String started() {
        return AppHost.nextStarted().getComponent().getClassName();
    }

    @Test
    public void voicemailGreetingDownloadsPlaysAndSwitchesToClosedHours() {
        // as the receptionist tab's voicemail greeting button leaves the session
        keys("optionswizard", "false", "greetingpage", "home", "greetingpagevoicemail", "true", "menuoroption", "option",
                "tempoptionname", "none", "tempoptiontype", "voicemail", "tempoptiondtmf", "N", "openclosedflag", "open",
                "defaultgreeting", "true");
        CompanyGreeting g = (CompanyGreeting) AppHost.launch(new Intent(AppHost.context(), CompanyGreeting.class));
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
        assertEquals(MainScreen.class.getName(), started());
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
            assertEquals(pages[i], screens[i].getName(), started());
        }
    }

    @Test
    public void theWizardsMainGreetingIsDoneWithTheCompanyDirectory() {
        keys("menuoroption", "menu", "tempoptiontype", "", "optionswizard", "true", "greetingpage", "home",
                "greetingpagevoicemail", "false", "companydirectory", "true");
        Activity g = AppHost.launch(new Intent(AppHost.context(), CompanyGreeting.class));
        assertEquals(View.VISIBLE, g.findViewById(R.id.donelayout).getVisibility());
        g.findViewById(R.id.donelayout).performClick();
        assertEquals(CompanyDirectory.class.getName(), started());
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
}
