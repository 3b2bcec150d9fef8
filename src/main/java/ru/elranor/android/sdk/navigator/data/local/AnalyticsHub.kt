package ru.elranor.android.sdk.navigator.data.local

import android.content.Context
import core.WalletRepository
import repository.MasterPassRepository
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass

/** The SDK's shared in-memory store of values that screens hand on to each other (TankerSdk.cacheStore). */
class AnalyticsHub : MasterPassRepository, WalletRepository {

    private val masterPass: MasterPassComponent
        get() = MasterPassComponent.get(TankerSdk.applicationContext)

    override suspend fun getPhones(): List<String> = masterPass.storage.phoneNumbers

    override suspend fun savePhone(phone: String) = masterPass.storage.savePhone(phone)

    override suspend fun getAccountStatus(): MasterPass.AccountStatus =
        masterPass.managerFor(getPhones().first()).getAccountStatus()

    override suspend fun getCards(): List<MasterPass.Card> = masterPass.managerFor(getPhones().first()).getCards()

    override suspend fun removeCard(name: String) = masterPass.managerFor(getPhones().first()).removeCards(arrayOf(name))

    /** Opens the MasterPass card form for [phone]'s wallet; its outcome comes back under MasterPassRouter.RESULT_KEY. */
    fun addCard(context: Context, phone: String) =
        context.startActivity(MasterPassActivity.createIntent(context, phone, MasterPassMode.CardBind))
}
