package suggestmodel

import com.yandex.bank.core.common.domain.entities.MoneyEntity

/** A suggested amount to top up with, and the Plus points it brings. */
data class SuggestItem(val money: MoneyEntity, val plus: MoneyEntity?)

/** A suggested amount still loading. */
object SuggestPlaceholderItem

/** The suggested amounts, the hint under them and the hints by card issuer. */
data class Suggests(val suggests: List<SuggestItem>, val hint: String, val hints: Map<String, suggesthint.SuggestsHint>) {
    companion object {
        val EMPTY = Suggests(emptyList(), "", emptyMap())
    }
}
