package prices

import kotlinx.coroutines.flow.Flow

/** The fuel prices that the map shows on station pins. */
interface MapPricesProvider {
    /** Emits when prices change. */
    fun priceUpdates(): Flow<Unit>

    /** Emits when the chosen fuel changes. */
    fun fuelUpdates(): Flow<Unit>

    /** The shown price of the chosen fuel at the station, or null. */
    fun price(stationId: String): String?
}
