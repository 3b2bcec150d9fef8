/*
 * Opens the media browser for the chat passed in at construction, building the request from its
 * chatId and tagging the navigation with the Timeline metrica source.
 */
package com.yandex.messaging.ui.chatinfo

import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.metrica.MetricaEvent
import mediabrowser.MediaBrowserArguments

class InitMediaBrowser(
    private val brick: ContactInfoFragmentBrick,
    private val chatInfo: ChatInfo
) {
    operator fun invoke() {
        val controller = brick.controller
        val source = MetricaEvent.Timeline
        val chatId = chatInfo.chatId
        val arguments = MediaBrowserArguments(source, AvatarUrls.chatRequest(chatId))
        controller.router.openMediaBrowser(arguments)
    }
}
