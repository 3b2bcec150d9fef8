// The views of layout tanker_item_selected_refueller_view as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_item_selected_refueller_view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import recycler.BaseViewHolder
import ru.yandex.mobile.gasstations.R

/**
 * These are extensions on any BaseViewHolder, and each one searches its itemView on every read
 * without keeping a reference. Being internal, they are visible only in this module.
 */
internal val BaseViewHolder<*>.titleTv: TextView get() = itemView.findViewById(R.id.titleTv)

internal val BaseViewHolder<*>.subtitleTv: TextView get() = itemView.findViewById(R.id.subtitleTv)

internal val BaseViewHolder<*>.avatarIv: ImageView get() = itemView.findViewById(R.id.avatarIv)

/**
 * tankerRemoveIv is typed View rather than ImageView, so image calls on it need a cast by the
 * caller.
 */
internal val BaseViewHolder<*>.tankerRemoveIv: View get() = itemView.findViewById(R.id.tankerRemoveIv)
