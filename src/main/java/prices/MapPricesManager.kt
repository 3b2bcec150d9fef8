/*
 * Keeps the map's price switch and chosen fuel in SharedPreferences and the loaded prices in
 * memory, and answers each pin's price from them. selectFuel stores the fuel, then turns the
 * switch on for a fuel and off for null; both setters signal fuelUpdates so the pins can redraw.
 */
package prices

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.models.data.Fuel

/**
 * The map's prices: the switch and the chosen fuel (kept in preferences, set from the price filter
 * sheet), the prices loaded for each fuel, and the price a station's pin shows.
 */
class MapPricesManager(private val preferences: SharedPreferences) : IMapPricesManager, MapPricesProvider {

    override val pricesByFilter: MutableMap<String, Map<String, IMapPricesManager.PriceEntry>> = mutableMapOf()

    /**
     * priceUpdates maps each event to Unit, so its collectors learn only that prices changed, not
     * which.
     */
    override val priceEvents = MutableSharedFlow<MapPricesEvent>(extraBufferCapacity = 16)

    /**
     * A stored fuel that fails to parse is read as none, so a bad saved value does not stop the
     * manager from being built.
     */
    private var fuel: Fuel? =
        preferences.getString(KEY_FUEL, null)?.let { runCatching { JsonConverter.GSON.fromJson(it, Fuel::class.java) }.getOrNull() }

    /**
     * The one buffered slot lets tryEmit succeed without suspending; with no collector the signal
     * is dropped.
     */
    private val fuelChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    var isMapPricesEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)
        set(value) {
            preferences.edit().putBoolean(KEY_ENABLED, value).apply()
            fuelChanges.tryEmit(Unit)
        }

    @get:JvmName("selectedFuelValue")
    @set:JvmName("selectedFuelValue")
    var selectedFuel: Fuel?
        get() = fuel
        set(value) {
            // A null fuel is put as null, which SharedPreferences treats as removing the key.
            preferences.edit().putString(KEY_FUEL, value?.let { JsonConverter.GSON.toJson(it) }).apply()
            fuel = value
            fuelChanges.tryEmit(Unit)
        }

    override fun isEnabled(): Boolean = isMapPricesEnabled

    override fun getSelectedFuel(): Fuel? = selectedFuel

    override fun selectFuel(fuel: Fuel?) {
        selectedFuel = fuel
        isMapPricesEnabled = fuel != null
    }

    override fun priceUpdates(): Flow<Unit> = priceEvents.map { }

    override fun fuelUpdates(): Flow<Unit> = fuelChanges

    override fun price(stationId: String): String? {
        // For example, with fuel id "92" chosen but the switch off this gives null; with it on, it
        // reads pricesByFilter["92"][stationId].
        val fuelId = selectedFuel?.id?.takeIf { isMapPricesEnabled } ?: return null
        return pricesByFilter[fuelId]?.get(stationId)?.price
    }

    private companion object {
        const val KEY_ENABLED = "map_prices_enabled"
        const val KEY_FUEL = "map_prices_fuel"
    }
}
