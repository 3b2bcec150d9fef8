/*
 * Waits for an SMS code from the SMS retriever and returns it as the command result.
 * performCommand registers a local broadcast receiver, starts the retriever helper, then suspends
 * on a CompletableDeferred until the receiver fires. The receiver reads the code from the helper's
 * preference storage. When the deferred completes, whether with a result or through cancellation,
 * the receiver is unregistered.
 */
package com.yandex.passport.internal.sloth.performers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.coroutine.CoroutineScopes
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.smsretriever.SmsRetrieverHelper2
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer2
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.SmsCodeResult
import com.yandex.passport.sloth.data.SlothParams
import functional.Either
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Log2
import kotlin.coroutines.coroutineContext

class GetSmsCommandPerformer(
    private val context: Context,
    private val smsRetrieverHelper: SmsRetrieverHelper2,
    private val reporter: DomikStatefulReporter,
    private val coroutineScopes: CoroutineScopes
) : CommandPerformer2<Unit, SmsCodeResult> {

    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(context) }

    override suspend fun performCommand(params: SlothParams, data: Unit): Either<CommandResult, CommandOutcome> {
        // The deferred is a child of the caller's Job, so cancelling the calling coroutine also
        // ends the wait and runs the cleanup below.
        val deferred = CompletableDeferred<Either<CommandResult, CommandOutcome>>(coroutineContext[Job])

        val smsCodeLocalReceiver = SmsCodeReceiver {
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Internal broadcast about SMS received")
            }
            reporter.reportScreenEvent(DomikStatefulReporter.Screen.SMS_CODE_ENTRY, DomikStatefulReporter.Event.SMS_RETRIEVER_TRIGGERED)
            reporter.reportScreenEvent(DomikStatefulReporter.Screen.NONE, DomikStatefulReporter.Event.WEBAM_SMS_RECEIVED)

            // The broadcast intent is not read; the code comes only from the helper's stored
            // preference.
            val smsCode = smsRetrieverHelper.preferenceStorage.smsCode

            if (smsCode != null) {

                // complete succeeds only once, so later broadcasts for the same call have no
                // effect.
                deferred.complete(Either.Left(SmsCodeResult(smsCode)))

            } else {
                if (Log2.isEnabled()) {
                    Log2.log(LogLevel.ERROR, null, "We received SMS meant for us, but there was no code in it")
                }
                // If NoSmsCode is itself a CommandResult, it is returned as Left; otherwise it is
                // returned as a Right outcome.
                val outcome: Either<CommandResult, CommandOutcome> =
                    (CommandOutcome.NoSmsCode as? CommandResult).takeIf { it != null }?.let { Either.Left(it) }
                        ?: Either.Right(CommandOutcome.NoSmsCode)

                deferred.complete(outcome)
            }
        }
        // The receiver is registered before start(), so a broadcast sent right after the retriever
        // starts is still caught.
        localBroadcastManager.registerReceiver(smsCodeLocalReceiver, IntentFilter("com.yandex.passport.internal.SMS_CODE_RECEIVED"))

        smsRetrieverHelper.start()

        deferred.invokeOnCompletion {
            // This runs on every completion path (code, no code or cancellation), so the receiver
            // does not outlive the call.
            coroutineScopes.scope(true).launch { localBroadcastManager.unregisterReceiver(smsCodeLocalReceiver) }
        }


        return deferred.await()
    }

    /**
     * Ignores both context and intent and only signals that the broadcast arrived.
     */
    class SmsCodeReceiver(private val callback: () -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callback()
        }
    }

}
