package pricing

import android.content.Context
import pinstyle.StationInfo
import prices.MapPricesProvider
import ru.elranor.android.sdk.navigator.models.data.StationPoint

object PriceMapper {
    /** The price label of the station's pin, or null when the station has no price. */
    fun resolve(context: Context, station: StationPoint, prices: MapPricesProvider): StationInfo? {
        val id = station.id ?: return null
        return prices.price(id)?.let { StationInfo("$id:$it", it) }
    }
}
