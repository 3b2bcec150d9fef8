package pricing

/** A price as a list row shows it; withCurrency adds [currencySymbol]. */
fun Double.formatPrice(withCurrency: Boolean, currencySymbol: String?): String =
    formatting.formatPrice(this, withCurrency, currencySymbol)
