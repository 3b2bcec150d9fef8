package xr

/** An item of the cashback category lists. */
interface CashbackCategoryItem
