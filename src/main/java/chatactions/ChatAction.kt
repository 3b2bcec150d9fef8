package chatactions

import action.Action
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.ValueBucket
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine

/** One action on the chat [chatId] (none for an action on no chat), run by ActionsHolder for its [profile]. */
abstract class ChatAction(val chatId: String?) : Action<Unit> {

    constructor(chatRequest: ChatRequest) : this(chatRequest.id())

    lateinit var profile: Profile

    /** The same action on the same chat is not run twice at once. */
    override fun conflictsWith(other: Action<*>) = other is ChatAction && other.javaClass == javaClass && other.chatId == chatId

    override suspend fun afterPrevious(other: Action<*>) = Unit

    /** The signed-in user, once there is one. */
    protected suspend fun user(): UserComponent = profile.userComponentHolder.components().first()

    /** The server's answer to a call made with an error-aware callback; an error fails the action. */
    protected suspend fun <T> call(request: (AuthorizedApiCalls.ErrorAwareCallback<T>) -> Unit): T =
        suspendCancellableCoroutine { continuation ->
            request(object : AuthorizedApiCalls.ErrorAwareCallback<T> {
                override fun onResult(result: T) = continuation.resume(result)

                override fun onError(error: Int): Boolean {
                    continuation.resumeWith(Result.failure(IllegalStateException("the server refused: $error")))
                    return true
                }
            })
        }

    /**
     * Writes the user's bucket (a new one from [make]) with [change] applied to the value that the server has now; a
     * conflict (another client wrote it meanwhile) is written again over the newer value.
     */
    protected suspend fun <T : ValueBucket> updateBucket(clazz: Class<T>, make: () -> T, change: (Map<String, Any?>) -> Map<String, Any?>) {
        val api = user().authorizedApiCalls()
        do {
            val stored = suspendCancellableCoroutine { continuation -> api.getBucket(clazz, { continuation.resume(it) }, Bucket.GetParams(make())) }
            val bucket = make().apply {
                version = stored.version
                value = change(stored.value.orEmpty())
            }
            val saved = suspendCancellableCoroutine { continuation ->
                api.setBucket(clazz, object : AuthorizedApiCalls.BucketCallback<T> {
                    override fun onSuccess(bucket: T) = continuation.resume(true)

                    override fun onConflict() = continuation.resume(false)

                    override fun onError() = continuation.resumeWith(Result.failure(IllegalStateException("the server kept its ${bucket.bucketName}")))
                }, bucket)
            }
        } while (!saved)
    }

    /** An action that the server here offers no method for: it fails, and nothing changes. */
    protected fun notOffered(): Nothing = throw UnsupportedOperationException("${javaClass.simpleName}: the server offers no such call")
}
