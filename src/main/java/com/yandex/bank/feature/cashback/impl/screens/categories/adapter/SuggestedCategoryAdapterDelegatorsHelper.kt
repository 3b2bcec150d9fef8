/*
 * Builds the DiffUtil callback and the two adapter delegates for a cashback category list that
 * holds one header and many selectable category rows. A full bind of a category row loads its
 * image, text and percent and sets up its checkbox from the entity's type, its selected flag and
 * whether it is in the entities list. Checkbox changes go out through onCategoryChecked, and
 * isCategorySelectable can undo a click. Binds that carry CashbackButtonState payloads only change
 * whether the checkbox is enabled. The image request from the last full bind is disposed when the
 * view is recycled.
 */
package com.yandex.bank.feature.cashback.impl.screens.categories.adapter

import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoryItem
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.types.CashbackSelectionType
import databinding.CashbackItemBinding
import databinding.HeaderBinding
import header.HeaderItem
import images.ImageModel
import ru.yandex.mobile.gasstations.R

internal class SuggestedCategoryAdapterDelegatorsHelper(
    private val entities: List<CashbackSelectorCategoryEntity>,
    private val onCategoryChecked: (CashbackSelectorCategoryEntity, Boolean) -> Unit,
    private val isCategorySelectable: (CashbackSelectorCategoryEntity) -> Boolean,
) {

    /**
     * Contents are compared with equals, so any changed field in an entity or header makes
     * DiffUtil rebind that row.
     */
    val diffCallback = object : DiffUtil.ItemCallback<CashbackCategoryItem>() {
        override fun areContentsTheSame(oldItem: CashbackCategoryItem, newItem: CashbackCategoryItem): Boolean {
            return oldItem == newItem
        }

        // Category rows keep their identity through categoryId, so a row whose percent or title
        // changes is updated in place instead of being removed and inserted.
        override fun areItemsTheSame(oldItem: CashbackCategoryItem, newItem: CashbackCategoryItem): Boolean {
            return if (oldItem is CashbackSelectorCategoryEntity && newItem is CashbackSelectorCategoryEntity) {
                oldItem.categoryId == newItem.categoryId
            } else if (oldItem is HeaderItem && newItem is HeaderItem) {
                // There is only one header in the list
                true
            } else {
                oldItem == newItem
            }
        }
    }

    fun createSuggestedCategoryDelegate(): AdapterDelegate<List<CashbackCategoryItem>> {
        return adapterDelegateViewBinding<CashbackSelectorCategoryEntity, CashbackCategoryItem, CashbackItemBinding>(
            { inflater, parent -> CashbackItemBinding.inflate(inflater, parent, false) },
            { item, _, _ -> item is CashbackSelectorCategoryEntity },
            { parent -> LayoutInflater.from(parent.context) },
            {
                // Held per view holder across binds so that onViewRecycled can cancel the most
                // recent image load.
                var iconRequest: ImageModel.Request? = null
                bind { payloadList ->
                    if (payloadList.isEmpty()) {
                        val entity = item
                        iconRequest = entity.image.loadInto(binding.cashbackItemImage)
                        binding.title.text = entity.title.toCharSequence(context)
                        binding.percent.text = context.getString(R.string.bank_sdk_percentage, entity.percent)
                        val checkBox = binding.checkbox
                        // A row that is not predefined and not already selected stays enabled and
                        // is checked only when it is in entities. A predefined or already selected
                        // row is shown checked and locked.
                        if (entity.type != CashbackSelectionType.PREDEFINED && entity.isSelected.not()) {
                            if (entities.contains(entity)) {
                                checkBox.setChecked(true, false)
                                checkBox.isEnabled = true
                            } else {
                                checkBox.setChecked(false, false)
                                checkBox.isEnabled = true
                            }
                        } else {
                            checkBox.setChecked(true, false)
                            checkBox.isEnabled = false
                        }
                        // Set again on every full bind so the callback reports the entity that is
                        // bound now, not one from an earlier bind of this recycled view.
                        checkBox.setOnCheckedChangeListener { _, isChecked ->
                            onCategoryChecked(entity, isChecked)
                        }
                        // The checkbox has already toggled when the click runs. If
                        // isCategorySelectable returns false, the box is unchecked again, so the
                        // row cannot be picked.
                        checkBox.setOnClickListener {
                            val canBePicked = isCategorySelectable(entity)
                            if (!canBePicked) {
                                checkBox.isChecked = false
                            }
                        }
                        // The info icon forwards to the checkbox click, so it goes through the
                        // same toggle and the same selectability check.
                        binding.infoIcon.setOnClickListener {
                            binding.checkbox.performClick()
                        }
                    } else {
                        // Partial rebind: payloads only change whether the checkbox can be toggled
                        payloadList.forEach { payload ->
                            if (payload == CashbackButtonState.DISABLED && !binding.checkbox.isChecked) {
                                // DISABLED locks only unchecked boxes, so rows that are already
                                // checked can still be cleared. return@forEach moves on to the
                                // next payload.
                                binding.checkbox.isEnabled = false
                                return@forEach
                            }
                            // ENABLED turns the box back on only for rows that a full bind would
                            // also leave enabled, meaning not selected and not predefined.
                            if (payload == CashbackButtonState.ENABLED) {
                                if (item.isSelected.not()) {
                                    if (item.type != CashbackSelectionType.PREDEFINED) {
                                        binding.checkbox.isEnabled = true
                                    }
                                }
                            }
                        }
                    }
                }
                onViewRecycled {
                    iconRequest?.dispose()
                }
            },
        )
    }

    fun createHeaderDelegate(): AdapterDelegate<List<CashbackCategoryItem>> {
        return adapterDelegateViewBinding<HeaderItem, CashbackCategoryItem, HeaderBinding>(
            { inflater, parent -> HeaderBinding.inflate(inflater, parent, false) },
            { item, _, _ -> item is HeaderItem },
            { parent -> LayoutInflater.from(parent.context) },
            {
                // Payload binds change nothing here, so the header text is set only on a full
                // bind.
                bind { payloads ->
                    if (payloads.isEmpty()) {
                        val orderItem = item
                        binding.cashbackTitle.text = orderItem.title.toCharSequence(context)
                        binding.cashbackDescription.text = orderItem.subtitle.toCharSequence(context)
                    }
                }
            },
        )
    }

}
