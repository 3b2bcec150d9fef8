package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.CarWash
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem

/** A fuel of the chosen column with its price (view type 17), priced in [showCurrency]. */
data class FuelOfferItem(
    val priceItem: FuelPriceItem,
    val showCurrency: String?,
    override val type: Int = 17,
) : ListItem

/** A car wash programme with its price (view type 55), priced in [showCurrency]. */
data class CarWashItem(
    val price: CarWash.Price?,
    val showCurrency: String?,
    override val type: Int = 55,
) : ListItem
