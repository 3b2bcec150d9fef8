package itembinding

import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** A list row that shimmers while its content loads. */
class LoadingViewHolder(val root: ShimmerFrameLayout) : RecyclerView.ViewHolder(root) {
    init {
        root.start()
    }
}
