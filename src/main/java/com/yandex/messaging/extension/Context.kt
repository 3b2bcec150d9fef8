/*
 * Sends an ordered broadcast and blocks the calling thread until the final result receiver reports
 * back. The result code, data and extras seen by that receiver come back as a BroadcastResult.
 */
package com.yandex.messaging.extension

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import broadcast.BroadcastResult
import broadcast.ReceiverAdapter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking

fun Context.sendBroadcastForResultBlocked(
    intent: Intent,
    receiverPermission: String?,
    resultHandler: Handler?,
    initialCode: Int,
    initialData: String?,
    initialExtras: Bundle?,
): BroadcastResult = runBlocking {
    val resultDeferred = CompletableDeferred<BroadcastResult>()

    val resultReceiver: (BroadcastResult) -> Unit = { result ->
        resultDeferred.complete(result)
    }

    // Runs as the final receiver, after every other receiver of the ordered broadcast.
    val receiverAction: (BroadcastReceiver) -> Unit = { receiver ->
        resultReceiver(
            BroadcastResult(
                code = receiver.resultCode,
                data = receiver.resultData,
                extras = receiver.getResultExtras(false)
            )
        )
    }

    sendOrderedBroadcast(
        intent,
        receiverPermission,
        ReceiverAdapter(receiverAction),
        resultHandler,
        initialCode,
        initialData,
        initialExtras
    )

    // Returns once receiverAction has completed the deferred; a later completion attempt would be
    // ignored.
    resultDeferred.await()
}
