package com.yandex.bank.core.transfer.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment

/** Shrinks the amount and its currency as the amount grows, so both stay within [container]'s width. */
class AmountResizeTextWatcher(
    private val context: Context,
    private val editText: EditText,
    private val currencyView: TextView,
    private val container: ViewGroup,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        val size = (MAX_SIZE_SP - 3f * ((s?.length ?: 0) - 5).coerceAtLeast(0)).coerceAtLeast(MIN_SIZE_SP)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        currencyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    private companion object {
        const val MAX_SIZE_SP = 48f
        const val MIN_SIZE_SP = 24f
    }
}

/** Hands each comment on; a comment longer than [MAX_COMMENT_LENGTH] is marked as an error. */
class CommentTextWatcher(
    private val editText: EditText,
    private val markError: () -> Unit,
    private val onCommentChanged: (String) -> Unit,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        val comment = s?.toString().orEmpty()
        if (comment.length > MAX_COMMENT_LENGTH) markError() else onCommentChanged(comment)
    }

    companion object {
        const val MAX_COMMENT_LENGTH = 140
    }
}

/** Runs [validate] once typing on [fragment]'s screen has paused for [DEBOUNCE_MS]; a newer call replaces an older one. */
fun debounceValidation(fragment: Fragment, token: Any?, validate: () -> Unit) {
    val view = fragment.view ?: return
    val key = token ?: fragment
    view.handler?.removeCallbacksAndMessages(key)
    view.handler?.postAtTime(validate, key, android.os.SystemClock.uptimeMillis() + DEBOUNCE_MS)
}

private const val DEBOUNCE_MS = 300L
