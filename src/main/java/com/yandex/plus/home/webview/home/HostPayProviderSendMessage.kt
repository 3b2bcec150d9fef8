/*
 * Binds a PlusHomeWebMessagesHandler to sendMessage as a one-argument function taking an
 * InMessage.
 */
package com.yandex.plus.home.webview.home

import com.yandex.plus.home.webview.bridge.InMessage
import kotlin.jvm.internal.FunctionReferenceImpl

internal class HostPayProviderSendMessage(
    handler: PlusHomeWebPresenter.PlusHomeWebMessagesHandler,
) : FunctionReferenceImpl(
    1,
    handler,
    PlusHomeWebPresenter.PlusHomeWebMessagesHandler::class.java,
    "sendMessage",
    "sendMessage(Lcom/yandex/plus/home/webview/bridge/InMessage;)V",
    0
),
    Function1<InMessage, Any?> {
    /**
     * Arity 1 and the JVM signature passed to the superclass describe this call; the message is
     * forwarded unchanged, and invoke yields Unit though the declared result type is Any?.
     */
    override fun invoke(p0: InMessage) {
        (receiver as PlusHomeWebPresenter.PlusHomeWebMessagesHandler).sendMessage(p0)
    }
}
