/*
 * Builds a suspend action for the chat info controller that opens the media browser for the
 * controller's chat, tagged with the chat-info source for metrics.
 */
package com.yandex.messaging.ui.chatinfo

import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserArguments

internal fun ChatInfoViewController.setupMediaBrowserAction(): suspend () -> Unit = {
    router.openMediaBrowser(MediaBrowserArguments(MetricaEvent.Source.CHAT_INFO, AvatarUrls.of(deps.chatRequest)))
}
