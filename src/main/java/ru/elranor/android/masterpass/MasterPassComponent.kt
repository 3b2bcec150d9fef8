package ru.elranor.android.masterpass

import android.content.Context
import cardtek.masterpass.MasterPassServices
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.masterpass.data.MasterPassManager
import ru.elranor.android.masterpass.data.MasterPassPreferencesStorage
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl

/**
 * The MasterPass wallet of the process: one SDK client and its stored phones. Signing out clears
 * them (see onAccountChanged).
 */
class MasterPassComponent private constructor(context: Context) {

    val storage = MasterPassPreferencesStorage(context)

    val manager = MasterPassManager(MasterPassServices(context))

    init {
        AuthProviderImpl.accountState.onEach { onAccountChanged(this, it) }.launchIn(MainScope())
    }

    /** The wallet client for [phone]: the SDK and the token requests speak for that number. */
    fun managerFor(phone: String): MasterPassManager {
        manager.accountId = phone
        manager.service.setMsisdn(phone)
        storage.savePhone(phone)
        return manager
    }

    companion object {
        @Volatile
        private var instance: MasterPassComponent? = null

        fun get(context: Context): MasterPassComponent =
            instance ?: synchronized(this) { instance ?: MasterPassComponent(context.applicationContext).also { instance = it } }
    }
}
