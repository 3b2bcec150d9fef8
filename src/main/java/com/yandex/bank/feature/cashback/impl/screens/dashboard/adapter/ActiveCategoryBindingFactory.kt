/*
 * Inflates the active cashback row layout and checks that its four child views exist before
 * wrapping them in a binding. Lookups run in a fixed order (image, info icon, percent, title), and
 * the first one that fails ends the chain, so the thrown error names exactly that view.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cashbackbinding.ActiveCashbackItemBinding
import ru.yandex.mobile.gasstations.R
import androidx.viewbinding.ViewBindings

internal object ActiveCategoryBindingFactory : (LayoutInflater, ViewGroup) -> ActiveCashbackItemBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): ActiveCashbackItemBinding {
        // Passing the parent with false gives the view the parent's layout params without adding
        // it to the parent.
        val view = inflater.inflate(R.layout.bank_sdk_active_cashback_item, parent, false)
        // Id of the child looked up last; reported when that child is missing
        var missingId = R.id.cashbackItemImage
        val cashbackItemImage =
            ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.cashbackItemImage)
        if (cashbackItemImage != null) {
            missingId = R.id.infoIcon
            val infoIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.infoIcon)
            if (infoIcon != null) {
                missingId = com.yandex.passport.R.id.percent
                val percent =
                    ViewBindings.findChildViewById<TextView>(view, com.yandex.passport.R.id.percent)
                if (percent != null) {
                    missingId = com.yandex.passport.R.id.title
                    val title =
                        ViewBindings.findChildViewById<TextView>(view, com.yandex.passport.R.id.title)
                    if (title != null) {
                        // This is reached only when all four children were found; the cast assumes
                        // the layout root is a ConstraintLayout and throws ClassCastException
                        // otherwise.
                        return ActiveCashbackItemBinding(
                            view as ConstraintLayout,
                            cashbackItemImage,
                            infoIcon,
                            percent,
                            title
                        )
                    }
                }
            }
        }
        // Example: if the percent view is null, missingId was last set to the percent id, so the
        // message carries that resource's full name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
