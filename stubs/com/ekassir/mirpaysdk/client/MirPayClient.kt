// Stand-in for the Mir Pay SDK (com.ekassir.mirpaysdk): the Mir Pay wallet app cannot be reached here,
// so a client's connection always fails with MirConnectionException and no connection is handed out;
// the card data types stay for the callers that map them.
package com.ekassir.mirpaysdk.client

import android.content.Context
import android.content.Intent
import com.ekassir.mirpaysdk.data.MirPayCardData

class MirConnectionException(message: String) : Exception(message)

interface MirConnectionListener {
    fun onConnected(connection: MirConnection)
    fun onConnectionFailed(exception: MirConnectionException)
}

/** A connection to the wallet app: its cards and the intent that adds a card to it. */
class MirConnection internal constructor() {
    fun getCards(): List<MirPayCardData> = throw MirConnectionException("Mir Pay is not connected")

    fun createEnrollmentIntent(encryptedCardData: String): Intent = throw MirConnectionException("Mir Pay is not connected")
}

class MirPayClient(private val stashId: String?, private val context: Context, private val listener: MirConnectionListener) {
    fun connect() = listener.onConnectionFailed(MirConnectionException("Mir Pay is not available on this device"))
}
