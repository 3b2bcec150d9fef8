package formatutils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** An amount as an input field shows it, ungrouped with at most two decimals (1500.0 gives "1500"), then the currency sign if given. */
fun Double.decimalFormat(currencySymbol: String?): String {
    val amount = DecimalFormat("0.##", DecimalFormatSymbols(Locale.ROOT)).format(this)
    return if (currencySymbol.isNullOrBlank()) amount else "$amount $currencySymbol"
}
