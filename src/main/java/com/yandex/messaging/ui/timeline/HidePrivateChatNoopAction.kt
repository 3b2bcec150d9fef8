/*
 * Action that does nothing when invoked, used in the hide private chat flow.
 */
package com.yandex.messaging.ui.timeline

internal object HidePrivateChatNoopAction : () -> Unit {
    override
    fun invoke() {
    }
}
