package cashback

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.entities.SuggestedCashbackPromoEntity
import entities.CashbackSelectorItemEntity

/** The cashback dashboard of an account: promos to choose categories in, and those already chosen. */
internal data class CashbackPromos(
    val title: Text,
    val subtitle: Text,
    val balance: Text?,
    val suggested: CashbackSuggested?,
    val selector: CashbackSelector?
)

internal data class CashbackSuggested(val promos: List<SuggestedCashbackPromoEntity>)

internal data class CashbackSelector(val items: List<CashbackSelectorItemEntity>)
