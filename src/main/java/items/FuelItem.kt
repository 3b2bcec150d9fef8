package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Fuel

/** A fuel of the map's price filter (view type 44): the fuel, and whether the map shows its prices. */
data class FuelItem(val fuel: Fuel, val selected: Boolean, override val type: Int = 44) : ListItem
