/*
 * Builds spans for formatted message text: a URL span runs the messenger URI handler on tap,
 * passing null as the second argument.
 */
package com.yandex.messaging.formatting

import android.net.Uri
import spans.ClickSpan
import spans.SpanCreator
import urihandler.MessengerUriHandler

class DefaultSpanCreator(
    private val messengerUriHandler: MessengerUriHandler
): SpanCreator {
    override fun createUrlSpan(uri: Uri) = ClickSpan {
        messengerUriHandler.handleUri(uri, null)
    }

    override fun createGuidSpan(guid: String) = Object()
}
