/*
 * Stores the footer's anonymous flag in the poll data, then calls its update.
 */
package com.yandex.messaging.ui.createpoll

internal class FooterAnonymousEnabledCallback(
    private val adapter: CreatePollAdapter
) : (Boolean) -> Unit {

    override fun invoke(isAnonymous: Boolean) {
        adapter.pollData.run {
            anonymousEnabled = isAnonymous
            update()
        }
    }
}
