package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/**
 * Tells that a screen could not load, with a button to try again. Hidden while its state is null.
 */
class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** [secondaryButton] labels a second button, e.g. one that asks for help; none when null; [title] replaces the error's. */
    data class State(val cause: Throwable? = null, val secondaryButton: Text? = null, val title: Text? = null)

    private val message = TextView(context).apply {
        id = R.id.bank_sdk_error_message
        gravity = Gravity.CENTER
        setText(R.string.bank_sdk_error_title)
    }

    private val retryButton = BankButtonView(context).apply {
        id = R.id.bank_sdk_error_retry
        render { BankButtonView.Params.Text(Text.Resource(R.string.bank_sdk_error_retry)) }
    }

    private val secondaryButton = BankButtonView(context).apply {
        id = R.id.bank_sdk_error_secondary
        isVisible = false
    }

    /** A link under the buttons, e.g. to support; hidden while it has none. */
    private val hyperLink = TextView(context).apply {
        id = R.id.bank_sdk_error_hyperlink
        gravity = Gravity.CENTER
        setText(R.string.bank_sdk_error_hyperlink)
        isVisible = false
    }
    private var link: String? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(message, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(retryButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(secondaryButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(hyperLink, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setHyperLinkText(link: String?) {
        this.link = link
        hyperLink.isVisible = link != null
    }

    /** [listener] gets the link shown. */
    fun setHyperLinkOnClickListener(listener: (String?) -> Unit) {
        hyperLink.setOnClickListener { listener(link) }
    }

    fun render(state: State?) {
        isVisible = state != null
        message.text = state?.title?.toCharSequence(context) ?: context.getString(R.string.bank_sdk_error_title)
        secondaryButton.isVisible = state?.secondaryButton != null
        state?.secondaryButton?.let { text -> secondaryButton.render { BankButtonView.Params.Text(text) } }
    }

    /** Whether showing and hiding wait a moment; this view always changes at once. */
    fun setChangeVisibilityWithDelay(delayed: Boolean) = Unit

    fun setPrimaryButtonOnClickListener(listener: () -> Unit) {
        retryButton.setOnClickListener { listener() }
    }

    fun setSecondaryButtonClickListener(listener: () -> Unit) {
        secondaryButton.setOnClickListener { listener() }
    }
}
