/*
 * Keeps only frame-rate ranges whose upper bound is exactly 30.
 */
package com.yandex.eye.core.device

import android.util.Range

internal object PickSuitableFpsRangeFilter : (Range<Int>) -> Boolean {

    override fun invoke(range: Range<Int>): Boolean =
        range.upper == 30
}
