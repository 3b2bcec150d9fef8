/*
 * Checks the about screen opened by its link under Robolectric. One test reads the menu rows'
 * titles and checks that tapping the second row starts an activity for the documents link. The
 * other taps the coin image, expecting an empty clipboard after four taps and the AppMetrica
 * device id after the fifth. Each test builds its own host and closes it afterwards.
 */
package com.yandex.bank.feature.about

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.sdk.BankSdkTestHost
import io.appmetrica.analytics.AppMetrica
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * The shown screen's root view; the !! fails the test when no screen is shown.
     */
    private fun view(): View = host.screen()!!.requireView()

    @Test
    fun aboutListsTheMenuAndOpensTheDocuments() {
        host.open("bank://screen.open/about")
        assertTrue(host.screen() is AboutFragment)
        val rows = view().findViewById<RecyclerView>(R.id.menuRecycler)
        // RecyclerView creates its row views only during layout, so the list is measured and laid
        // out by hand within 1000 by 2000 before childCount and getChildAt are read.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
        assertEquals(listOf("О банке", "Документы"), titles)

        // Row 1 is "Документы", by the order asserted just above.
        rows.getChildAt(1).performClick()
        host.idle()

        // nextStartedActivity takes the intent the tap started, and only its data Uri is compared
        // with the documents link.
        assertEquals(
            Uri.parse("https://acmefin.example/documents/account"),
            shadowOf(host.activity).nextStartedActivity.data
        )
    }

    @Test
    fun fifthCoinTapCopiesTheAnalyticsId() {
        host.open("bank://screen.open/about")
        val coin = view().findViewById<View>(R.id.coinImage)
        val clipboard = host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Four taps leave the clipboard empty, so the copy needs exactly the fifth tap.
        repeat(4) { coin.performClick() }
        host.idle()
        assertNull(clipboard.primaryClip)

        coin.performClick()
        host.idle()
        assertEquals(AppMetrica.getUuid(host.activity), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
