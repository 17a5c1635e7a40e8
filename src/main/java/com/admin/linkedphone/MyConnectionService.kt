package com.admin.linkedphone

import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log

class MyConnectionService : ConnectionService() {

    /**
     * Only the most recent incoming connection is kept; an earlier one is overwritten, and
     * outgoing connections are never stored here.
     */
    var connection2: MyConnection? = null  // Hold reference to current connection

    override fun onCreateIncomingConnection(
        phoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection {
        Log.d("MyConnectionService", "Incoming call received 27")
        // Telecom can pass nulls here; a failed connection with cause ERROR is returned instead of
        // throwing.
        if (phoneAccount == null || request == null) {
            Log.e("MyConnectionService", "phoneAccount or request is null")
            return Connection.createFailedConnection(
                DisconnectCause(DisconnectCause.ERROR)
            )
        }

        Log.d("MyConnectionService", "Incoming call received 35")

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val connection = MyConnection(this, audioManager)

        // Incoming calls skip ringing: the connection goes straight from initializing to active
        // and is answered at once.
        connection.setInitializing()  // Ensure proper state
        connection.setActive()
        connection.onAnswer()

        Log.d("MyConnectionService", "Incoming call received")
        // disconnectActiveCall later uses this reference to hang up.
        connection2 = connection  // Store reference to active connection
        return connection
    }

    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle,
        request: ConnectionRequest
    ): Connection {
        Log.d("MyConnectionService", "Outgoing call initiated")

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val connection = MyConnection(this, audioManager)
        connection.setInitializing()
        // PRESENTATION_ALLOWED lets the callee address be shown in the system call UI.
        connection.setAddress(request.address, TelecomManager.PRESENTATION_ALLOWED)
        connection.setDialing()

        // After 1000 ms on the main thread the call is treated as connected; no remote answer is
        // awaited, and this still runs if the call ended during the delay.
        Handler(Looper.getMainLooper()).postDelayed({
            connection.setActive()
            connection.enableMicrophone()
            connection.startForegroundService() // Start foreground service when call is active
        }, 1000)

        return connection
    }

    override fun onCreateOutgoingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle,
        request: ConnectionRequest
    ) {
        Log.e("MyConnectionService", "Outgoing call failed")
    }

    // Function to disconnect active call
    fun disconnectActiveCall() {
        Log.d("VoIP", "Disconnecting active call...")
        // onDisconnect marks the call disconnected and destroys it; the null check makes a second
        // call a no-op.
        connection2?.onDisconnect()
        connection2 = null
    }

    // Disconnect the active call on a DISCONNECT_CALL request
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other action, or a null intent, is ignored.
        if (intent?.action == "DISCONNECT_CALL") {
            Log.d("VoIP", "Received DISCONNECT_CALL intent")
            disconnectActiveCall()
        }
        // NOT_STICKY stops the system from restarting this service after it is killed just to
        // replay a disconnect.
        return START_NOT_STICKY
    }
}
