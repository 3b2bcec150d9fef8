/*
 * Stores a kept sum of 70 with TipsStorage, then opens TipsSumChooserDialogScreen through the
 * wallet's router and listens for RESULT_SUM_SELECTED on the same router. The dialog's chips are
 * read from its RecyclerView after a forced layout. One chip is then tapped to check the value
 * returned, the sum stored and that the dialog is gone.
 */
package ru.elranor.android.sdk.navigator.view.views.wallet

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.elranor.android.sdk.navigator.view.navigation.TipsSumChooserDialogScreen
import ru.yandex.mobile.gasstations.R
import tips.TipsStorage

/** The wallet's tips sum chooser: sums in order with the kept one checked; a choice is kept and handed back. */
@RunWith(RobolectricTestRunner::class)
class TipsSumChooserTest {

    @Test
    fun keptSumIsListedCheckedAndAChoiceIsKeptAndReturned() {
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        // Stored before the dialog opens, so the dialog finds 70 as the kept sum.
        TipsStorage(wallet).saveSum(70.0)
        var returned: Any? = null
        wallet.router.setResultListener("RESULT_SUM_SELECTED") { returned = it }

        // The sums are given as 100 then 50; the dialog is expected to list them ascending with
        // the kept 70 between them, framed by "No tips" and "Other".
        val settings = PaymentCheckout.TipsSettings(listOf(Tips("100 ₽", 100.0), Tips("50 ₽", 50.0)), true, 10.0, 500.0)
        wallet.router.navigateTo(TipsSumChooserDialogScreen(settings))
        ShadowLooper.idleMainLooper()
        val list = wallet.supportFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 2000, 200)
        val chips = (0 until list.childCount).map { list.getChildAt(it) as Button }
        assertEquals(listOf("No tips", "50 ₽", "70 ₽", "100 ₽", "Other"), chips.map { it.text.toString() })
        // Only the kept sum's chip, at index 2, is activated.
        assertEquals(listOf(false, false, true, false, false), chips.map { it.isActivated })

        // Index 3 is the 100 ₽ chip: it is returned as 100.0, stored in place of 70, and the
        // dialog closes.
        chips[3].performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(100.0, returned)
        assertEquals(100.0, TipsStorage(wallet).readSum(), 0.0)
        assertTrue(wallet.supportFragmentManager.fragments.isEmpty())
    }
}
