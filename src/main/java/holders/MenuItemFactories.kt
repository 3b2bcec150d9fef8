package holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import items.GroupItem
import items.TitleItem
import metrics.Dimens
import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.view.views.tiles.RecyclerTilesView
import ru.yandex.mobile.gasstations.R

/** The pull-up menu's rows (see items.MenuListItems for which row each draws). */

/** The menu's loading row: a line of text until the first menu arrives. */
class TextItemFactory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
        object : BaseViewHolder<ListItem>(menuText(parent, R.style.TextAppearance_AppCompat_Body1)) {
            override fun bind(model: ListItem) {
                (itemView as TextView).setText(R.string.tanker_menu_loading)
            }
        }
}

/** A thin line between the menu's groups and under a group's title. */
class HeaderItemFactory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
        object : BaseViewHolder<ListItem>(android.view.View(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dp(1))
            setBackgroundResource(R.color.tanker_divider)
        }) {
            override fun bind(model: ListItem) = Unit
        }
}

/** A group's title. */
class ButtonItemFactory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
        object : BaseViewHolder<ListItem>(menuText(parent, R.style.TextAppearance_AppCompat_Title)) {
            override fun bind(model: ListItem) {
                (itemView as TextView).text = (model as TitleItem).title
            }
        }
}

/**
 * A group of tiles, laid out in rows of six spans; its rows come from [adapterFactory] and share
 * [pool] with the other groups.
 */
class SectionItemFactory(
    layoutInflater: LayoutInflater,
    private val pool: RecyclerView.RecycledViewPool,
    private val adapterFactory: () -> AddressListAdapter,
) : ViewHolderFactory(layoutInflater) {
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
        val list = RecyclerTilesView(parent.context, null).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setRecycledViewPool(pool)
            adapter = adapterFactory()
        }
        return object : BaseViewHolder<ListItem>(list) {
            override fun bind(model: ListItem) {
                (list.adapter as AddressListAdapter).setItems((model as GroupItem).items)
            }
        }
    }
}

private fun menuText(parent: ViewGroup, appearance: Int) = TextView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setTextAppearance(appearance)
    val padding = Dimens.dp(16)
    setPadding(padding, padding / 2, padding, padding / 2)
}
