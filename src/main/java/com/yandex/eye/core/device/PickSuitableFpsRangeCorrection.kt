package com.yandex.eye.core.device

import android.util.Range

internal class PickSuitableFpsRangeCorrection : (Range<Int>) -> Range<Int> {

    // bounds reported in thousandths of a frame are scaled down to frames per second
    override fun invoke(range: Range<Int>): Range<Int> {
        // Both bounds are scaled together when the upper one is in thousandths, rounding to the nearest whole rate.
        val scaled = range.upper >= 100
        val lower = range.lower.let { l -> if (scaled) (l + 500) / 1000 else l }
        val upper = range.upper.let { u -> if (scaled) (u + 500) / 1000 else u }
        return Range(
            lower,
            upper
        )
    }
}
