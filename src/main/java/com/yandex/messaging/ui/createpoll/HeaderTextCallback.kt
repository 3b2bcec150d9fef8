/*
 * Writes the edited question text into the poll data, then calls its update.
 */
package com.yandex.messaging.ui.createpoll

internal class HeaderTextCallback(
    private val adapter: CreatePollAdapter
) : (String) -> Unit {

    override fun invoke(question: String) {
        adapter.pollData.run {
            questionText = question
            update()
        }
    }
}
