/*
 * Orders CardBinRange values by ascending lowerBound, returning the difference of the two bounds
 * as the comparison result.
 */
package com.yandex.xplat.payment.sdk

import paymentsdk.CardBinRange

internal object CardBinRangeBuilderBuildComparator : (CardBinRange, CardBinRange) -> Int {
    override fun invoke(a: CardBinRange, b: CardBinRange): Int {
        return a.lowerBound - b.lowerBound
    }
}
