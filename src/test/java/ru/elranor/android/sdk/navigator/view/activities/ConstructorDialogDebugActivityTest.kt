package ru.elranor.android.sdk.navigator.view.activities

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.android.sdk.navigator.waitFor
import tankerserver.TankerServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConstructorDialogDebugActivityTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = startSdkOnTwoFuelStation(1L)
    }

    @After
    fun tearDown() = server.close()

    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun showsTheServersDialogAndClosesWithItsBackButton() {
        server.putConstructorDialog(JsonParser.parseString(
            """{"groups":[{"items":[{"type":"Text","title":"Prices include VAT"},{"type":"Button","title":"Done","action":"Back"},
               {"type":"Button","title":"Hidden","action":"Unknown"}]}]}"""
        ).asJsonObject)
        val activity = Robolectric.buildActivity(ConstructorDialogDebugActivity::class.java).setup().get()
        fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
        waitFor { dialog()?.view?.all()?.any { it is Button } == true }

        val views = dialog()!!.requireView().all()
        assertTrue(views.any { it is TextView && it.text.toString() == "Prices include VAT" })
        // A button whose action the app does not know is not shown.
        val buttons = views.filterIsInstance<Button>()
        assertEquals(listOf("Done"), buttons.map { it.text.toString() })

        buttons.single().performClick()
        waitFor { activity.isFinishing }
        assertEquals(null, dialog())
    }
}
