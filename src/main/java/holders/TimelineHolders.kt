package holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import items.TimelineItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** A timeline cell: keeps its time for the label drawn above it, and shows whether the shift covers it. */
abstract class TimelineItemViewHolder(view: View) : BaseViewHolder<ListItem>(view) {
    var time: Long? = null

    override fun bind(model: ListItem) {
        time = (model as TimelineItem).millis
    }

    fun position(): Int = bindingAdapterPosition

    fun setPassed(passed: Boolean) {
        itemView.isActivated = passed
    }
}

/** The cell of a full hour. */
class HourLabelViewHolder(view: View) : TimelineItemViewHolder(view) {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            HourLabelViewHolder(layoutInflater.inflate(R.layout.tanker_item_shift_timeline, parent, false))
    }
}

/** The cell of a half hour: a shorter mark. */
class HalfHourLabelViewHolder(view: View) : TimelineItemViewHolder(view) {
    init {
        view.scaleY = 0.5f
    }

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            HalfHourLabelViewHolder(layoutInflater.inflate(R.layout.tanker_item_shift_timeline, parent, false))
    }
}
