/*
 * Runs a bootstrap request as a suspending call. It switches to the o_2.b context, suspends, and
 * hands the continuation to a BootstrapCallHandler that an HTTP retrier drives. If the caller
 * cancels, the retrier's disposable is closed.
 */
package com.yandex.messaging.internal.authorized.sync

import android.os.Looper
import api.ApiCallFactory
import api.RetryPolicy
import asserts.Asserts
import disposables.Disposables
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.o_2
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrier.HttpRetrierFactory
import java.util.UUID

class ToSyncApiCalls(
    val httpRetrierFactory: HttpRetrierFactory,
    val apiCallFactory: ApiCallFactory
) {

    class BoostrapException : Exception()

    suspend fun bootstrapCall(maxVersion: Long): Unit = withContext(o_2.b) {
        suspendCancellableCoroutine { continuation ->
            val retrierFactory = httpRetrierFactory
            // The handler receives the continuation and maxVersion, so it decides when and how
            // this call resumes.
            val handler = BootstrapCallHandler(this@ToSyncApiCalls, maxVersion, continuation)
            // The retrier has to be started on the factory's looper.
            Asserts.assertEquals(null, retrierFactory.looper, Looper.myLooper())
            val disposable = Disposables.wrap(
                retrierFactory.create(UUID.randomUUID().toString(), handler, RetryPolicy())
            )
            continuation.invokeOnCancellation {
                // ATOMIC start keeps this launch from being skipped while the surrounding scope is
                // already cancelled, so close still runs.
                launch(o_2.b, start = CoroutineStart.ATOMIC) {
                    disposable?.close()
                }
            }
        }
    }
}
