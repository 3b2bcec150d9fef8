/*
 * Shows one card requisite as a rounded card with a hint, a value and a copy icon, and wraps its
 * content in a shimmer that runs while the field loads. The binding is built before the init block
 * styles the card, and it fails fast if the layout lacks any expected child. Callers pass a
 * RequisiteFieldState to bindState whenever the data changes, and they can reach the copy icon
 * through icon.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.yandex.bank.core.design.theme.ThemeUtils
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.ext.view.dimenPixels
import com.yandex.bank.core.utils.ext.view.rippleForeground
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.BankSdkBankCardRequisiteFieldLayoutBinding
import ru.yandex.mobile.gasstations.R
import viewstate.RequisiteFieldState

internal class CardRequisiteFieldView(
    context: Context,
    attrsSet: AttributeSet?
) : CardView(context, attrsSet, 0) {

    // Inflates the layout into this card and binds its views, reporting the first missing one
    private val binding: BankSdkBankCardRequisiteFieldLayoutBinding = run {
        // With attachToRoot false, inflate returns the layout's own root rather than this card, so
        // that root can serve as the binding root; addView then attaches it.
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.bank_sdk_bank_card_requisite_field_layout, this, false)
        addView(view)
        var missingId = R.id.bankCardContent
        // bankCardContent is only checked for presence and is not kept in the binding.
        if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.bankCardContent) != null) {
            missingId = R.id.copyIcon
            val copyIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.copyIcon)
            if (copyIcon != null) {
                missingId = R.id.textHint
                val textHint = ViewBindings.findChildViewById<TextView>(view, R.id.textHint)
                if (textHint != null) {
                    missingId = R.id.textValue
                    val textValue = ViewBindings.findChildViewById<TextView>(view, R.id.textValue)
                    if (textValue != null) {
                        // The inflated root must be a ShimmerFrameLayout, or this cast throws
                        // ClassCastException.
                        return@run BankSdkBankCardRequisiteFieldLayoutBinding(
                            view as ShimmerFrameLayout,
                            copyIcon,
                            textHint,
                            textValue
                        )
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    val icon: ImageView get() = binding.copyIcon

    init {
        // The background comes from the theme attribute and elevation is set to zero. The ripple
        // foreground gives the card press feedback.
        setCardBackgroundColor(ThemeUtils.resolveColor(context, R.attr.bankColor_fill_default_50))
        setCardElevation(0f)

        radius = dimenPixels(R.dimen.bank_sdk_card_requisite_corner_radius)

        foreground = rippleForeground
    }

    fun bindState(state: RequisiteFieldState) {
        binding.textHint.bindText(state.hint)
        if (binding.textValue.text != state.value) {
            val preparedValue = state.value.toCharSequence(context)
            // SameWidthCharacterSpan covers the whole value, from 0 to its length, with no span
            // flags.
            val textValue = SpannableString(preparedValue).apply {
                setSpan(
                    SameWidthCharacterSpan(),
                    0,
                    preparedValue.length,
                    0
                )
            }

            binding.textValue.text = textValue
        }
        // The shimmer lives on the binding root, so it animates the whole field while loading and
        // stops otherwise.
        if (state.isLoading) {
            binding.root.start()
        } else {
            binding.root.stop()
        }
    }
}
