package prices

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.ConnectorInfo

/** A fuel's (or a connector's, or a wash programme's) price on the station card; type is a connector's status. */
class PriceItem(
    val name: String,
    val price: Double?,
    val currency: String?,
    val capacity: String? = null,
    val imageUrl: String? = null,
    type: ConnectorInfo.Status? = null,
    val columns: List<String>? = null,
) : ListItem {
    val status: ConnectorInfo.Status? = type

    override val type: Int get() = 26

    override fun areItemsTheSame(otherViewHolderModel: ListItem) =
        otherViewHolderModel is PriceItem && otherViewHolderModel.name == name

    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is PriceItem &&
        otherViewHolderModel.name == name && otherViewHolderModel.price == price && otherViewHolderModel.status == status
}
