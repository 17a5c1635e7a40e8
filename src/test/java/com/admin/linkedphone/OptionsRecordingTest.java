package com.admin.linkedphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Recording (Microphone) and uploading (UploadMp3file) a greeting, opened from the greeting screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsRecordingTest {

    static final byte[] AUDIO = "recorded greeting audio".getBytes();

    Activity tab;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tab = OptionsTab.open();
    }

    /** The menu's main greeting screen, from the receptionist tab's greeting button. */
    Activity mainGreeting() {
        return OptionsTab.tap(tab, R.id.welcomegreetingview);
    }

    static File local(String name) {
        return new File(Environment.getExternalStorageDirectory(), "linkedphone/" + name + ".mp3");
    }

    /** Chooses a file of AUDIO, hello.mp3, in the picker the screen opens; returns the picker's intent. */
    static Intent pick(UploadMp3file upload) throws Exception {
        File mp3 = new File(AppHost.context().getCacheDir(), "hello.mp3");
        Files.write(mp3.toPath(), AUDIO);
        upload.findViewById(R.id.choosefilelayout).performClick();
        Intent picker = AppHost.nextStarted();
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        return picker;
    }

    @Test
    public void recordPlayAndSaveMakesItTheGreetingTheScreenDownloads() throws Exception {
        Microphone mic = (Microphone) OptionsTab.tap(mainGreeting(), R.id.microphonelayout);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        mic.findViewById(R.id.recordlayout).performClick();
        Files.write(new File(mic.recordpath).toPath(), AUDIO); // the microphone writes while recording
        AppHost.run(2000);
        assertEquals("00:02", ((TextView) mic.findViewById(R.id.timertext)).getText().toString());
        mic.findViewById(R.id.recordlayout).performClick();
        mic.findViewById(R.id.playlayout).performClick();
        assertTrue(mic.mPlayer.isPlaying());

        mic.findViewById(R.id.savelayout).performClick();
        CompanyGreeting back = (CompanyGreeting) AppHost.follow();
        AppHost.runUntil(() -> !back.path.isEmpty());
        assertArrayEquals(AUDIO, Files.readAllBytes(local("14155550100greeting").toPath()));
    }

    @Test
    public void pickAnMp3AndUploadIt() throws Exception {
        OptionsTab.closedHours(tab); // the closed-hours greeting
        UploadMp3file upload = (UploadMp3file) OptionsTab.tap(mainGreeting(), R.id.uploadfilelayout);
        assertEquals(Intent.ACTION_CHOOSER, pick(upload).getAction());
        assertEquals("hello.mp3", ((TextView) upload.findViewById(R.id.filenametext)).getText().toString());

        upload.findViewById(R.id.uploadlayout).performClick();
        CompanyGreeting back = (CompanyGreeting) AppHost.follow();
        AppHost.runUntil(() -> !back.path.isEmpty());
        assertArrayEquals(AUDIO, Files.readAllBytes(local("14155550100closedgreeting").toPath()));
    }

    @Test
    public void withoutMicrophoneAccessNothingIsRecorded() {
        Microphone mic = (Microphone) OptionsTab.tap(mainGreeting(), R.id.microphonelayout);
        mic.findViewById(R.id.recordlayout).performClick();
        assertFalse(mic.recording);
        mic.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Allow microphone access to record a greeting.", OptionsTab.dialog());
    }

    @Test
    public void aRefusedUploadLeavesTheScreenWithAMessage() throws Exception {
        OptionsTab.session().setgreetingtype("profilekey", "not-a-key");
        UploadMp3file upload = (UploadMp3file) OptionsTab.tap(mainGreeting(), R.id.uploadfilelayout);
        upload.findViewById(R.id.uploadlayout).performClick();
        assertEquals("Choose an MP3 file first.", OptionsTab.dialog());

        pick(upload);
        upload.findViewById(R.id.uploadlayout).performClick();
        AppHost.runUntil(() -> OptionsTab.dialog().startsWith("Operation failed"));
        assertEquals(null, AppHost.nextStarted());
    }
}
