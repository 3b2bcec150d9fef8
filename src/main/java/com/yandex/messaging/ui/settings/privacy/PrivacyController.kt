package com.yandex.messaging.ui.settings.privacy

import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.PrivacyBucket
import com.yandex.messaging.internal.storage.cacheChanges
import com.yandex.messaging.profile.Profile
import java.io.Closeable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/** The user's privacy settings as the cache keeps them, where [load] puts the server's. */
class PrivacyController(private val profile: Profile) {

    private val database get() = profile.cacheStorage().database

    /** The settings, read again after each change of the cache. */
    fun settings(): Flow<List<PrivacyBucket.PrivacyData>> = database.cacheChanges()
        .onStart { emit(Unit) }
        .map {
            val kept = database.privacyDao().getPrivacy()
            PrivacyBucket.KEYS.map { PrivacyBucket.PrivacyData(it, kept[it] ?: 0) }
        }
        .flowOn(Dispatchers.IO)

    /** Asks the server for the signed-in user's settings and keeps them in the cache. */
    fun load(): Closeable = profile.userComponentHolder.subscribe { user ->
        user.authorizedApiCalls().getBucket(PrivacyBucket::class.java, PrivacyControllerHandleBadVersion1(this), Bucket.GetParams(PrivacyBucket()))
    }

    fun applyBucket(bucket: PrivacyBucket) {
        database.transaction { db -> bucket.data().forEach { db.privacyDao().setPrivacy(it.key, it.type) } }
    }
}

/**
 * Adapts a function-typed callback that hands each received bucket to the controller's
 * applyBucket.
 */
internal class PrivacyControllerHandleBadVersion1(private val privacyController: PrivacyController) : (PrivacyBucket) -> Unit {

    override fun invoke(p1: PrivacyBucket) {
        privacyController.applyBucket(p1)
    }
}
