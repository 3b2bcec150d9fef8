package repository

import ru.elranor.android.sdk.navigator.models.data.MasterPass

/** The user's MasterPass account as the account screens see it: the stored phones and the account's status. */
interface MasterPassRepository {

    /** Stored phones, last used first. */
    suspend fun getPhones(): List<String>

    suspend fun savePhone(phone: String)

    /** Status of the MasterPass account of the last used phone. */
    suspend fun getAccountStatus(): MasterPass.AccountStatus
}
