package items

import recycler.ListItem

/** A corporation the taxi driver owes [debtSum] to. */
data class TaxiDebtItem(val title: String, val debtSum: String, override val type: Int = 67) : ListItem
