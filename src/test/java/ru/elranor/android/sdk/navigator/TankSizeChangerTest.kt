package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.OrderRangeItem
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.view.navigation.TankSizeChangerScreen
import ru.yandex.mobile.gasstations.R

/** The tank size dialog: steps stay within the range, done keeps the size and hands it back. */
@RunWith(RobolectricTestRunner::class)
class TankSizeChangerTest {

    @Test
    fun stepsStayInTheRangeAndDoneKeepsAndReturnsTheSize() {
        val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
        var returned: Any? = null
        host.router.setResultListener("RESULT_TANK_VOLUME_CHANGED") { returned = it }

        host.router.navigateTo(
            TankSizeChangerScreen(
                Constants.FullTankSource.Menu, 50.0, OrderRangeItem(min = 10.0, max = 65.0, step = 5.0),
                UserOrder(fullTank = 60.0), true, "₽",
            )
        )
        ShadowLooper.idleMainLooper()
        val view = host.supportFragmentManager.fragments.single().requireView()
        val litres = view.findViewById<View>(R.id.litreEditNormalView).findViewById<TextView>(R.id.valueTv)
        assertEquals("60 l", litres.text.toString())
        assertEquals("A full tank costs about 3 000 ₽", view.findViewById<TextView>(R.id.subtitleTv).text.toString())

        view.findViewById<View>(R.id.plusControlNormalView).performClick()
        view.findViewById<View>(R.id.plusControlNormalView).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("65 l", litres.text.toString())

        view.findViewById<View>(R.id.doneBtn).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(65.0, returned)
        assertEquals(65.0, SettingsPreferenceStorage(host).getFullTankSize(0.0), 0.0)
        assertTrue(host.supportFragmentManager.fragments.isEmpty())
    }
}
