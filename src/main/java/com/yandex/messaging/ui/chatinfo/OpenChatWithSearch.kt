/*
 * Wraps a plain callback into a suspend action that just calls it when invoked.
 */
package com.yandex.messaging.ui.chatinfo

internal fun openChatWithSearchAction(openChatWithSearch: () -> Unit): suspend () -> Unit = {
    openChatWithSearch()
}
