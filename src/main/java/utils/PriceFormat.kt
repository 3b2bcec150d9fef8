package utils

import format.formatWithCurrency

/** A price with the station's currency sign. */
fun Double.toPriceWithCurrencyCode(currencySymbol: String?): String = formatWithCurrency(currencySymbol)

/** An amount; withSuffix adds the currency sign. */
fun Double.formatMoney(withSuffix: Boolean, currencySymbol: String?): String =
    formatWithCurrency(currencySymbol.takeIf { withSuffix })
