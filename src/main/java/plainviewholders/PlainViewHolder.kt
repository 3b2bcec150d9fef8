/*
 * Shows a DateHeader's title as a plain TextView row. Its factory inflates that row for the list.
 */
package plainviewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import listitems.DateHeader
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** A group's title row (DateHeader) of a list. */
class PlainViewHolder(private val view: TextView) : BaseViewHolder<DateHeader>(view) {

    override fun bind(model: DateHeader) {
        view.text = model.title
    }

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        /**
         * The layout's root must be a TextView, or the cast throws. Passing false leaves adding
         * the row to parent to the list.
         */
        override fun createViewHolder(parent: ViewGroup) =
            PlainViewHolder(layoutInflater.inflate(R.layout.tanker_item_history_date, parent, false) as TextView)
    }
}
