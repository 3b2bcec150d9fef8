/*
 * Builds the adapter delegate that inflates, matches and binds switch rows in a settings list. The
 * inflate lambda looks up four child views and wraps them in a SettingsSwitchItemBinding, throwing
 * if any is absent. The second lambda claims list items that are SettingsSwitchItem. The bind
 * block fills title, subtitle, end icon and switch from the item, routes clicks to the three
 * callbacks and toggles the shimmer.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.ext.ViewState.CHECKED
import com.yandex.bank.core.utils.ext.ViewState.DISABLED
import com.yandex.bank.core.utils.ext.ViewState.ENABLED
import com.yandex.bank.core.utils.ext.ViewState.UNCHECKED
import com.yandex.bank.core.utils.ext.toHtmlWithLinks
import com.yandex.bank.core.utils.ext.toPlainHtml
import com.yandex.bank.core.utils.setImage
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import ex.SettingsSwitchItemBinding
import j8.ViewFinder
import nx.SettingsListItem
import nx.SettingsSwitchItem
import com.yandex.bank.core.utils.outcome.BitmapUtils
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import vo.ColorStateEntry
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate
import ru.yandex.mobile.gasstations.R
import com.yandex.passport.R as PassportR

/**
 * The Boolean returned by onSwitchChecked decides whether the switch is disabled right after the
 * user toggles it; onAdditionalIconClicked fires only for icon taps on items without a link.
 */
internal fun settingsSwitchesAdapterDelegate(
    onSwitchChecked: (SettingsSwitchItem, Boolean) -> Boolean,
    onLinkClicked: (String) -> Unit,
    onAdditionalIconClicked: (SettingsSwitchItem) -> Unit
): AdapterDelegate<List<SettingsListItem>> = ViewBindingAdapterDelegate<SettingsSwitchItem, SettingsListItem, SettingsSwitchItemBinding>(
    inflate@{ inflater: LayoutInflater, parent: ViewGroup ->
        val view = inflater.inflate(R.layout.bank_sdk_item_settings_switch, parent, false)
        // Tracks the id of the child view looked up last, reported if it is missing
        var missingId = R.id.subtitle
        // The lookups are nested so the first absent view ends the chain with missingId naming it;
        // for example, if subtitle is found but subtitleEndIcon is not, missingId is
        // R.id.subtitleEndIcon and the exception reports that resource.
        val subtitle = ViewFinder.findView(view, R.id.subtitle) as TextView?
        if (subtitle != null) {
            missingId = R.id.subtitleEndIcon
            val subtitleEndIcon = ViewFinder.findView(view, R.id.subtitleEndIcon) as ImageView?
            if (subtitleEndIcon != null) {
                missingId = R.id.switchButton
                val switchButton = ViewFinder.findView(view, R.id.switchButton) as SwitchCompat?
                if (switchButton != null) {
                    missingId = PassportR.id.title
                    val title = ViewFinder.findView(view, PassportR.id.title) as TextView?
                    if (title != null) {
                        // The root view is cast to ShimmerFrameLayout, so the layout's root must
                        // be that type or the cast throws.
                        return@inflate SettingsSwitchItemBinding(
                            view as ShimmerFrameLayout,
                            subtitle,
                            subtitleEndIcon,
                            switchButton,
                            title
                        )
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    },
    { item, _, _ ->
        item is SettingsSwitchItem
    },
    {
        // Every property and listener is set on each bind, so nothing from an item previously
        // bound to these views carries over.
        onBind {
            binding.title.setTextAppearance(item.textAppearance)
            binding.title.text = item.title.toCharSequence(binding.root.context)
            binding.title.isEnabled = item.isEnabled
            // LinkMovementMethod is needed for link spans in the subtitle to react to taps.
            binding.subtitle.movementMethod = LinkMovementMethod.getInstance()
            binding.subtitle.isVisible = item.subtitle.toCharSequence(binding.root.context).isNotEmpty()
            // Enabled items get clickable links routed to onLinkClicked; disabled items get the
            // same text as plain HTML with no link handling.
            if (item.isEnabled) {
                binding.subtitle.text = item.subtitle
                    .toCharSequence(binding.root.context)
                    .toString()
                    .toHtmlWithLinks { url -> onLinkClicked(url) }
            } else {
                binding.subtitle.text = item.subtitle.toCharSequence(binding.root.context).toString().toPlainHtml()
            }
            setImage(item.endIcon, binding.subtitleEndIcon)
            // The icon shows only when there is an endIcon and the subtitle text is not empty, so
            // it never appears beside a hidden subtitle.
            binding.subtitleEndIcon.isVisible = item.endIcon != null &&
                item.subtitle.toCharSequence(binding.root.context).isNotEmpty()
            binding.subtitleEndIcon.setOnClickListener {
                val link = item.link
                // A link, if present, takes priority over the additional-icon callback.
                if (link != null) onLinkClicked(link) else onAdditionalIconClicked(item)
            }
            // When the item has no link the listener is cleared, so a listener left from an
            // earlier item cannot fire.
            item.link?.let { link ->
                binding.subtitle.setOnClickListener {
                    onLinkClicked(link)
                }
            } ?: binding.subtitle.setOnClickListener(null)
            // The listener is removed before isChecked is set, so restoring the checked state
            // during bind does not call onSwitchChecked.
            binding.switchButton.setOnCheckedChangeListener(null)
            binding.switchButton.isEnabled = item.isEnabled
            binding.switchButton.isClickable = item.isClickable
            binding.switchButton.isChecked = item.isChecked
            // Only enabled items get a listener; disabled items keep the null listener set above.
            if (item.isEnabled) {
                binding.switchButton.setOnCheckedChangeListener { _, isChecked ->
                    if (onSwitchChecked(item, isChecked)) {
                        // Disabling here lasts until the next bind, which sets isEnabled from the
                        // item again.
                        binding.switchButton.isEnabled = false
                    }
                }
            }
            with(binding.switchButton) {
                // The four entries cover checked and unchecked in both enabled and disabled
                // states, each with its own track colour.
                trackTintList = BitmapUtils.toColorStateList(
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_activeDark),
                        CHECKED,
                        ENABLED
                    ),
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_activeDarkDisabled),
                        CHECKED,
                        DISABLED
                    ),
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_default),
                        UNCHECKED,
                        ENABLED
                    ),
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_defaultDisabled),
                        UNCHECKED,
                        DISABLED
                    )
                )
                // The thumb uses one colour for enabled and one for disabled, whether checked or
                // not.
                thumbTintList = BitmapUtils.toColorStateList(
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_handleDefault),
                        CHECKED,
                        ENABLED
                    ),
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_handleDisabled),
                        CHECKED,
                        DISABLED
                    ),
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_handleDefault),
                        UNCHECKED,
                        ENABLED
                    ),
                    ColorStateEntry(
                        v0.p(context, R.attr.bankColor_control_handleDisabled),
                        UNCHECKED,
                        DISABLED
                    )
                )
            }
            // The row shimmers while the item is loading and stops otherwise.
            if (item.isLoading) binding.root.startShimmer() else binding.root.stopShimmer()
        }
    },
    { parent: ViewGroup ->
        LayoutInflater.from(parent.context)
    }
)
