package com.yandex.plus.pay.ui.internal.feature.family

import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface

/** Hands the family page's messages to the invite's view model. */
internal class FamilyInviteMessagesHandler(private val viewModel: FamilyInviteViewModel) : PlusHomeJSInterface.MessagesListener {
    override fun onMessageReceived(message: String) = viewModel.onNewWebMessage(message)
}
