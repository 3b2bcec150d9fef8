/*
 * Removes the answer of a deleted row from the poll data, then refreshes it.
 */
package com.yandex.messaging.ui.createpoll

import androidx.activity.r_2

internal class AnswerRemoveCallback(
    private val adapter: CreatePollAdapter
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        adapter.recyclerView?.let { adapter.holderAt(it, position - 1) }?.let { r_2.c(it) }
        adapter.pollData.run {
            // Answer rows sit one past their list index, so position 3 removes answers[2].
            answers.removeAt(position - 1)
            refresh()
        }
    }
}
