package com.yandex.messaging.internal

import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.RestrictionsBucket
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile

/**
 * Blocks users for the signed-in user: the server's restrictions bucket keeps the blocked users'
 * guids under `blacklist`, written over the version that the server has now.
 */
class UserBlocker(private val profile: Profile) {

    fun block(userId: String) {
        profile.userComponentHolder.subscribe { block(it.authorizedApiCalls(), userId) }.close()
    }

    private fun block(api: AuthorizedApiCalls, userId: String) {
        api.getBucket(RestrictionsBucket::class.java, { stored ->
            val blacklist = (stored.value?.get(BLACKLIST) as? List<*>).orEmpty().map { it.toString() }
            if (userId !in blacklist) {
                val bucket = RestrictionsBucket().apply {
                    version = stored.version
                    value = mapOf(BLACKLIST to blacklist + userId)
                }
                api.setBucket(RestrictionsBucket::class.java, object : AuthorizedApiCalls.BucketCallback<RestrictionsBucket> {
                    override fun onSuccess(bucket: RestrictionsBucket) = Unit

                    // Another client changed the bucket meanwhile: the block is added to what it has now.
                    override fun onConflict() = block(api, userId)

                    override fun onError() = Unit
                }, bucket)
            }
        }, Bucket.GetParams(RestrictionsBucket()))
    }

    private companion object {
        const val BLACKLIST = "blacklist"
    }
}
