/*
 * A ConstraintLayout that inflates the transfer error layout into itself and exposes a hook for
 * clicks on its retry button.
 */
package com.yandex.bank.feature.transfer.internal.screens.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bindings.TransferErrorViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R

internal class TransferErrorView constructor(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs, 0) {

    /**
     * Binds by hand. Each required child is looked up in turn, and if one is absent, a
     * NullPointerException names the first missing view's resource, so an incomplete layout fails
     * when the view is constructed.
     */
    private val binding: TransferErrorViewBinding = run {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_transfer_error_view_layout, this)
        // Id of the first required child view that could not be found
        var missingId = R.id.buttonRetry
        val buttonRetry = ViewBindings.findChildViewById<BankButtonView>(this, R.id.buttonRetry)
        if (buttonRetry != null) {
            missingId = R.id.errorText
            val errorText = ViewBindings.findChildViewById<TextView>(this, R.id.errorText)
            if (errorText != null) {
                return@run TransferErrorViewBinding(this, buttonRetry, errorText)
            }
        }
        val resourceName = resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    fun setOnRetryClickListener(listener: () -> Unit) {
        // Wraps the listener so that it is invoked with no arguments when the retry button is
        // clicked.
        binding.buttonRetry.setOnClickListener { listener.invoke() }
    }
}
