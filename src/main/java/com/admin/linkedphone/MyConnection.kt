package com.admin.linkedphone

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.util.Log

/**
 * One Telecom connection for a VoIP call; answering it switches the shared AudioManager into
 * communication mode and starts VoipForegroundService.
 */
class MyConnection(private val context: Context, private val audioManager: AudioManager) :
    Connection() {

    init {
        setAudioModeIsVoip(true) // Ensure VoIP audio routing
    }

    /**
     * Order matters: the call is marked active before audio is routed, and the foreground service
     * is started last.
     */
    override fun onAnswer() {
        Log.d("onAnswer", "onAnswer")
        setActive()
        enableMicrophone()
        startForegroundService() // Start foreground service when call is answered
    }

    override fun onDisconnect() {
        Log.d("onDisconnect", "onDisconnect")
        // LOCAL cause reports that this side ended the call; destroy() must follow setDisconnected
        // so Telecom releases the connection.
        setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
        destroy()
        stopForegroundService()
    }

    override fun onHold() {
        setOnHold()
    }

    override fun onUnhold() {
        setActive()
    }

    /**
     * Sets audio state for the whole device, not just this call, and leaves it in place after the
     * call ends.
     */
    fun enableMicrophone() {
        Log.d("VoIP", "Enabling microphone")
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = true // Enable speaker after answer
    }

    fun startForegroundService() {
        Log.d("VoIP", "Starting VoIP foreground service")
        val serviceIntent = Intent(context, VoipForegroundService::class.java).apply { action = "START_FOREGROUND" }
        // startForegroundService obliges VoipForegroundService to call startForeground soon after
        // it starts.
        context.startForegroundService(serviceIntent)
    }

    private fun stopForegroundService() {
        Log.d("stopForegroundService", "Stopping VoIP foreground service 🛑")
        val serviceIntent = Intent(context, VoipForegroundService::class.java).apply {
            // VoipForegroundService.onStartCommand checks for exactly this string before stopping
            // itself.
            action = "STOP_FOREGROUND" // Custom action to signal stopping the service
        }
        context.startService(serviceIntent) // Send stop request
    }


}
