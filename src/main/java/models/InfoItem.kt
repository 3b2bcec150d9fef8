package models

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation

/** A row of the info list: one profile item (InfoItemViewHolder, view type 9). */
data class InfoItem(val item: UserProfileInformation.Item, override val type: Int = 9) : ListItem
