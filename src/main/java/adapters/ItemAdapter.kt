/*
 * Each item in pendingJobs becomes one page. Event items get a log page, and every other item gets
 * a common page with identifier rows. The view type from getItemViewType picks the layout in
 * onCreateViewHolder and the page title in getPageTitle. onBindViewHolder casts the holder to the
 * class that matches that type.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yandex.plus.home.webview.serviceinfo.adapter.CommonItemViewHolder
import com.yandex.plus.home.webview.serviceinfo.adapter.LogItemViewHolder
import ru.yandex.mobile.gasstations.R
import serviceinfo.PlusServiceInfoItemModel

/** The service info screen's pages: the identifiers, then the SDK's log lines; one page per item. */
internal class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is public and mutable, and nothing here notifies the adapter when it changes.
     */
    val pendingJobs = mutableListOf<PlusServiceInfoItemModel>()

    override fun getItemCount() = pendingJobs.size

    /**
     * Returns 1 for event items and 0 for anything else. For example, [SimpleValues, PlusEvents]
     * gives types 0 and 1, with titles Common and Logs.
     */
    override fun getItemViewType(position: Int) = if (pendingJobs[position] is PlusServiceInfoItemModel.PlusEvents) 1 else 0

    fun getPageTitle(position: Int): CharSequence = if (getItemViewType(position) == 1) "Logs" else "Common"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            LogItemViewHolder(inflater.inflate(R.layout.plus_sdk_service_info_log_page, parent, false))
        } else {
            CommonItemViewHolder(inflater.inflate(R.layout.plus_sdk_service_info_common_page, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An item that is neither kind gets a common page but binds nothing. The casts match
        // because both branches follow the type chosen in getItemViewType.
        when (val item = pendingJobs[position]) {
            is PlusServiceInfoItemModel.SimpleValues -> with(holder as CommonItemViewHolder) {
                puidItem.descriptionText = item.uuid
                deviceIdItem.descriptionText = item.deviceId
                deviceModelItem.descriptionText = item.deviceName
                metricaUuidItem.descriptionText = item.installationUuid
            }
            is PlusServiceInfoItemModel.PlusEvents -> (holder as LogItemViewHolder).logPagerAdapter.submit(item.events)
        }
    }
}
