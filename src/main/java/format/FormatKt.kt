package format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** An amount with its currency sign, grouped and with at most two decimals: 1500.5 and "₽" give "1 500.5 ₽". */
fun Double.formatWithCurrency(currencySymbol: String?): String {
    val symbols = DecimalFormatSymbols(Locale.ROOT).apply { groupingSeparator = ' ' }
    val amount = DecimalFormat("#,##0.##", symbols).format(this)
    return if (currencySymbol.isNullOrBlank()) amount else "$amount $currencySymbol"
}
