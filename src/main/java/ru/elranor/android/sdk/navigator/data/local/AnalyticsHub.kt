package ru.elranor.android.sdk.navigator.data.local

import repository.MasterPassRepository
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass

/** The SDK's shared in-memory store of values that screens hand on to each other (TankerSdk.cacheStore). */
class AnalyticsHub : MasterPassRepository {

    private val masterPass: MasterPassComponent
        get() = MasterPassComponent.get(TankerSdk.applicationContext)

    override suspend fun getPhones(): List<String> = masterPass.storage.phoneNumbers

    override suspend fun savePhone(phone: String) = masterPass.storage.savePhone(phone)

    override suspend fun getAccountStatus(): MasterPass.AccountStatus =
        masterPass.managerFor(getPhones().first()).getAccountStatus()
}
