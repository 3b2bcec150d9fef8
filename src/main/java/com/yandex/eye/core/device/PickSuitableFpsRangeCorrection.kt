package com.yandex.eye.core.device

import android.util.Range

internal class PickSuitableFpsRangeCorrection : (Range<Int>) -> Range<Int> {

    // bounds reported in thousandths of a frame are scaled down to frames per second
    override fun invoke(range: Range<Int>): Range<Int> {
        // Each bound is checked separately, and division truncates. [15, 29970] becomes [15, 29].
        val lower = range.lower.let { l -> if (l >= 100) l / 1000 else l }
        val upper = range.upper.let { u -> if (u >= 100) u / 1000 else u }
        return Range(
            lower,
            upper
        )
    }
}
