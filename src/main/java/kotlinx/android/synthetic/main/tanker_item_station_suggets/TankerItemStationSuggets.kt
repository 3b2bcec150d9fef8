// The views of layout tanker_item_station_suggets as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_item_station_suggets

import android.widget.ImageView
import android.widget.TextView
import recycler.BaseViewHolder
import ru.yandex.mobile.gasstations.R

val BaseViewHolder<*>.tankerTitleTv: TextView get() = itemView.findViewById(R.id.tankerTitleTv)

val BaseViewHolder<*>.tankerSubtitleTv: TextView get() = itemView.findViewById(R.id.tankerSubtitleTv)

val BaseViewHolder<*>.tankerStationIv: ImageView get() = itemView.findViewById(R.id.tankerStationIv)
