package ru.yandex.mobile.gasstations.view.flutter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterRoutesTest {
    @Test
    fun routesCarryTheirParametersEncodedAndLeaveOutMissingOnes() {
        assertEquals("yandexgasstations://main", FlutterRoutes.HomeScreen.route)
        assertEquals("yandexgasstations://soputka?storeId=a%20b%26c", FlutterRoutes.SoputkaScreen("a b&c").route)
        assertEquals("yandexgasstations://evacuator?needRestore=true", FlutterRoutes.EvacuatorScreen(null, true).route)
        assertEquals("yandexgasstations://evacuator?needRestore=false&orderId=o1", FlutterRoutes.EvacuatorScreen("o1", false).route)
    }
}
