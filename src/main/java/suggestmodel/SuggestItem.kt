package suggestmodel

import com.yandex.bank.core.common.domain.entities.MoneyEntity

/** A suggested amount to top up with, and the Plus points it brings. */
data class SuggestItem(val money: MoneyEntity, val plus: MoneyEntity?)

/** A suggested amount still loading. */
object SuggestPlaceholderItem
