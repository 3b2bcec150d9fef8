/*
 * Builds the adapter delegate for a plain menu row. The factory inflates the item layout, finds
 * the leading icon, name and trailing icon by id and wraps them in a MenuItemBinding, throwing if
 * any of them is absent. Each bind fills those views from a MenuSection and forwards container
 * clicks to onClick with that section.
 */
package com.yandex.bank.sdk.screens.menu.presentation.delegates

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import bindings.MenuItemBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.design.design.utils.ViewUtils
import com.yandex.bank.core.utils.loadInto
import menusections.MenuSection
import ru.yandex.mobile.gasstations.R

internal fun menuViewItemAdapterDelegate(
    onClick: (MenuSection) -> Unit
): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<MenuSection, Any, MenuItemBinding>(
        { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_menu, parent, false)
            // The cast throws a ClassCastException if the layout root is not a ConstraintLayout.
            val container = view as ConstraintLayout
            // Tracks the id of the required child that is looked up, to report it when missing
            var missingId = R.id.leading_icon
            val leadingIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.leading_icon)
            if (leadingIcon != null) {
                // Each successful lookup moves missingId on to the next child. If the icon and
                // name are found but the trailing icon is not, the error names R.id.trailing_icon.
                missingId = R.id.name
                val name = ViewBindings.findChildViewById<TextView>(view, R.id.name)
                if (name != null) {
                    missingId = R.id.trailing_icon
                    val trailingIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.trailing_icon)
                    if (trailingIcon != null) {
                        return@adapterDelegateViewBinding MenuItemBinding(
                            container,
                            container,
                            leadingIcon,
                            name,
                            trailingIcon
                        )
                    }
                }
            }
            // Reached only when one of the three lookups returned null.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    ) {
        bind {
            binding.name.text = item.title
            item.icon.loadInto(binding.leadingIcon)
            // item.endIcon is used as a drawable resource id and resolved against the row's
            // context.
            binding.trailingIcon.setImageDrawable(
                ContextCompat.getDrawable(itemView.context, item.endIcon)
            )
            // The listener is set again on every bind, so a recycled row reports the section it
            // currently shows.
            ViewUtils.setClickListener(binding.container) {
                onClick(item)
            }
        }
    }
}
