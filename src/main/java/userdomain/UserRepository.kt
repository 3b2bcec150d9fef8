package userdomain

import com.yandex.plus.pay.api.model.PlusPayUserStatus

/** The signed-in user's subscription status from the backend, kept until the user changes. */
internal interface UserRepository {
    suspend fun updateUser()

    fun getCachedUserStatus(): PlusPayUserStatus?

    fun getUserState(): PlusPayUserStatus? = getCachedUserStatus()
}
