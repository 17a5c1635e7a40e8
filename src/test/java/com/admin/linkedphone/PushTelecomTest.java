package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The telecom classes as Telecom and the notification drive them. */
@RunWith(RobolectricTestRunner.class)
public class PushTelecomTest {

    private final Application app = (Application) AppHost.context();

    private PhoneAccountHandle account() {
        return new PhoneAccountHandle(new ComponentName(app, MyConnectionService.class), "linkedphone");
    }

    private ConnectionRequest request() {
        return new ConnectionRequest(account(), Uri.fromParts("tel", "14155550201", null), new Bundle());
    }

    @Test
    public void answeredCallShowsItsNotificationWhoseHangUpReachesFlutterAndDisconnectStopsIt() throws Exception {
        ServiceController<MyConnectionService> telecom = Robolectric.buildService(MyConnectionService.class).create();
        Connection call = telecom.get().onCreateIncomingConnection(account(), request());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(Connection.STATE_ACTIVE, call.getState());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VoipForegroundService.class.getName(), start.getComponent().getClassName());
        ServiceController<VoipForegroundService> voip = Robolectric.buildService(VoipForegroundService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(voip.get()).getLastForegroundNotification();
        assertEquals("LinkedPhone Call Active", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hang Up", shown.actions[0].title);
        int declared = app.getPackageManager().getServiceInfo(new ComponentName(app, VoipForegroundService.class), 0).getForegroundServiceType();
        assertEquals("types started with, outside the manifest's", 0, voip.get().getForegroundServiceType() & ~declared);

        FlutterEngine engine = new FlutterEngine();
        FlutterEngineCache.getInstance().put("my_engine_id", engine);
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("com.admin.linkedphone/notification#hangUpCall"), engine.getDartExecutor().received);
        FlutterEngineCache.getInstance().put("my_engine_id", null);

        telecom.withIntent(new Intent("DISCONNECT_CALL")).startCommand(0, 2);
        assertEquals(Connection.STATE_DISCONNECTED, call.getState());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP_FOREGROUND", stop.getAction());
        voip.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(voip.get()).isStoppedBySelf());
    }

    @Test
    public void outgoingCallDialsAndTurnsActiveAfterASecond() {
        MyConnectionService telecom = Robolectric.setupService(MyConnectionService.class);
        Connection call = telecom.onCreateOutgoingConnection(account(), request());
        assertEquals(Connection.STATE_DIALING, call.getState());
        assertEquals("14155550201", call.getAddress().getSchemeSpecificPart());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(Connection.STATE_ACTIVE, call.getState());
        assertEquals("START_FOREGROUND", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void incomingCallWithoutAccountOrRequestFails() {
        MyConnectionService telecom = Robolectric.setupService(MyConnectionService.class);
        Connection call = telecom.onCreateIncomingConnection(null, request());
        assertEquals(Connection.STATE_DISCONNECTED, call.getState());
        assertEquals(DisconnectCause.ERROR, call.getDisconnectCause().getCode());
    }
}
