/*
 * Builds the delegate that draws SettingsEditItem rows and sends taps on them to onEditClick.
 * Inflation requires three views but keeps only the root, subtitle and title in
 * SettingsEditBinding. Each bind rewrites both texts and replaces the root's click listener, so a
 * recycled row holds no text or handler from the item it showed before.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.passport.R.id as Ids
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.R.id as ViewIds
import ex.SettingsEditBinding
import j8.d_2
import nx.SettingsEditItem
import nx.SettingsItem
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.DslViewBindingListAdapterDelegate

internal fun settingsEditAdapterDelegate(
    onEditClick: (SettingsEditItem) -> Unit
): AdapterDelegate<List<SettingsItem>> =
    DslViewBindingListAdapterDelegate<SettingsEditItem, SettingsItem, SettingsEditBinding>(
        { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_settings_edit, parent, false)
            // The result is thrown away, so this lookup only makes inflation fail when endIcon is
            // absent from the layout.
            d_2.w0(view, ViewIds.endIcon) as AppCompatImageView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(ViewIds.endIcon)
                )
            val subtitle = d_2.w0(view, ViewIds.subtitle) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(ViewIds.subtitle)
                )
            val title = d_2.w0(view, Ids.title) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(Ids.title)
                )
            SettingsEditBinding(view as ConstraintLayout, subtitle, title)
        },
        { item, _, _ -> item is SettingsEditItem },
        {
            bind {
                with(binding) {
                    title.text = item.title.toCharSequence(root.context)
                    // A null subtitle sets the text to null, which clears what a recycled row
                    // showed. Unlike the info rows, the view stays visible.
                    subtitle.text = item.subtitle?.toCharSequence(root.context)

                    // Only clickable and enabled rows react to clicks; the bound item is captured here.
                    val currentItem = item
                    val onClick: ((View) -> Unit)? = if (currentItem.isClickable && currentItem.isEnabled) {
                        { onEditClick(currentItem) }
                    } else {
                        null
                    }
                    // Passing null removes a listener left by an earlier bind, so a row that is
                    // now disabled no longer calls onEditClick with an older item.
                    root.setOnClickListener(onClick)
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
