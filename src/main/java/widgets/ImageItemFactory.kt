/*
 * Builds its banner view in code instead of inflating a layout: a full-width, centered TextView
 * with height Dimens.dp(64), the banner color, a title text style and fixed text.
 */
package widgets

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import metrics.Dimens
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The pull-up menu's refueller banner, shown to users for whom the refueller cabinet is on. */
class ImageItemFactory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
        object : BaseViewHolder<ListItem>(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dp(64))
            setBackgroundResource(R.color.tanker_refueller_banner)
            setTextAppearance(R.style.TextAppearance_AppCompat_Title)
            setText(R.string.tanker_refueller_banner)
            gravity = android.view.Gravity.CENTER
        }) {
            // The text is set once at creation, so binding does nothing and every item shows the
            // same banner.
            override fun bind(model: ListItem) = Unit
        }
}
