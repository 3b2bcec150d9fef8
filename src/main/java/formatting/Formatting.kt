package formatting

import format.formatWithCurrency

/** An amount, with its currency sign when [withCurrency]. */
fun Double.sumFormat(withCurrency: Boolean, currencySymbol: String?): String =
    formatWithCurrency(currencySymbol.takeIf { withCurrency })

fun formatPrice(sum: Double, withCurrency: Boolean, currencySymbol: String?): String = sum.sumFormat(withCurrency, currencySymbol)
