package shimmer

import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

object ShimmerUtils {
    /** A reused row starts without its previous shimmer. */
    fun reset(root: ShimmerFrameLayout) = root.stop()
}
