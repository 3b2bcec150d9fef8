package prices

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.models.data.Fuel

@RunWith(RobolectricTestRunner::class)
class MapPricesManagerTest {

    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("map_prices", Context.MODE_PRIVATE)

    @Test
    fun pinsShowTheChosenFuelsPriceOnlyWhilePricesAreOnAndTheChoiceIsKept() {
        val manager = MapPricesManager(preferences)
        manager.pricesByFilter["a95"] = IMapPricesManager.toEntries(mapOf("st1" to "55.10"), ttlInSeconds = 600)
        manager.pricesByFilter["dt"] = IMapPricesManager.toEntries(mapOf("st1" to "61.00"), ttlInSeconds = 600)

        manager.selectedFuel = Fuel(id = "a95", marka = "95")
        assertNull(manager.price("st1"))

        manager.isMapPricesEnabled = true
        assertEquals("55.10", manager.price("st1"))
        assertNull(manager.price("st2"))

        val reopened = MapPricesManager(preferences)
        assertEquals("a95", reopened.getSelectedFuel()?.id)
        assertEquals(true, reopened.isEnabled())
    }

    @Test
    fun loadedPricesExpireAfterTheirLifetime() {
        val now = System.currentTimeMillis() / 1000
        val entry = IMapPricesManager.toEntries(mapOf("st1" to "55.10"), ttlInSeconds = 300).getValue("st1")
        assertEquals("55.10", entry.price)
        assertEquals(true, entry.expiresAt in now + 300..now + 301)
    }
}
