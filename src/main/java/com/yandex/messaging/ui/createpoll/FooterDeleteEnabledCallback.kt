/*
 * Stores the footer's delete-enabled flag in the poll data, then calls its update.
 */
package com.yandex.messaging.ui.createpoll

internal class FooterDeleteEnabledCallback(
    private val adapter: CreatePollAdapter
) : (Boolean) -> Unit {

    override fun invoke(isDeleteEnabled: Boolean) {
        adapter.pollData.run {
            deleteEnabled = isDeleteEnabled
            update()
        }
    }
}
