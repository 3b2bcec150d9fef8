/*
 * When invoked as a no-argument callback, opens the held message reference through the outer
 * menu's navigator.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import com.yandex.messaging.internal.LocalMessageRef

internal class MediaBrowserDialogMenuJmpToMessageAction(
    private val outer: MediaBrowserDialogMenu,
    private val jmpRef: LocalMessageRef
) : () -> Unit {
    override fun invoke() {
        outer.navigator.openMessage(jmpRef)
    }
}
