/*
 * Inflates the paging error row and wraps the root and its refresh button in a PagingErrorBinding,
 * failing at once if the button is absent.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import com.yandex.bank.widgets.common.BankButtonView
import databinding.PagingErrorBinding
import ru.yandex.mobile.gasstations.R

internal class PagingErrorViewHolderFactory : Function2<LayoutInflater, ViewGroup, PagingErrorBinding> {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): PagingErrorBinding {
        // attachToRoot is false: the parent only supplies layout params and the view is not added
        // to it here.
        val view: View = inflater.inflate(
            R.layout.bank_sdk_item_dashboard_paging_error,
            parent,
            false
        )
        // The id lookup returns null instead of throwing when no such child exists.
        val refreshButton: BankButtonView? = ViewBindings.findChildViewById(view, R.id.refreshButton)
        if (refreshButton != null) {
            return PagingErrorBinding(
                view as LinearLayout,
                refreshButton
            )
        } else {
            // The resource name makes the exception message name the missing id.
            val resourceName: String = view.resources.getResourceName(R.id.refreshButton)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }

    companion object {
        val instance = PagingErrorViewHolderFactory()
    }
}
