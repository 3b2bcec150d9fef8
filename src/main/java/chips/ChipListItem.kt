package chips

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.chip.ChipListView

/** A row of a chip strip. */
sealed interface ChipListItem {
    /** A chip: its [id] among its strip's, its [text], and whether it is chosen (null: not chosen). */
    interface Chip : ChipListItem {
        val id: Int
        val text: Text
        val selected: Boolean?
    }
}

/** The chips a screen offers, told apart by [ChipItem.id]. */
sealed interface ChipModel {
    data class ChipItem(override val id: Int, val isSelected: Boolean, val title: Text) : ChipModel, ChipListItem.Chip {
        override val text get() = title
        override val selected get() = isSelected
    }
}

/** Compares chips by value. */
class ChipsStore : DiffUtil.ItemCallback<ChipListItem.Chip>() {
    override fun areItemsTheSame(oldItem: ChipListItem.Chip, newItem: ChipListItem.Chip) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ChipListItem.Chip, newItem: ChipListItem.Chip) = oldItem == newItem
}

/** Tells [view]'s listener that [chip] was pressed. */
class ChipClickListener(private val view: ChipListView, private val chip: () -> ChipListItem.Chip) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.buttonClickListener?.invoke(chip())
    }
}
