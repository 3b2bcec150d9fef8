package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Tile

/**
 * The rows of the map's pull-up menu (MenuBottomView). Each row's type picks the factory that
 * draws it there: 20 loading text, 35 divider, 65 a group of tiles, and inside a group 30 tile,
 * 31 group title, 53 refueller banner.
 */
class LoadingState : ListItem {
    override val type: Int get() = 20
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is LoadingState
    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is LoadingState
}

class DividerItem : ListItem {
    override val type: Int get() = 35
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is DividerItem
    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is DividerItem
}

data class GroupItem(val items: List<ListItem>) : ListItem {
    override val type: Int get() = 65
}

data class TileItem(val tile: Tile) : ListItem {
    override val type: Int get() = 30
    override fun areItemsTheSame(otherViewHolderModel: ListItem) =
        otherViewHolderModel is TileItem && otherViewHolderModel.tile.id == tile.id
}

data class TitleItem(val title: String) : ListItem {
    override val type: Int get() = 31
}

class RefuellerBanner : ListItem {
    override val type: Int get() = 53
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is RefuellerBanner
    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is RefuellerBanner
}
