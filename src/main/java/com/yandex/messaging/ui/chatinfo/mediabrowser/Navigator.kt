package com.yandex.messaging.ui.chatinfo.mediabrowser

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.navigation.Router

/** Where a media browser's rows lead: the browsed [chat]'s screens through [router], and links. */
class Navigator(val router: Router, val chat: ChatRequest) {
    /** Opens [url] in the app that views it; an address without a scheme is a web one. */
    fun openLink(url: String) = router.openUri(if ("://" in url) url else "https://$url")
}
