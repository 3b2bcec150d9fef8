package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Fuel

/** A fuel of the filter list; selected marks the filter in use. */
data class FilterItem(val fuel: Fuel, val selected: Boolean, override val type: Int = 37) : ListItem
