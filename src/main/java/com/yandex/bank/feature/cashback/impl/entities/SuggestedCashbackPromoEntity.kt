/*
 * Holds one suggested promo: its id and type strings, texts, a category limit and the category
 * entities, all nested Parcelables, so it parcels whole.
 */
package com.yandex.bank.feature.cashback.impl.entities

import android.os.Parcelable

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.entities.types.PromoID
import com.yandex.bank.feature.cashback.impl.entities.types.PromoType

import kotlinx.parcelize.Parcelize

@Parcelize
internal data class SuggestedCashbackPromoEntity(
    val promoId: PromoID,
    val promoType: PromoType,
    val title: Text,
    val subtitle: Text,
    val maxCategories: Int,
    val categories: List<CashbackSelectorCategoryEntity>
) : Parcelable
