/*
 * Opens ValueInputDialogScreen inside a DialogHostActivity through the host's router, with a range
 * of 10 to 500 ₽ and a result key. A listener on that key records what the dialog sends back, and
 * two confirms check the rejected and the accepted sum.
 */
package ru.elranor.android.sdk.navigator

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.view.navigation.ValueInputDialogScreen
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.yandex.mobile.gasstations.R

/** The sum input dialog screen: a sum within the range is handed back under the caller's key, one outside it is not. */
@RunWith(RobolectricTestRunner::class)
class ValueInputDialogTest {

    @Test
    fun aSumInTheRangeIsSentBackAndOneOutsideItIsNot() {
        val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
        var result: Any? = null
        // Registered before the dialog opens, so a value sent on confirm lands in result.
        TankerSdk.paymentSessionFactory.setResultListener("KEY_TIPS_SUM") { result = it }

        host.router.navigateTo(ValueInputDialogScreen(ValueInputArguments(10.0, 500.0, "₽"), "KEY_TIPS_SUM"))
        ShadowLooper.idleMainLooper()
        val dialog = host.supportFragmentManager.fragments.single()
        val view = dialog.requireView()
        // The hint is built from the range bounds and the currency; 10.0 and 500.0 print without
        // decimals.
        assertEquals("From 10 ₽ to 500 ₽", view.findViewById<TextView>(R.id.tankerHintTv).text.toString())

        view.findViewById<EditText>(R.id.sumEt).setText("600")
        view.findViewById<Button>(R.id.tankerConfirmBtn).performClick()
        ShadowLooper.idleMainLooper()
        // 600 is above 500, so the dialog stays added and nothing is sent.
        assertTrue(dialog.isAdded)
        assertNull(result)

        view.findViewById<EditText>(R.id.sumEt).setText("120")
        view.findViewById<Button>(R.id.tankerConfirmBtn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(host.supportFragmentManager.fragments.isEmpty())
        // 120 lies within 10..500, so the dialog is removed and 120.0 comes back as a Double.
        assertEquals(120.0, result)
    }
}
