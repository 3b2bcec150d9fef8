package com.yandex.bank.core.design.design.utils

import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import shimmer.ShimmerStyle

/** Gives the container the shimmer [style]. */
fun ShimmerFrameLayout.applyShimmer(style: ShimmerStyle) {
    this.style = style
}
