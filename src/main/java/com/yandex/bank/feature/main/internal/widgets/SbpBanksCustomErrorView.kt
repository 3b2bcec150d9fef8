/*
 * Error view that inflates its layout into this ConstraintLayout, looks up the retry button and
 * the error text, and lets callers replace the message. It accepts an AttributeSet, so it can also
 * be created from layout XML.
 */
package com.yandex.bank.feature.main.internal.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import ft.SbpBanksCustomErrorBinding
import j8.ViewBindings
import ru.yandex.mobile.gasstations.R

/**
 * defStyleAttr is fixed at 0, so only the passed attrs and the layout itself style the view.
 */
internal class SbpBanksCustomErrorView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private val binding: SbpBanksCustomErrorBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_screen_sbp_banks_error, this)
        // Looks up the required child views; fails with the id of the first missing one.
        binding = run {
            // Lookup order decides which id is reported when several views are missing; the retry
            // button is checked first.
            var missingViewId = R.id.errorRetryButtonCentral
            val errorRetryButtonCentral: BankButtonView? =
                ViewBindings.findChildViewById(this, R.id.errorRetryButtonCentral)
            if (errorRetryButtonCentral != null) {
                missingViewId = R.id.errorText
                val errorText: TextView? = ViewBindings.findChildViewById(this, R.id.errorText)
                if (errorText != null) {
                    return@run SbpBanksCustomErrorBinding(this, errorRetryButtonCentral, errorText, 0)
                }
            }
            throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(missingViewId)
            )
        }
    }

    /**
     * Binds the given Text to the error text view. No click handling for the retry button is set
     * up in this class.
     */
    fun setText(text: Text) {
        (binding.errorText as TextView).bindText(text)
    }
}
