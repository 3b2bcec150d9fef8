package addresslist

import recycler.ListItem
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.AddressInfo
import ru.yandex.mobile.gasstations.services.map.MapSearch

/** A suggested address of the address search (view type 7). */
data class AddressSuggestionItem(val suggestion: MapSearch.AddressSuggestion) : ListItem {
    override val type: Int get() = 7
}

/** A saved (favourite) address of the user (view type 8). */
data class AddressInfoItem(val info: AddressInfo) : ListItem {
    override val type: Int get() = 8
}
