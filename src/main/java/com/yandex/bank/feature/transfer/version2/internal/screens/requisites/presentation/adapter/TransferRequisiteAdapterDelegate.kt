/*
 * Builds adapter delegates for four kinds of requisite item: an input field, a pair of chips, a
 * radio button and a button. Each delegate copies its item's state into the bound views on every
 * bind and forwards user actions to the callbacks passed in. Field edits and focus changes are
 * reported by the item's key, and selections as a Boolean. The field delegate keeps per-holder
 * text watchers that are created on the first bind and removed when the view is recycled, so a
 * reused view starts without them.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter

import android.text.TextWatcher
import android.view.View
import androidx.core.widget.doAfterTextChanged
import chips.ChipModel
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.formatter.TextFormatter
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.chip.ChipListView
import databinding.ItemRequisiteButtonBinding
import databinding.ItemRequisiteChipsBinding
import databinding.ItemRequisiteFieldBinding
import databinding.ItemRequisiteRadioButtonBinding
import form.RequisiteFormField
import logging.Logger
import model.RequisiteButtonItem
import model.RequisiteChipsItem
import model.RequisiteFieldItem
import model.RequisiteItem
import model.RequisiteRadioButtonItem
import ru.yandex.mobile.gasstations.R
import textwatcher.EditTextWatcher

internal fun requisiteFieldAdapterDelegate(
    inputListener: (RequisiteFormField, String) -> Unit,
    changeFocusListener: (RequisiteFormField, Boolean) -> Unit
) = adapterDelegateViewBinding<RequisiteFieldItem, RequisiteItem, ItemRequisiteFieldBinding>(
    viewBinding = { inflater, parent -> ItemRequisiteFieldBinding.inflate(inflater, parent, false) },
    block = {
        var watcher: TextFormatter? = null
        var textWatcher: TextWatcher? = null
        binding.root.editText.addTextChangedListener(
            EditTextWatcher(binding.root.editText)
        )
        bind {
            // A disabled field shows its disabledHint in place of the normal hint.
            val hint = if (item.isEnabled) item.hint else item.disabledHint
            // The text under the field is drawn in the error colour while the field has an error.
            binding.root.render(true) {
                copy(
                    text = item.value,
                    sublabel = item.error?.toCharSequence(binding.root.context),
                    severity = if (item.hasError) LoadableInput.Severity.Error else LoadableInput.Severity.Regular.Default,
                    loadingIconMode = LoadableInput.LoadingState.DEFAULT,
                    title = item.label,
                    hint = Text.Constant(
                        HtmlCompat.fromHtml((hint ?: Text.Empty.EMPTY).toCharSequence(binding.root.context).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    ).takeIf { hint != null },
                    enabled = item.isEnabled,
                )
            }

            // Formatted fields report input through the formatter, others through a plain text watcher
            val formatter = item.formatter
            if (formatter != null) {
                // Created only on the first bind with a formatter and seeded with that bind's
                // value; later binds of the same holder reuse it. The callback reads item when it
                // fires, so it reports the key of the item bound at that moment.
                if (watcher == null) {
                    watcher = TextFormatter(
                        formatter = formatter,
                        editText = binding.root.editText,
                        initialValue = item.value
                    ) { inputListener(item.key, it) }
                }
            } else {
                if (textWatcher == null) {
                    // Same reuse rule for unformatted fields; this watcher sends the whole text
                    // after every change.
                    textWatcher = binding.root.editText.doAfterTextChanged {
                        inputListener(item.key, it.toString())
                    }
                }
            }

            // Replaced on each bind so focus changes are reported for the currently bound key.
            binding.root.setOnFocusChangeListener { _, hasFocus ->
                changeFocusListener(item.key, hasFocus)
            }
        }
        onViewRecycled {
            binding.root.editText.apply {
                removeTextChangedListener(watcher)
                removeTextChangedListener(textWatcher)
            }
            // Clearing the references makes the next bind of this view create a new watcher with
            // the new item's value.
            watcher = null
            textWatcher = null
        }
    }
)

internal fun requisiteChipsAdapterDelegate(
    onSelectListener: (Boolean) -> Unit
) = adapterDelegateViewBinding<RequisiteChipsItem, RequisiteItem, ItemRequisiteChipsBinding>(
    viewBinding = { inflater, parent -> ItemRequisiteChipsBinding.inflate(inflater, parent, false) },
    block = {
        bind {
            // A highlighted item draws the label in the negative colour, otherwise in the
            // secondary one.
            val color = if (item.highlighted) {
                R.attr.bankColor_textIcon_negative
            } else {
                R.attr.bankColor_textIcon_secondary
            }

            // Chip 0 is the without_nds option and is selected when selected is false; chip 1 is
            // selected when it is true; a null selected leaves both chips unselected.
            val chips = listOf(
                ChipModel.ChipItem(
                    id = 0,
                    isSelected = item.selected == false,
                    title = Text.Resource(R.string.bank_sdk_transfer_requisite_legal_chips_without_nds_title)
                ),
                ChipModel.ChipItem(
                    id = 1,
                    isSelected = item.selected == true,
                    title = Text.Resource(R.string.bank_sdk_transfer_requisite_legal_chips_with_nds_title)
                )
            )

            binding.requisiteChipsLabel.setTextColor(ColorModel.Attr(color).resolveColor(context))
            binding.requisiteChips.setState(ChipListView.ChipsState(chips))
            // Any id other than 0 or 1 is logged and reported as false, because null == true is
            // false, so the callback gets false for chip 0 and for unexpected ids alike.
            binding.requisiteChips.setOnButtonClickListener { chip ->
                val selected = when (chip.id) {
                    0 -> false
                    1 -> true
                    else -> null.also {
                        Logger.error(message = "[requisites] unexpected index of chip", data = chip)
                    }
                }

                onSelectListener(selected == true)
            }
        }
    }
)

internal fun requisiteRadioButtonAdapterDelegate(
    onSelectListener: (Boolean) -> Unit
) = adapterDelegateViewBinding<RequisiteRadioButtonItem, RequisiteItem, ItemRequisiteRadioButtonBinding>(
    viewBinding = { inflater, parent -> ItemRequisiteRadioButtonBinding.inflate(inflater, parent, false) },
    block = {
        bind {
            binding.run {
                val icon = ContextCompat.getDrawable(
                    context,
                    if (item.selected) {
                        R.drawable.bank_sdk_ic_selected_payment_method
                    } else {
                        R.drawable.bank_sdk_ic_unselected_payment_method
                    }
                )

                // Without a title the icon is hidden and the label text is set to null.
                requisiteRadioButton.visibility = if (item.title == null) View.GONE else View.VISIBLE
                requisiteRadioButton.setImageDrawable(icon)
                requisiteRadioButtonLabel.text = item.title?.toCharSequence(root.context)

                // A click reports the opposite of the current state; for example, an unselected
                // item sends true.
                root.setOnClickListener { onSelectListener(!item.selected) }
            }
        }
    }
)

internal fun requisiteButtonAdapterDelegate(
    onClickListener: () -> Unit
) = adapterDelegateViewBinding<RequisiteButtonItem, RequisiteItem, ItemRequisiteButtonBinding>(
    viewBinding = { inflater, parent ->
        ItemRequisiteButtonBinding.inflate(inflater, parent, false).apply {
            // The click listener is set once at inflation because it does not depend on the bound
            // item.
            root.setOnClickListener { onClickListener() }
        }
    },
    block = {
        bind {
            // Only the button text changes between binds.
            binding.root.render { BankButtonView.Params.Text(item.text) }
        }
    }
)
