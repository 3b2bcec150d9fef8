/*
 * Reads the server's pinned-chats bucket for its version, then writes a new bucket with that
 * version and the given ids. Only after the server accepts it does the cache get the same order.
 * Each callback call is turned into a suspension, and cancelling the coroutine cancels the pending
 * call.
 */
package pinning

import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.PinnedChatsBucket
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Pins the chats in a new order: the server's pinned-chats bucket is written over the version it
 * has now, and once it took the order, the cache holds it too.
 */
class ReorderPinsUseCase(private val profile: Profile) {

    suspend fun execute(chatIds: List<String>): Result<Unit> {
        // Suspends until the profile's first user component is available.
        val api = profile.userComponentHolder.components().first().authorizedApiCalls()
        val stored = suspendCancellableCoroutine { continuation ->
            val call = api.getBucket(PinnedChatsBucket::class.java, { continuation.resume(it) }, Bucket.GetParams(PinnedChatsBucket()))
            continuation.invokeOnCancellation { call.cancel() }
        }
        val bucket = PinnedChatsBucket().apply {
            // The version just read goes along with the write; a conflict answer counts as failure
            // below.
            version = stored.version
            value = mapOf("chats" to chatIds)
        }
        val saved = suspendCancellableCoroutine { continuation ->
            val call = api.setBucket(PinnedChatsBucket::class.java, object : AuthorizedApiCalls.BucketCallback<PinnedChatsBucket> {
                override fun onSuccess(bucket: PinnedChatsBucket) = continuation.resume(true)
                // Conflict and error both resume false, so callers cannot tell them apart.
                override fun onConflict() = continuation.resume(false)
                override fun onError() = continuation.resume(false)
            }, bucket)
            continuation.invokeOnCancellation { call.cancel() }
        }
        // On failure the cache is left as it was.
        if (!saved) return Result.failure(IllegalStateException("the server kept its pinned chats"))
        // Runs on IO, inside one transaction, so the delete and the inserts commit together.
        withContext(Dispatchers.IO) { profile.cacheStorage().database.transaction { it.pinnedChatsDao().setPinnedChats(chatIds) } }
        return Result.success(Unit)
    }
}
