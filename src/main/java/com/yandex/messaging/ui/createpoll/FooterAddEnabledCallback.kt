/*
 * Stores the footer's add-enabled flag in the poll data, then calls its update.
 */
package com.yandex.messaging.ui.createpoll

internal class FooterAddEnabledCallback(
    private val adapter: CreatePollAdapter
) : (Boolean) -> Unit {

    override fun invoke(isAddEnabled: Boolean) {
        adapter.pollData.run {
            addEnabled = isAddEnabled
            update()
        }
    }
}
