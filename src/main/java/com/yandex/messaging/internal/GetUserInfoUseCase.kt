package com.yandex.messaging.internal

import com.yandex.messaging.internal.entities.UserInfo
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import disposable.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** A user as the cache knows them: their name, or their guid while the server has not named them. */
class GetUserInfoUseCase(private val cacheStorage: MessengerCacheStorage) {
    fun getUserInfo(guid: String): Flow<UserInfo> = flow {
        emit(UserInfo(guid, cacheStorage.database.usersDao().getDisplayName(guid) ?: guid))
    }.flowOn(Dispatchers.IO)

    /** A user to show, and whether their avatar is wanted too. */
    class UserAvatarQueryUser(val guid: String, val withAvatar: Boolean)

    /** Tells the user as the cache knows them, on the main thread, until closed. */
    fun subscribe(query: UserAvatarQueryUser, callback: (UserInfo) -> Unit): Disposable {
        val scope = MainScope()
        getUserInfo(query.guid).onEach(callback).launchIn(scope)
        return Disposable { scope.cancel() }
    }
}
