package com.yandex.messaging.internal.actions

import chatactions.ChatAction
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.entities.PrivacyBucket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Posted on the logic thread: the privacy setting [data] becomes its type in the user's privacy bucket at the server,
 * then in the cache, which the settings screen shows.
 */
class UpdatePrivacyTask(private val actions: Actions, private val data: PrivacyBucket.PrivacyData) : Runnable {
    override fun run() {
        val key = data.key
        val type = data.type
        actions.actionsHolder.perform(object : ChatAction(key) {
            override suspend fun perform() {
                updateBucket(PrivacyBucket::class.java, ::PrivacyBucket) { it + (key to type) }
                withContext(Dispatchers.IO) { actions.appDatabase.transaction { it.privacyDao().setPrivacy(key, type) } }
            }
        })
    }
}
