package bills

import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.BillItemType
import ru.yandex.mobile.gasstations.R

/**
 * The rows of a bill (BillItem): title on the left, description on the right, and the subtitle
 * under the title; a Center row is centred, a Total row bold, a Separator row a divider line.
 */
open class BillItemsAdapter(items: List<*>, private val padding: Int = 0) : RecyclerView.Adapter<BillItemsAdapter.Holder>() {

    var rows: List<BillItem> = items.filterIsInstance<BillItem>()

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].type.rawValue

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == BillItemType.Separator.rawValue) R.layout.tanker_item_bill_separator else R.layout.tanker_item_bill
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false).apply {
            setPadding(padding, paddingTop, padding, paddingBottom)
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(rows[position])

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: BillItem) {
            if (item.type == BillItemType.Separator) return
            val title = itemView.findViewById<TextView>(R.id.billTitleTv)
            title.text = item.title
            title.gravity = if (item.type == BillItemType.Center) Gravity.CENTER_HORIZONTAL else Gravity.START
            title.setTypeface(null, if (item.type == BillItemType.Total) Typeface.BOLD else Typeface.NORMAL)
            itemView.findViewById<TextView>(R.id.billSubtitleTv).apply {
                text = item.subtitle
                visibility = if (item.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.billDescriptionTv).text = item.description
        }
    }
}

/** The head rows of an order's bill, set once the order loads. */
class BillAdapter : BillItemsAdapter(emptyList<BillItem>()) {

    var headers: List<BillItem>
        get() = rows
        set(value) {
            rows = value
        }
}
