/*
 * Inflates a payment method row and wraps its views in an ItemSelectPaymentMethodBinding, throwing
 * a NullPointerException that names the first missing child. Lookups run in a fixed order
 * (barrier, left image, subtitle, title, checkbox, right image), and each one is reached only if
 * the previous one succeeded.
 */
package com.yandex.bank.widgets.common.paymentmethod

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.ItemSelectPaymentMethodBinding
import com.yandex.bank.core.design.spoiler.SpoilerTextView
import com.yandex.bank.widgets.common.checkbox.CheckBoxView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.R.id as ViewIds
import viewutils.ViewFinder

internal object PaymentMethodDelegateInflate : (
    LayoutInflater,
    ViewGroup
) -> ItemSelectPaymentMethodBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): ItemSelectPaymentMethodBinding {
        // attachToRoot is false, so the row is not added to parent here, but parent is still used
        // to build the layout parameters for the row's root.
        val view = inflater.inflate(R.layout.bank_sdk_item_select_payment_method, parent, false)
        // Tracks the view that is looked up, so a missing one can be reported by name
        var missingId = ViewIds.checkboxBarrier
        // The barrier is only checked for presence; it is not stored in the binding, which takes
        // the other five views.
        if (ViewFinder.findChildViewById<Barrier>(view, ViewIds.checkboxBarrier) != null) {
            missingId = ViewIds.left_image
            val leftImage = ViewFinder.findChildViewById<AppCompatImageView>(view, ViewIds.left_image)
            if (leftImage != null) {
                missingId = ViewIds.payment_method_subtitle
                val subtitle = ViewFinder.findChildViewById<SpoilerTextView>(view, ViewIds.payment_method_subtitle)
                if (subtitle != null) {
                    missingId = ViewIds.payment_method_title
                    val title = ViewFinder.findChildViewById<TextView>(view, ViewIds.payment_method_title)
                    if (title != null) {
                        missingId = ViewIds.right_checkbox
                        val checkbox = ViewFinder.findChildViewById<CheckBoxView>(view, ViewIds.right_checkbox)
                        if (checkbox != null) {
                            missingId = ViewIds.right_image
                            val rightImage = ViewFinder.findChildViewById<ImageView>(view, ViewIds.right_image)
                            if (rightImage != null) {
                                // The root is cast to ConstraintLayout, so a layout whose root is
                                // of another type fails here with a ClassCastException rather than
                                // with the message below.
                                return ItemSelectPaymentMethodBinding(
                                    view as ConstraintLayout,
                                    leftImage,
                                    subtitle,
                                    title,
                                    checkbox,
                                    rightImage
                                )
                            }
                        }
                    }
                }
            }
        }
        // Example: if the title lookup returns null, missingId was last set to
        // payment_method_title, so that resource name is reported, and the checkbox and right
        // image are never looked up.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
