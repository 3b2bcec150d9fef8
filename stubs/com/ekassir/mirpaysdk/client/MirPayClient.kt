// Stand-in for the Mir Pay SDK (com.ekassir.mirpaysdk): a client connects while the Mir Pay wallet app is installed on
// the device, and its connection hands the card data to that app in an enrollment intent; the wallet's own cards are
// not known here, so it lists none.
package com.ekassir.mirpaysdk.client

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.ekassir.mirpaysdk.data.MirPayCardData

class MirConnectionException(message: String) : Exception(message)

interface MirConnectionListener {
    fun onConnected(connection: MirConnection)
    fun onConnectionFailed(exception: MirConnectionException)
}

/** A connection to the wallet app: its cards and the intent that adds a card to it. */
class MirConnection internal constructor() {
    fun getCards(): List<MirPayCardData> = emptyList()

    fun createEnrollmentIntent(encryptedCardData: String): Intent =
        Intent(ACTION_ENROLL).setPackage(WALLET_PACKAGE).putExtra(EXTRA_CARD_DATA, encryptedCardData)

    companion object {
        const val WALLET_PACKAGE = "ru.nspk.mirpay"
        const val ACTION_ENROLL = "ru.nspk.mirpay.action.ENROLL_CARD"
        const val EXTRA_CARD_DATA = "card_data"
    }
}

class MirPayClient(private val stashId: String?, private val context: Context, private val listener: MirConnectionListener) {
    fun connect() = try {
        context.packageManager.getApplicationInfo(MirConnection.WALLET_PACKAGE, 0)
        listener.onConnected(MirConnection())
    } catch (e: PackageManager.NameNotFoundException) {
        listener.onConnectionFailed(MirConnectionException("Mir Pay is not installed on this device"))
    }
}
