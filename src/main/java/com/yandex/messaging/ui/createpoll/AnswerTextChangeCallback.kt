/*
 * Copies edited answer text into the poll data; position 2 writes answers[1], then refresh runs.
 */
package com.yandex.messaging.ui.createpoll

internal class AnswerTextChangeCallback(
    private val adapter: CreatePollAdapter
) : (Int, String) -> Unit {

    override fun invoke(position: Int, text: String) {
        adapter.pollData.run {
            answers[position - 1].text = text
            refresh()
        }
    }
}
