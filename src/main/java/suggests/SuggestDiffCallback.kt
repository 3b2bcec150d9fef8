package suggests

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/** The suggested amounts' rows are the same when equal. */
object SuggestDiffCallback : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}
