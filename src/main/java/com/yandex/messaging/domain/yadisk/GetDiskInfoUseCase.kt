/*
 * Fetches disk info for the signed-in user as a suspending call. It waits for the user component,
 * then starts a retried GetDiskInfoRequest whose callback holds the coroutine's continuation. The
 * coroutine stays suspended until that callback resumes it.
 */
package com.yandex.messaging.domain.yadisk

import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.net.GetDiskInfoRequest
import com.yandex.messaging.internal.authorized.awaitUserComponent
import disk.DiskInfoCallback
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import util.DisposableUtils

class GetDiskInfoUseCase @Inject constructor(
    private val authorizedComponent: UserComponentHolder
) {
    suspend fun execute() = coroutineScope {
        authorizedComponent.awaitUserComponent().run {
            val controller = this
            withContext(coroutineContext) {
                // The continuation is resumed only through DiskInfoCallback, so the return value
                // or error comes from the request's callback.
                suspendCancellableCoroutine { continuation ->
                    val apiCalls = controller.authorizedApiCalls()
                    val disposable = DisposableUtils.toDisposable(
                        apiCalls.retrierFactory.create(GetDiskInfoRequest(apiCalls, DiskInfoCallback(continuation)))
                    )
                    // closes the pending request once the coroutine is cancelled
                    continuation.invokeOnCancellation {
                        // The handler can't suspend, so closing is launched on the IO dispatcher,
                        // and NonCancellable lets it run even though the surrounding scope is
                        // cancelled.
                        launch(Dispatchers.IO + NonCancellable) { disposable?.close() }
                    }
                }
            }
        }
    }
}
