/*
 * Keeps card BIN ranges in a public mutable list and hands them back sorted by lower bound;
 * parseBin turns an eight-character BIN into an Int.
 */
package com.yandex.xplat.payment.sdk

import paymentsdk.CardBinRange

class CardBinRangeBuilder {
    val ranges = arrayListOf<CardBinRange>()

    fun parseBin(bin: String): Int {
        // A string that is not 8 characters long, or that does not parse as a base-10 Int, falls
        // through to the error; for example, "1234567" is rejected.
        bin.takeIf { it.length == 8 }?.toIntOrNull(10)?.let {
            return it
        }

        throw InvalidArgumentError("Card BIN must contain exactly 8 digits")
    }

    fun build(): List<CardBinRange> {
        // Sorts in place and returns the same list object, so later additions to ranges also show
        // up in the returned list.
        ranges.sortWith(Comparator(CardBinRangeBuilderBuildComparator))
        return ranges
    }
}
