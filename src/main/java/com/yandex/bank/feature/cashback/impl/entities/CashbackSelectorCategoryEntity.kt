/*
 * Models one selectable cashback category for the selector screens, implementing both the
 * category-item and typed-item roles. Only primary-constructor values, including the private
 * imageUrl, are parcelled and used by equals, hashCode and copy.
 */
package com.yandex.bank.feature.cashback.impl.entities

import android.os.Parcelable

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.entities.types.CashbackSelectionType
import com.yandex.bank.feature.cashback.impl.entities.types.CategoryID

import kotlinx.parcelize.Parcelize

import images.ImageModel

import ru.yandex.mobile.gasstations.R

import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoryItem
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackTypedItem

/**
 * The image property is declared in the body, so it is not parcelled or compared; it is rebuilt
 * from imageUrl whenever an instance is created or restored.
 */
@Parcelize
internal data class CashbackSelectorCategoryEntity(
    val categoryId: CategoryID,
    val title: Text,
    val subtitle: Text,
    private val imageUrl: ThemedImageUrlEntity,
    override val type: CashbackSelectionType,
    val percent: String,
    val isSelected: Boolean
) : Parcelable, CashbackCategoryItem, CashbackTypedItem {

    // Falls back to the local placeholder when no image URL is available.
    val image: ImageModel = imageUrl.toImageModel {
        // The lambda wraps the value that toImageModel hands it into a URL model; a null result
        // from the whole call selects the drawable resource.
        ImageModel.Url(url = it)
    } ?: ImageModel.Resource(R.drawable.bank_sdk_cashback_item_placeholder)
}
