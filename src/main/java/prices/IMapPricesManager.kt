package prices

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import ru.elranor.android.sdk.navigator.models.data.Fuel

/** The map's fuel prices as the main screen's view model loads them: a cache per fuel, with expiry. */
interface IMapPricesManager {
    /** Cached prices per fuel id, then per station id. */
    val pricesByFilter: MutableMap<String, Map<String, PriceEntry>>

    /** Emits each batch of prices as it arrives. */
    val priceEvents: MutableSharedFlow<MapPricesEvent>

    /** Whether the map shows prices at all. */
    fun isEnabled(): Boolean

    /** The fuel whose prices the map shows, or null. */
    fun getSelectedFuel(): Fuel?

    /** Chooses the fuel whose prices the map shows and turns the prices on, or off with none. */
    fun selectFuel(fuel: Fuel?)

    /** Emits when the chosen fuel changes. */
    fun fuelUpdates(): Flow<Unit>

    /** A station's price and the epoch second at which it is requested again. */
    data class PriceEntry(val price: String, val expiresAt: Long)

    companion object {
        /** The server's prices, each valid for ttlInSeconds from now. */
        fun toEntries(prices: Map<String, String>, ttlInSeconds: Int): LinkedHashMap<String, PriceEntry> {
            val expiresAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + ttlInSeconds
            return prices.entries.associateTo(LinkedHashMap()) { (stationId, price) -> stationId to PriceEntry(price, expiresAt) }
        }
    }
}

/** What changed in the map's prices. */
sealed class MapPricesEvent {
    /** New prices of one fuel arrived (station id to price). */
    data class Updated(val filterId: String, val prices: Map<String, String>) : MapPricesEvent()
}
