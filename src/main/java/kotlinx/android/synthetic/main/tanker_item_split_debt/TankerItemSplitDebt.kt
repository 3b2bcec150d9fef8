// The views of layout tanker_item_split_debt as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_item_split_debt

import android.widget.ImageView
import android.widget.TextView
import recycler.BaseViewHolder
import ru.elranor.android.sdk.navigator.view.widgets.SplitPaymentsListView
import ru.elranor.ui.TankerSpinnerButton
import ru.yandex.mobile.gasstations.R

/**
 * Each getter searches the holder's itemView anew. Use them on a holder whose itemView comes from
 * this layout.
 */
internal val BaseViewHolder<*>.totalSumTv: TextView get() = itemView.findViewById(R.id.totalSumTv)

internal val BaseViewHolder<*>.remainsTv: TextView get() = itemView.findViewById(R.id.remainsTv)

/**
 * The view subpackage declares payOffBtn on View for the same id. This one works from a holder
 * instead.
 */
internal val BaseViewHolder<*>.payOffBtn: TankerSpinnerButton get() = itemView.findViewById(R.id.payOffBtn)

internal val BaseViewHolder<*>.splitClosedIv: ImageView get() = itemView.findViewById(R.id.splitClosedIv)

internal val BaseViewHolder<*>.logoIv: ImageView get() = itemView.findViewById(R.id.logoIv)

/**
 * This gives SplitPaymentsListView members to the caller without a cast.
 */
internal val BaseViewHolder<*>.paymentsListView: SplitPaymentsListView get() = itemView.findViewById(R.id.paymentsListView)
