/*
 * Builds the list delegate for title rows, which show a title and an optional description.
 * Inflation requires both text views and throws, naming the first one that is missing. Binding
 * always sets the title and shows the description only when the item has one.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.ext.view.bindText
import ex.SettingsTitleBinding
import j8.ViewFinder
import nx.SettingsItem
import nx.SettingsTitleItem
import ru.yandex.mobile.gasstations.R
import com.yandex.passport.R.id as PassportIds
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate

internal fun settingsTitleAdapterDelegate(): AdapterDelegate<List<SettingsItem>> =
    ViewBindingAdapterDelegate<SettingsTitleItem, SettingsItem, SettingsTitleBinding>(
        inflateBinding@{ inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_settings_title, parent, false)
            // Id of the child view reported when the layout lacks it
            var missingId = R.id.description
            val description = ViewFinder.findChildViewById(view, R.id.description) as TextView?
            if (description != null) {
                // The title id comes from the passport library's R class, imported under the name
                // PassportIds.
                missingId = PassportIds.title
                val title = ViewFinder.findChildViewById(view, PassportIds.title) as TextView?
                if (title != null) {
                    return@inflateBinding SettingsTitleBinding(view as LinearLayout, description, title)
                }
            }
            // This line runs only when the description or title lookup failed, and missingId holds
            // the failing id.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        { item, _, _ -> item is SettingsTitleItem },
        {
            onBind {
                binding.title.bindText(item.title)
                // Visibility is set on every bind, so a reused row that showed a description hides
                // it when the new item has none.
                binding.description.isVisible = item.description != null
                // The text is bound only when the description is non-null; otherwise the old text
                // stays but is hidden.
                item.description?.let { binding.description.bindText(it) }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
