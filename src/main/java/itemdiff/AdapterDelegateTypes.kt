package itemdiff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity

/** Subscription rows are the same row when they show the same subscription; any other row when equal. */
object AdapterDelegateTypes : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) =
        if (oldItem is SubscriptionEntity && newItem is SubscriptionEntity) oldItem.id == newItem.id else oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}
