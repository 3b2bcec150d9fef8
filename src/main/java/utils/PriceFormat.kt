package utils

import format.formatWithCurrency

/** A price with the station's currency sign. */
fun Double.toPriceWithCurrencyCode(currencySymbol: String?): String = formatWithCurrency(currencySymbol)
