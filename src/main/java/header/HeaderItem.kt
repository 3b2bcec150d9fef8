package header

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoryItem

/** The title and subtitle over a promo's categories. */
data class HeaderItem(val title: Text, val subtitle: Text) : CashbackCategoryItem
