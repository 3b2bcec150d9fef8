package formatting

/** A sum with its currency symbol, as the tips lists show it. */
fun Double.formatAmount(currencySymbol: String?): String = sumFormat(true, currencySymbol)
