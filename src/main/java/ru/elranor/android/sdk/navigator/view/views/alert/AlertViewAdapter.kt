/*
 * Shows alert entries in a RecyclerView with a thin divider row between each pair of neighbouring
 * entries, so adapter positions interleave data rows and separators. Even positions are alerts and
 * odd positions are dividers. getItemViewType, onBindViewHolder and getItemCount all rely on this
 * parity. The alert at position p is items[p / 2].
 */
package ru.elranor.android.sdk.navigator.view.views.alert

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

internal class AlertViewAdapter : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Entries are keyed by a string. Assigning a new list makes no notify call here, so the view
     * refreshes only when the adapter is notified separately.
     */
    var items: List<MutableMap.MutableEntry<String, AlertItem>> = emptyList()

    /**
     * Callback that receives a chosen entry. It defaults to a no-op.
     */
    var onSelect: ((MutableMap.MutableEntry<String, AlertItem>) -> Unit) = {}

    override fun getItemViewType(position: Int): Int {
        // The lowest bit of the position picks the row type. Positions 0, 2 and 4 are alerts, and
        // positions 1 and 3 are separators.
        return when ((position and 1) == 0) {
            true -> RECYCLER_ALERT_ITEM
            else -> RECYCLER_SEPARATOR
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == RECYCLER_ALERT_ITEM) {
            LayoutInflater.from(parent.context).inflate(R.layout.tanker_view_alert_item, parent, false)
        } else {
            // thin divider shown between two alert items
            val context = parent.context
            // Separators are built in code rather than inflated. They fill the full width, and
            // their height comes from a dimension resource.
            View(context).apply {
                setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.tanker_divider, null))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context.resources.getDimensionPixelSize(R.dimen.tanker_separator_height)
                )
            }
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Separator rows carry no data, so binding stops here for odd positions.
        if ((position and 1) != 0) {
            return
        }
        // Halving maps the interleaved position back to the data index. For example, position 4
        // gives items[2].
        val item = items[position / 2]

        val nameTv = holder.itemView.findViewById<AppCompatTextView>(R.id.name).apply {
            text = item.value.name
        }
        val description = holder.itemView.findViewById<AppCompatTextView>(R.id.description).apply {
            text = item.value.description
        }
        // Both branches set a colour because holders are recycled. A row previously shown in the
        // error colour must be reset when it is reused for a normal alert.
        when (item.value.result) {
            AlertResult.GPS_DISABLED,
            AlertResult.NO_PERMISSIONS -> {
                nameTv.setTextColor(Constants.COMMON_ERROR_COLOR)
                description.setTextColor(Constants.COMMON_ERROR_COLOR)
            }

            else -> {
                nameTv.setTextColor(Constants.COMMON_BASE_COLOR)
                description.setTextColor(Constants.COMMON_BASE_COLOR)
            }
        }
    }

    override fun getItemCount(): Int {
        // n alerts need n - 1 separators, so 3 items give 3 + 2 = 5 rows. The clamp keeps an empty
        // list at 0 rows instead of -1.
        return items.size + items.size.minus(1).coerceAtLeast(0)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val RECYCLER_ALERT_ITEM = 100
        private const val RECYCLER_SEPARATOR = 101
    }

}
