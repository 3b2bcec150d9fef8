package entities

/** One chosen promo of the cashback selector, with its buttons. */
internal data class CashbackSelectorItemEntity(val buttons: List<SelectCategoryButtonItem>)
