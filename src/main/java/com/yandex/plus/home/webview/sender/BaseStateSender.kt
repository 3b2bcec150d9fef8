/*
 * Pushes payloads from a flow to a web view as messages, tied to the lifecycle reported by a
 * MessageBuffer. On resume it collects the flow, caches the latest payload and sends it when
 * messaging is ready and resumed; pause cancels collection and any pending periodic send. Pushed
 * state goes through a PeriodicJobScheduler on the io dispatcher, which handleStateReceived resets
 * once the matching trackId comes back. handleStateRequest answers once with the request's own
 * trackId, and subclasses supply the payload, message builders and log tag.
 */
package com.yandex.plus.home.webview.sender

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.common.utils.PeriodicJobScheduler
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.UUID
import webstate.MessageBuffer

internal abstract class BaseStateSender<T>(
    private val payloadFlow: Flow<T>,
    private val plusWebViewLifecycle: MessageBuffer,
    private val messageListener: (InMessage) -> Unit,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * scope is replaced on each onResume, and scheduler on each pushed send, so only the latest
     * one can be reset or cancelled.
     */
    private var scope: CoroutineScope? = null
    private var scheduler: PeriodicJobScheduler? = null

    /**
     * Rewritten on every send, so only an acknowledgement of the most recent send resets the
     * scheduler.
     */
    @Volatile private var lastTrackId: String? = null
    @Volatile private var lastPayload: T? = null

    init {
        val webViewLifeListener = object : MessageBuffer.LifeListener {
            override fun onReadyMessaging(ready: Boolean) {
                PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} webViewLifeListener.onReadyMessaging ready = $ready, lastPayload = $lastPayload")
                // Readiness resends the cached payload under a fresh trackId; nothing is sent
                // before any payload has arrived.
                if (ready && lastPayload != null) {
                    send(token = null, typeResponse = false)
                }
                if (!ready) {
                    // Only the periodic job stops here; collection keeps running, and the
                    // collector checks readiness before sending.
                    scheduler?.job?.cancel()
                }
            }

            override fun onPause() {
                PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} webViewLifeListener.onPause")
                scope?.cancel()
                scheduler?.job?.cancel()
            }

            override fun onResume() {
                PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} webViewLifeListener.onResume ")
                // A new scope is needed because the one cancelled in onPause cannot launch again;
                // SupervisorJob keeps one failing child from cancelling the rest.
                scope = CoroutineScope(SupervisorJob() + mainDispatcher + CoroutineName("StateSender")).apply {
                    launch {
                        payloadFlow.collect { payload ->
                            lastPayload = payload
                            // Payloads that arrive while not ready or paused are only cached, and
                            // onReadyMessaging sends them later.
                            if (plusWebViewLifecycle.ready.value && plusWebViewLifecycle.isResume.value) {
                                send(null, false)
                            }
                        }
                    }
                }
                scheduler?.resume()
            }

        }
        plusWebViewLifecycle.listeners.add(webViewLifeListener)

        // If the buffer is already resumed when this object is built, no onResume callback will
        // arrive, so collection starts here.
        if (plusWebViewLifecycle.isResume.value && scope?.isActive != true) {
            webViewLifeListener.onResume()
        }
    }

    protected abstract fun obtainPayload(): T
    protected abstract fun buildStateMessage(payload: T, trackId: String): InMessage
    protected abstract fun buildResponse(payload: T, trackId: String): InMessage
    protected abstract fun getLogTag(): String

    fun handleStateReceived(outMessage: OutMessage) {
        PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} state received trackId = ${outMessage.trackId}")
        if (outMessage.trackId == lastTrackId) {
            // Stop the pending periodic send and reset its delay.
            scheduler?.reset()
        }
    }

    fun handleStateRequest(outMessage: OutMessage) {
        PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} state request trackId = ${outMessage.trackId}")
        send(outMessage.trackId, true)
    }

    private fun send(token: String?, typeResponse: Boolean) {
        PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} StateSender.send() called trackId = $token, typeResponse = $typeResponse")
        // Stop the pending periodic send and reset its delay.
        scheduler?.reset()
        // A request reuses the web side's trackId so it can match the reply, while a push gets a
        // fresh UUID.
        val trackId = token ?: UUID.randomUUID().toString()
        lastTrackId = trackId
        // With nothing cached yet, obtainPayload supplies a value that is kept for later sends.
        val payload = lastPayload?.also { lastPayload = it } ?: run {
            PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} state requested from Web, but not received yet")
            obtainPayload().also { lastPayload = it }
        }

        if (typeResponse) {
            PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} response send trackId = $trackId")
            messageListener.invoke(buildResponse(payload, trackId))
        } else {
            val messageToSend = buildStateMessage(payload, trackId)
            // Each delay doubles up to a cap of 1000 ms, so 300 gives 600 and then 1000 from then
            // on; every run sends the same prebuilt message and trackId.
            scheduler = PeriodicJobScheduler(
                dispatcher = ioDispatcher,
                getNextDelay = { prevDelayMillis -> minOf(1000L, prevDelayMillis * 2) },
                action = {
                    PlusSdkLogger.log(PlusLogTag.BANK, "${getLogTag()} state send trackId = $trackId")
                    messageListener.invoke(messageToSend)
                    false
                }
            ).also { it.schedule() }
        }
    }
}
