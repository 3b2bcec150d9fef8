/*
 * Inflates the about row layout and builds its view binding by hand. Required children are checked
 * in order, first the forward icon and then the name. The root is cast to FrameLayout and passed
 * as both the root and the container. If a required child is missing, it throws with that view's
 * resource name.
 */
package com.yandex.bank.feature.about.internal.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBindings
import databinding.BankSdkItemAboutBinding
import ru.yandex.mobile.gasstations.R

internal object AboutItemInflater :
    Function2<LayoutInflater, ViewGroup, BankSdkItemAboutBinding> {
    override operator fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BankSdkItemAboutBinding {
        // attachToRoot is false, so the view is returned detached and the caller adds it to the
        // parent.
        val view = inflater.inflate(R.layout.bank_sdk_item_about, parent, false)
        val container = view as FrameLayout
        // Id reported when a required child view is absent
        var missingId = R.id.forward_icon
        if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.forward_icon) != null) {
            // The icon was found, so any failure from here on concerns the name view.
            missingId = R.id.name
            val name = ViewBindings.findChildViewById<TextView>(view, R.id.name)
            if (name != null) {
                return BankSdkItemAboutBinding(container, container, name)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
