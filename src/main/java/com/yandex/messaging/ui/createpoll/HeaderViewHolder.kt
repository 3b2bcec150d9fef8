/*
 * Holds the poll question row: its EditText serves as the focusable input, and each text change
 * goes to the supplied callback. The init block sets up both behaviours. It installs a
 * length-limit filter whose trigger starts an animation on the field. It also adds a watcher that
 * forwards the full current text.
 */
package com.yandex.messaging.ui.createpoll

import android.animation.ObjectAnimator
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.r_2
import androidx.recyclerview.widget.RecyclerView
import holders.FocusableInputHolder
import inputlimit.InputLimitAnimator
import inputlimit.InputLimitFilter
import ru.yandex.mobile.gasstations.R

internal class HeaderViewHolder(v: View, onQuestionChanged: (String) -> Unit) :
    RecyclerView.ViewHolder(v),
    FocusableInputHolder {

    val questionInput: EditText = v.findViewById(R.id.poll_question)

    /**
     * Kept so that a running limit animation is cancelled before the next one starts, which stops
     * repeated hits from stacking animators.
     */
    private var animator: ObjectAnimator? = null

    override fun inputView(): EditText {
        return questionInput
    }

    init {
        val maxLength = InputLimitFilter {
            animator?.cancel()
            animator = InputLimitAnimator.createAnimator(
                questionInput,
                300L
            ).also(ObjectAnimator::start)
        }
        // Assigning the array replaces any filters the EditText already had, for example from its
        // layout.
        questionInput.filters = arrayOf(maxLength)
        questionInput.addTextChangedListener(
            QuestionTextWatcher(onQuestionChanged)
        )
    }

    override fun focus() {
        r_2.c(this)
    }

    override fun restoreFocus() {
        r_2.d(this)
    }

    private class QuestionTextWatcher(
        private val onChanged: (String) -> Unit
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every edit, before afterTextChanged, and sends the whole text rather than
            // only the changed range.
            onChanged(s.toString())
        }
    }

    companion object
}
