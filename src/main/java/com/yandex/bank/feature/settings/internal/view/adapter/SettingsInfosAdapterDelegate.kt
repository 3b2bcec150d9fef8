/*
 * Builds the list-adapter delegate that draws the SettingsInfoItem entries of a List<SettingsItem>
 * as read-only rows. The first lambda inflates the row layout and gathers its root and two text
 * views into a SettingsInfoBinding. The second accepts only SettingsInfoItem, and the third writes
 * that item's texts on each bind.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.passport.R.id as Ids
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.R.id as ViewIds
import ex.SettingsInfoBinding
import j8.d_2
import nx.SettingsInfoItem
import nx.SettingsItem
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.DslViewBindingListAdapterDelegate

internal fun settingsInfoAdapterDelegate(): AdapterDelegate<List<SettingsItem>> =
    DslViewBindingListAdapterDelegate<SettingsInfoItem, SettingsItem, SettingsInfoBinding>(
        { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_settings_info, parent, false)
            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            val root = view as ConstraintLayout
            // A missing view fails at inflation with an NPE naming the resource, not later when
            // the row is bound.
            val subtitle = d_2.w0(view, ViewIds.subtitle) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(ViewIds.subtitle)
                )
            // The title id comes from the Ids alias and the subtitle id from ViewIds, and the
            // layout must contain both.
            val title = d_2.w0(view, Ids.title) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(Ids.title)
                )
            SettingsInfoBinding(root, subtitle, title)
        },
        { item, _, _ -> item is SettingsInfoItem },
        {
            bind {
                binding.apply {
                    // Visibility is set on every bind because recycled rows keep state from their
                    // previous item. A null title hides the view and leaves its old text unset.
                    title.isVisible = item.title != null
                    item.title?.let { title.bindText(it) }
                    subtitle.isVisible = item.subtitle != null
                    item.subtitle?.let { subtitle.bindText(it) }
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
