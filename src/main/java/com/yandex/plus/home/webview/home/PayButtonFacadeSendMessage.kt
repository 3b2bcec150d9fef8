/*
 * Binds a PlusHomeWebMessagesHandler to sendMessage as a one-argument function over InMessage, the
 * same shape as HostPayProviderSendMessage.
 */
package com.yandex.plus.home.webview.home

import com.yandex.plus.home.webview.bridge.InMessage
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PayButtonFacadeSendMessage(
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
     * The message passes through unchanged; the declared result is Any?, but invoke returns Unit.
     */
    override fun invoke(p0: InMessage) {
        (receiver as PlusHomeWebPresenter.PlusHomeWebMessagesHandler).sendMessage(p0)
    }
}
