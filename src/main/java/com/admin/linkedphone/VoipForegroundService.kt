package com.admin.linkedphone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * Keeps the process alive during a call, holding a partial wake lock and polling shared
 * preferences until Flutter asks it to stop.
 */
class VoipForegroundService : Service() {

    private lateinit var sharedPreferences: SharedPreferences

    private var wakeLock: PowerManager.WakeLock? = null
    private val CHANNEL_ID = "VoIP_Service_Channel"
    /**
     * The no-argument Handler binds to the looper of the creating thread, so the runnable runs on
     * the main thread.
     */
    private val handler = Handler()

    private val runnable = object : Runnable {
        override fun run() {

            // Read the value from shared preferences
            val message = sharedPreferences.getString("flutter.background_message", "No message")

            Log.d("foregroundservice", "Running in background: $message")

            // Stop the service once Flutter writes "stop"
            if (message == "stop") {
                stopSelf() // Stops the service
            } else {
                // Schedule the next check after 2 seconds
                handler.postDelayed(this, 2000)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("VoIP", "Foreground service started ✅")
        createNotificationChannel()

        sharedPreferences = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

        // Save a value to SharedPreferences
        saveToSharedPreferences("flutter.background_message", "hello")

        // Start the task
        handler.post(runnable)

    }

    private fun saveToSharedPreferences(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; older versions ignore the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "VoIP Calls",
                NotificationManager.IMPORTANCE_HIGH

            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }
    }

    /**
     * Set from the "callType" extra on every start command; anything but "inbound" selects the
     * outgoing icon.
     */
    private var calltype = "inbound";
    private fun createNotification(): Notification {

        val intent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent, // Launches the correct activity
            PendingIntent.FLAG_IMMUTABLE
        )

        val hangUpIntent = Intent(this, NotificationReceiver::class.java).apply {
            action = "com.admin.linkedphone.HANG_UP_CALL"
        }

        // Request code 0 with UPDATE_CURRENT reuses one broadcast PendingIntent for every
        // notification.
        val hangUpPendingIntent = PendingIntent.getBroadcast(
            this, 0, hangUpIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return if (calltype == "inbound") {
            Log.d("VoIP", "inbound type ")
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("LinkedPhone Call Active")
                .setContentText("")
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setOngoing(true) // Makes the notification persistent
                .setContentIntent(pendingIntent)
                .addAction(
                    android.R.drawable.ic_menu_close_clear_cancel,
                    "Hang Up",
                    hangUpPendingIntent
                )
                .build()
        } else {
            Log.d("VoIP", "outbound type ")
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("LinkedPhone Call Active")
                .setContentText("")
                .setSmallIcon(android.R.drawable.sym_call_outgoing)
                .setOngoing(true) // Makes the notification persistent
                .setContentIntent(pendingIntent)
                .addAction(
                    android.R.drawable.ic_menu_close_clear_cancel,
                    "Hang Up",
                    hangUpPendingIntent
                )
                .build()
        }

    }

    private fun acquireWakeLock() {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "VoIP::WakeLock"
        )
        // The timeout releases the lock after 10 minutes (600000 ms) even if the service is still
        // running.
        wakeLock?.acquire(10 * 60 * 1000L) // 10 minutes
    }

    private fun ensureAudioRouting() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = false
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Calling release again after the lock has timed out throws, since the lock is
        // reference-counted.
        wakeLock?.let { if (it.isHeld) it.release() }
        stopForeground(true)
        Log.d("VoIP", "Foreground service destroyed ❌")
        handler.removeCallbacks(runnable) // Clean up the scheduled runnable

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("VoIP", "onStartCommand called ✅")
        // Read before the action check, so even a stop request resets calltype.
        calltype = intent?.getStringExtra("callType") ?: "inbound"
        Log.d("VoIP", "calltype $calltype")
        // MyConnection.startForegroundService sends START_FOREGROUND; a start with no action matches
        // neither branch and never calls startForeground.
        if (intent?.action == "STOP_FOREGROUND") {
            Log.d("VoIP", "Stopping foreground service 🛑")
            stopSelf() // Stop the service
        } else if (intent?.action == "START_FOREGROUND") {

        Log.d("VoIP", "starting foreground service ✅")

            try {
                Log.d("VoIP", "starting foreground service ✅")
                val notification = createNotification()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    startForeground(
                        1,    // Notification ID
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE // Use appropriate foreground service types
                    )
                } else {
                    startForeground(1, notification) // Start the service in the foreground
                }

                acquireWakeLock()
                ensureAudioRouting()
            } catch (e: Exception) {
                Log.e("VoIP", "Failed to start foreground service: ${e.message}", e)
                stopSelf() // Gracefully stop if an error occurs
            }
        }

        // STICKY lets the system recreate the service with a null intent, which then takes neither
        // branch.
        return START_STICKY
    }


}
