/*
 * Redraws one payment method row from the item held by its view holder each time the bind callback
 * runs, without reading the payloads list. The item's state decides the layout: Checkbox gives a
 * full-height left image and turns on HTML for the subtitle, while Toggle and Checkbox both show
 * the checkbox instead of the right image. Click listeners are built anew on every call, and each
 * receives the holder together with onItemClick.
 */
package com.yandex.bank.widgets.common.paymentmethod

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import bindings.ItemSelectPaymentMethodBinding
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.design.design.utils.setDebouncedClickListener
import com.yandex.bank.core.utils.bindImage
import com.yandex.bank.core.utils.text.toCharSequence
import delegates.DelegateViewHolder
import paymentmethods.PaymentMethodCheckClickListener
import paymentmethods.PaymentMethodItem
import paymentmethods.PaymentMethodRootClickListener
import paymentmethods.PaymentMethodSizes
import paymentmethods.PaymentMethodState
import ru.yandex.mobile.gasstations.R
import transitions.PaymentMethodTransition
import transitions.PaymentMethodTransitions
import viewtransitions.TransitionHelper

internal class PaymentMethodDelegateBindItem(
    private val holder: DelegateViewHolder<PaymentMethodItem, ItemSelectPaymentMethodBinding>,
    private val onItemClick: (state: PaymentMethodState) -> Unit,
) : (List<Any?>) -> Unit {

    override fun invoke(payloads: List<Any?>) {
        with(holder.binding) {
            // An unavailable item, or one with no left image, gets the fill background; only an
            // available item that has an image gets the plain one.
            leftImage.setBackgroundResource(
                if (holder.item.isUnavailable || holder.item.leftImage == null) {
                    R.drawable.bank_sdk_background_payment_item_image_fill
                } else {
                    R.drawable.bank_sdk_background_payment_item_image
                }
            )
            holder.item.leftImage?.let { it.bindImage(leftImage) }

            leftImage.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                updateMargins(left = v0.w(holder.context, R.dimen.bank_sdk_screen_horizontal_space))
                width = PaymentMethodSizes.FULL
                // Height depends on state: Checkbox rows use PaymentMethodSizes.FULL, while Toggle
                // and every other state use WRAP; width is FULL for every state.
                height = if (holder.item.state is PaymentMethodState.Checkbox) {
                    PaymentMethodSizes.FULL
                } else {
                    PaymentMethodSizes.WRAP
                }
            }

            paymentMethodTitle.text = holder.item.title.toCharSequence(holder.context)
            // Called on every bind with an explicit true or false, so the setting always matches
            // the current item's state.
            paymentMethodSubtitle.setHtml(isEnabled = holder.item.state is PaymentMethodState.Checkbox)
            paymentMethodSubtitle.text = holder.item.subtitle?.toCharSequence(holder.context)
            // A null subtitle clears the text and also hides the view.
            paymentMethodSubtitle.isVisible = holder.item.subtitle != null
            // The colour is set only when one is given; a null subtitleColor leaves the colour
            // already on the view.
            holder.item.subtitleColor?.let {
                paymentMethodSubtitle.setTextColor(it)
            }

            when (holder.item.state) {
                is PaymentMethodState.Toggle,
                is PaymentMethodState.Checkbox,
                -> {
                    rightImage.isVisible = false
                    rightCheckbox.isVisible = true

                    // Animation runs only when the checkbox's current checked value differs from
                    // the item's, so rebinding an unchanged row does not animate.
                    rightCheckbox.setChecked(
                        isChecked = holder.item.isChecked,
                        animate = rightCheckbox.checked != holder.item.isChecked
                    )
                }
                else -> {
                    rightImage.isVisible = true
                    rightCheckbox.isVisible = false

                    rightImage.setImageDrawable(holder.item.rightDrawable)
                }
            }

            // Listeners are replaced on every bind; the root gets a debounced listener, while the
            // checkbox gets a plain one.
            root.setDebouncedClickListener(
                PaymentMethodRootClickListener(
                    onItemClick = onItemClick,
                    holder = holder,
                )
            )

            rightCheckbox.setOnClickListener(
                PaymentMethodCheckClickListener(
                    onItemClick = onItemClick,
                    holder = holder,
                )
            )

            // Chosen per item: an animated item starts a PaymentMethodTransition built from its
            // checked value, and every other item calls PaymentMethodTransitions.reset on the root
            // instead.
            if (holder.item.isAnimated) {
                TransitionHelper.beginTransition(root, PaymentMethodTransition(holder.item.isChecked))
            } else {
                PaymentMethodTransitions.reset(root)
            }
        }
    }
}
