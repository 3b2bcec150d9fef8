/*
 * Shows a list of log strings in a RecyclerView. Each call to submit replaces the whole list and
 * redraws every row, and each row's text is the string at its position.
 */
package logs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yandex.plus.home.webview.serviceinfo.adapter.LogPageViewHolder
import ru.yandex.mobile.gasstations.R

/** The rows of the service info's log page: one stored log line a row, oldest first. */
internal class LogPagerAdapter : RecyclerView.Adapter<LogPageViewHolder>() {

    private var events: List<String> = emptyList()

    fun submit(events: List<String>) {
        this.events = events
        // The list is swapped whole with no diff, so a full data-set refresh is what keeps the
        // rows in step with it.
        notifyDataSetChanged()
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LogPageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.plus_sdk_service_info_log_item, parent, false))

    override fun onBindViewHolder(holder: LogPageViewHolder, position: Int) {
        holder.message.descriptionText = events[position]
    }
}
