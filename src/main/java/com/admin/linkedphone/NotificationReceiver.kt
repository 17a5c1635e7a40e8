package com.admin.linkedphone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Sent by the Hang Up action in VoipForegroundService's notification.
        if (intent?.action == "com.admin.linkedphone.HANG_UP_CALL") {
            // This key must match the ID the Flutter engine was cached under; otherwise the lookup
            // returns null and the tap does nothing.
            val engine = FlutterEngineCache.getInstance().get("my_engine_id")

            // Notify Flutter only if a cached engine is available
            engine?.dartExecutor?.binaryMessenger?.let { messenger ->
                val methodChannel = MethodChannel(
                    messenger,
                    "com.admin.linkedphone/notification"
                )
                // hangUpCall carries no arguments; the Flutter side handles the hang-up.
                methodChannel.invokeMethod("hangUpCall", null)
            }
        }
    }
}
