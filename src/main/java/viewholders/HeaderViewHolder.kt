package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import listitems.DateHeader
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** A heading row of a list (DateHeader); one without a title is an empty gap. */
class HeaderViewHolder(view: View) : BaseViewHolder<DateHeader>(view) {

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            HeaderViewHolder(layoutInflater.inflate(R.layout.tanker_item_header, parent, false))
    }

    override fun bind(model: DateHeader) {
        (itemView as TextView).text = model.title
    }
}
