package mirpay

import android.content.Context
import android.content.SharedPreferences
import com.ekassir.mirpaysdk.client.MirConnection
import com.ekassir.mirpaysdk.client.MirConnectionException
import com.ekassir.mirpaysdk.client.MirConnectionListener
import com.ekassir.mirpaysdk.client.MirPayClient
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import logging.Logger

/** The device's id for the Mir Pay wallet, made once and kept. */
class MirPayDeviceStash(private val preferences: SharedPreferences) {
    fun read(): String = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
        preferences.edit().putString(KEY, it).apply()
    }

    private companion object {
        const val KEY = "mir_pay_device_id"
    }
}

/** The card screen's link to the Mir Pay wallet: the connection, while the wallet is connected. */
class MirPayConnector(val context: Context, val deviceStash: MirPayDeviceStash) {
    val connection = MutableStateFlow<MirConnection?>(null)
}

/** Connects the wallet's client and keeps the connection in [connector]. */
class MirPayConnectionListener(private val connector: MirPayConnector) : MirConnectionListener {

    fun connect(context: Context, client: MirPayClient) = client.connect()

    override fun onConnected(connection: MirConnection) {
        connector.connection.value = connection
    }

    override fun onConnectionFailed(exception: MirConnectionException) {
        Logger.error("Mir Pay is not connected", exception)
        connector.connection.value = null
    }
}
