/*
 * Moshi models of the promos and decision responses, and their mapping into the dashboard domain.
 * toCashbackPromos wraps the server strings as Text.Constant. It turns suggested promos into a
 * CashbackSuggested block and active promos into a CashbackSelector, and both go through
 * PromoDto.toEntity. When the suggested or active list is missing, its block is null rather than
 * empty.
 */
package com.yandex.bank.feature.cashback.impl.dto.responses

import cashback.CashbackPromos
import cashback.CashbackSelector
import cashback.CashbackSuggested
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.SuggestedCashbackPromoEntity
import com.yandex.bank.feature.cashback.impl.entities.types.CashbackSelectionType
import com.yandex.bank.feature.cashback.impl.entities.types.CategoryID
import com.yandex.bank.feature.cashback.impl.entities.types.PromoID
import com.yandex.bank.feature.cashback.impl.entities.types.PromoType
import entities.CashbackSelectorItemEntity
import entities.SelectCategoryButtonItem

/**
 * Title and subtitle are non-null, so Moshi's generated adapter fails the whole parse if either is
 * missing. Balance and both promo lists may be absent.
 */
@JsonClass(generateAdapter = true)
internal data class PromosResponse(
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String,
    @Json(name = "balance") val balance: String?,
    @Json(name = "suggested") val suggested: List<PromoDto>?,
    @Json(name = "active") val active: List<PromoDto>?
)

@JsonClass(generateAdapter = true)
internal data class PromoDto(
    @Json(name = "promo_id") val promoId: String,
    @Json(name = "promo_type") val promoType: String,
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String,
    @Json(name = "max_categories") val maxCategories: Int,
    @Json(name = "categories") val categories: List<CategoryDto>
)

/**
 * percent stays the server's string and is used verbatim in the selector's rates text.
 */
@JsonClass(generateAdapter = true)
internal data class CategoryDto(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String,
    @Json(name = "image_url") val imageUrl: String?,
    @Json(name = "selection_type") val selectionType: String,
    @Json(name = "percent") val percent: String,
    @Json(name = "is_selected") val isSelected: Boolean
)

/**
 * Only the status code string is read from a decision response.
 */
@JsonClass(generateAdapter = true)
internal data class MakeCashbackPromoDecisionResponse(
    @Json(name = "code") val code: String
)

/** Promos still to choose in become the suggested block; chosen ones the selector's buttons. */
internal fun PromosResponse.toCashbackPromos() = CashbackPromos(
    title = Text.Constant(title),
    subtitle = Text.Constant(subtitle),
    balance = balance?.let { Text.Constant(it) },
    suggested = suggested?.let { promos -> CashbackSuggested(promos.map { it.toEntity() }) },
    selector = active?.let { promos ->
        CashbackSelector(promos.map { promo ->
            val entity = promo.toEntity()
            // Each active promo becomes its own selector item holding a single button whose id is
            // the promo id. Its rates text joins the category percents with ", ", so "5%" and "3%"
            // give "5%, 3%".
            CashbackSelectorItemEntity(
                listOf(
                    SelectCategoryButtonItem(
                        id = entity.promoId,
                        title = entity.title,
                        // A full promo has nothing left to choose.
                        description = null,
                        categories = entity.categories,
                        ratesText = Text.Constant(entity.categories.joinToString { it.percent })
                    )
                )
            )
        })
    }
)

/**
 * The selection type is matched by enum name ignoring case, so "predefined" gives PREDEFINED,
 * while an unknown value falls back to SELECTABLE. The one image URL is passed as both arguments
 * of the themed image.
 */
private fun PromoDto.toEntity() = SuggestedCashbackPromoEntity(
    promoId = PromoID(promoId),
    promoType = PromoType(promoType),
    title = Text.Constant(title),
    subtitle = Text.Constant(subtitle),
    maxCategories = maxCategories,
    categories = categories.map { category ->
        CashbackSelectorCategoryEntity(
            categoryId = CategoryID(category.id),
            title = Text.Constant(category.title),
            subtitle = Text.Constant(category.subtitle),
            imageUrl = ThemedImageUrlEntity(category.imageUrl, category.imageUrl),
            type = CashbackSelectionType.values().firstOrNull { it.name.equals(category.selectionType, true) }
                ?: CashbackSelectionType.SELECTABLE,
            percent = category.percent,
            isSelected = category.isSelected
        )
    }
)
