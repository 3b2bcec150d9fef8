/*
 * Moves input focus onward from the answer at a given adapter position, using the holders of that
 * row and the next one.
 */
package com.yandex.messaging.ui.createpoll

import androidx.activity.r_2
import views.ViewUtils

internal class AnswerFocusCallback(
    private val adapter: CreatePollAdapter
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val currentAnswer = adapter.recyclerView?.let { adapter.holderAt(it, position) }
        val nextAnswer = adapter.recyclerView?.let { adapter.holderAt(it, position + 1) }
        when {
            nextAnswer != null -> r_2.c(nextAnswer)
            adapter.pollData.isPollEmpty -> adapter.focusedPosition = position + 1
            else -> {
                currentAnswer?.inputView()?.clearFocus()
                currentAnswer?.inputView()?.let(ViewUtils::hideKeyboard)
            }
        }
    }
}
