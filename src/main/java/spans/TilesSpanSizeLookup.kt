package spans

import androidx.recyclerview.widget.GridLayoutManager
import items.TileItem
import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.view.views.tiles.RecyclerTilesView

/** A tile takes the spans of its width; every other row takes the whole row. */
internal class TilesSpanSizeLookup(private val view: RecyclerTilesView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val item = (view.adapter as? AddressListAdapter)?.items?.getOrNull(position)
        return (item as? TileItem)?.tile?.size?.width?.spanCount ?: view.rowSpanCount
    }
}
