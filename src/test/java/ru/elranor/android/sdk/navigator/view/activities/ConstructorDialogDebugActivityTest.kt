/*
 * Walks from the side menu to the constructor dialog debug screen. The fields mark the signed-in
 * token as a developer on the server and wait until the refreshed settings reach the SDK. The test
 * then puts a dialog on the server, opens DevActivity from the menu, clicks the constructor dialog
 * preference and builds the started ConstructorDialogDebugActivity. It searches the dialog's whole
 * view tree for the text and buttons, and checks that the Back action closes the screen.
 */
package ru.elranor.android.sdk.navigator.view.activities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.openFromTheMenu
import ru.yandex.mobile.gasstations.view.developer.DevActivity

/** The developer settings' constructor dialog row (the menu offers them to a user whom the server names a developer) shows the server's dialog. */
@RunWith(RobolectricTestRunner::class)
class ConstructorDialogDebugActivityTest {

    /**
     * Done in the initializer, so the developer flag is in the SDK's settings before any test
     * opens the menu.
     */
    private val signedIn = SignedInApp().apply {
        station.putDeveloper(token)
        AppCore.settingsManager.refreshSettings()
        waitFor { TankerSdk.settings.getSettings()?.isDeveloper == true }
    }

    @After
    fun tearDown() = signedIn.close()

    /**
     * Flattens a view tree depth-first, parent before children, including the receiver itself.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun showsTheServersDialogAndClosesWithItsBackButton() {
        signedIn.station.putConstructorDialog(JsonParser.parseString(
            """{"groups":[{"items":[{"type":"Text","title":"Prices include VAT"},{"type":"Button","title":"Done","action":"Back"},
               {"type":"Button","title":"Hidden","action":"Unknown"}]}]}"""
        ).asJsonObject)
        val dev = Robolectric.buildActivity(DevActivity::class.java, openFromTheMenu(R.id.side_menu_dev_prefs, DevActivity::class.java)).setup().get()
        // Drains the main looper so the settings fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = dev.supportFragmentManager.findFragmentById(R.id.settings) as DevActivity.SettingsFragment
        settings.findPreference<Preference>(dev.getString(R.string.key_constructor_dialog_screen))!!.performClick()
        val started = shadowOf(dev).nextStartedActivity
        assertEquals(ConstructorDialogDebugActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(ConstructorDialogDebugActivity::class.java, started).setup().get()
        fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
        // Waits until the dialog's tree holds a Button, the sign that the server's items have been
        // rendered.
        waitFor { dialog()?.view?.all()?.any { it is Button } == true }

        val views = dialog()!!.requireView().all()
        assertTrue(views.any { it is TextView && it.text.toString() == "Prices include VAT" })
        // A button whose action the app does not know is not shown.
        val buttons = views.filterIsInstance<Button>()
        assertEquals(listOf("Done"), buttons.map { it.text.toString() })

        // Done carries the Back action: the activity finishes and no dialog fragment remains.
        buttons.single().performClick()
        waitFor { activity.isFinishing }
        assertEquals(null, dialog())
    }
}
