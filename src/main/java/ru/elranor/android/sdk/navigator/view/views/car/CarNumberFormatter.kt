/*
 * Splits a registration plate string into two display parts. matchNumber tries three lazily
 * compiled patterns in a fixed order and returns the matcher of the first one that matches the
 * whole string. parseNumber then joins every group but the last, each followed by a space, into
 * the first part, and uses the last group as the second part.
 */
package ru.elranor.android.sdk.navigator.view.views.car

import java.util.regex.Matcher
import java.util.regex.Pattern

object CarNumberFormatter {

    private val ruCarNumberPattern = lazy {
        Pattern.compile("([\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425ABEKMHOPCTYX])([0-9]{3})([\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425ABEKMHOPCTYX]{2})([0-9]{2,3})")
    }

    private val ruTaxiCarNumberPattern = lazy {
        Pattern.compile("([\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425ABEKMHOPCTYX]{2})([0-9]{3})([0-9]{2,3})")
    }

    /**
     * Group one holds two digits and one to three capital Latin letters, each optionally followed
     * by a space; group two holds the last two to four digits.
     */
    private val turCarPlatePattern = lazy {
        Pattern.compile("(\\d{2}\\s?[A-Z]{1,3}\\s?)(\\d{2,4})")
    }

    /**
     * For example, "AB12345" fits only the taxi pattern, with groups "AB", "123" and "45", and
     * gives ("AB 123 ", "45"); the first part keeps its trailing space.
     */
    fun parseNumber(number: String): Pair<String, String>? =
        matchNumber(number)
            ?.run {
                val sb:StringBuilder = StringBuilder()

                // every group except the last one goes into the first part
                for (i in (1 until this.groupCount())){
                    sb.append(this.group(i) + " ")
                }
                val part1 = sb.toString()
                val part2 = this.group(this.groupCount())

                Pair(part1,part2)
            }


    /**
     * matches() must cover the whole input, and a partial match does not count. Any Throwable
     * yields null, the same as no match.
     */
    fun matchNumber(number: String): Matcher? {
        return try {
            val ruCar = ruCarNumberPattern.value.matcher(number)
            val ruTaxi = ruTaxiCarNumberPattern.value.matcher(number)
            val turCar = turCarPlatePattern.value.matcher(number)
            when {
                ruCar.matches() -> {
                    ruCar
                }
                ruTaxi.matches() -> {
                    ruTaxi
                }
                turCar.matches() -> {
                    turCar
                }
                else -> {
                    null
                }
            }
        } catch (ex: Throwable) {
            null
        }
    }

}
