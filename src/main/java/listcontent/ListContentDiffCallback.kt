package listcontent

import androidx.recyclerview.widget.DiffUtil
import banklist.BankItem

/** Rows of the transfer's phone list: a bank or contact row is the same row while it shows the same bank or phone. */
object ListContentDiffCallback : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) =
        if (oldItem is BankItem && newItem is BankItem) oldItem.key == newItem.key else oldItem == newItem

    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}
