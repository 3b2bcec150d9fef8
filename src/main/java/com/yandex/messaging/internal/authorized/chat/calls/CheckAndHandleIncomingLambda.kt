/*
 * Packs a handler, a calling message and call info into a no-argument function whose invoke passes
 * them to handleIncoming, so the handling can run later.
 */
package com.yandex.messaging.internal.authorized.chat.calls

import com.yandex.messaging.internal.entities.message.calls.CallingMessage

private class CheckAndHandleIncomingLambda(
    private val handler: ChatCallingMessageHandler,
    private val callingMessage: CallingMessage,
    private val info: ChatCallingMessageHandler.CallInfo
) : Function0<Unit> {

    override fun invoke() {
        handler.handleIncoming(callingMessage, info)
    }
}
