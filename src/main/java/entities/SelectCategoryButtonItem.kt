package entities

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.types.PromoID

/** A dashboard button that opens a promo's categories. */
internal data class SelectCategoryButtonItem(
    val id: PromoID,
    val title: Text,
    val description: Text?,
    val categories: List<CashbackSelectorCategoryEntity>,
    val ratesText: Text
) {
    /** The chosen categories' icons. */
    val images: List<CashbackSelectorCategoryEntity> get() = categories

    /** What the chosen categories give. */
    val itemsText: Text? get() = ratesText
}
