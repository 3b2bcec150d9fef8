/*
 * Records the focused position on the adapter, but only while the poll data reports being empty.
 */
package com.yandex.messaging.ui.createpoll

internal class AddButtonIndexCallback(
    private val adapter: CreatePollAdapter
) : (Int) -> Unit {

    override fun invoke(focusedPosition: Int) {
        if (adapter.pollData.isPollEmpty) {
            adapter.focusedPosition = focusedPosition
        }
    }
}
