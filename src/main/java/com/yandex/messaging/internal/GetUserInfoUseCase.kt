package com.yandex.messaging.internal

import com.yandex.messaging.internal.entities.UserInfo
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** A user as the cache knows them: their name, or their guid while the server has not named them. */
class GetUserInfoUseCase(private val cacheStorage: MessengerCacheStorage) {
    fun getUserInfo(guid: String): Flow<UserInfo> = flow {
        emit(UserInfo(guid, cacheStorage.database.usersDao().getDisplayName(guid) ?: guid))
    }.flowOn(Dispatchers.IO)
}
