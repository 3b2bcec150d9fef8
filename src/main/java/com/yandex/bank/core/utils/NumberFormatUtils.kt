/*
 * Formats numbers as plain decimal or currency strings and parses typed amounts back into
 * BigDecimal. Each formatter builds a fresh DecimalFormat per call from a locale instance, then
 * overrides its prefixes, symbols, grouping and fraction digits. Parsing strips whitespace, turns
 * commas into dots and yields null when BigDecimal rejects the text.
 */
package com.yandex.bank.core.utils

import android.annotation.SuppressLint
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs

object NumberFormatUtils {

    enum class Currencies(val iso: String, val symbol: String) {
        RUB("RUB", "₽"),
        USD("USD", "$"),
        EUR("EUR", "€")
    }

    private val ruLocale = Locale("ru", "RU")

    /**
     * Maps each ISO code to its fixed symbol; getCurrencySymbol prefers this over the platform
     * symbol.
     */
    private val currencySymbols = Currencies.values().associate { it.iso to it.symbol }

    @JvmStatic
    @SuppressLint("DefaultLocale")
    fun formatDecimal(amount: BigDecimal): String {
        // Always six fraction digits; the default locale may write a comma, which is turned into a
        // dot, so 1.5 gives "1.500000".
        return "%.${6}f".format(amount).replace(',', '.')
    }

    @JvmStatic
    fun formatAmount(amount: Number): String {
        val locale = Locale.getDefault()
        val numberFormat = NumberFormat.getInstance(locale)
        return (numberFormat as DecimalFormat).apply {
            val symbols = DecimalFormatSymbols(locale)
            symbols.currencySymbol = ""

            // Empty prefixes drop the minus sign, so -3.456 formats as "3.46".
            positivePrefix = ""
            negativePrefix = ""

            isParseBigDecimal = true
            isGroupingUsed = false
            decimalFormatSymbols = symbols

            minimumFractionDigits = 0
            maximumFractionDigits = 2

            roundingMode = RoundingMode.HALF_UP
        }.format(amount)
    }

    @JvmStatic
    fun formatCurrency(
        number: Number,
        currencyIsoCode: String = "",
        showPlus: Boolean = false,
        locale: Locale = Locale.getDefault()
    ): String {
        // Rubles are always formatted with the Russian locale
        val formatLocale = if (currencyIsoCode == "RUB") ruLocale else locale
        val numberFormat = NumberFormat.getCurrencyInstance(formatLocale)
        return (numberFormat as DecimalFormat).apply {
            val symbols = DecimalFormatSymbols(formatLocale)
            symbols.currencySymbol = getCurrencySymbol(currencyIsoCode)

            positivePrefix = if (showPlus) "+" else ""
            // Negatives use an en dash rather than a hyphen.
            negativePrefix = "–"

            // Plain spaces left in the output are also turned into no-break spaces, and the ends
            // are trimmed.
            symbols.groupingSeparator = '\u00A0'

            isParseBigDecimal = true
            // toLong truncates, so 9999.99 stays ungrouped while 12345 becomes "12 345".
            isGroupingUsed = abs(number.toLong()) >= 10_000
            decimalFormatSymbols = symbols

            minimumFractionDigits = 0
            maximumFractionDigits = 2
        }.format(number).replace(" ", "\u00A0").trim()
    }

    /**
     * An unknown or empty code makes Currency.getInstance throw, which yields "".
     */
    fun getCurrencySymbol(currencyIsoCode: String) = try {
        val symbol = Currency.getInstance(currencyIsoCode).symbol
        currencySymbols[currencyIsoCode] ?: symbol
    } catch (e: Exception) {
        ""
    }

    /** [parseAmount] of an amount shown with its group separators. */
    fun parseDecimal(amount: String): BigDecimal? = parseAmount(amount.filterNot(Char::isWhitespace))

    /** The amount typed in an input field; null when it is no number. */
    fun inputToBigDecimal(amount: String): BigDecimal? = parseDecimal(amount)

    fun parseAmount(amount: String): BigDecimal? {
        return try {
            // "12,5" parses as 12.5.
            BigDecimal(amount.replace(',', '.'))
        } catch (e: NumberFormatException) {
            null
        }
    }

    /**
     * "1 234.5" becomes "1234,5".
     */
    fun normalizeAmount(amount: String): String {
        return amount
            .replace(" ", "")
            .replace('.', ',')
            .filterNot(Char::isWhitespace)
    }
}
