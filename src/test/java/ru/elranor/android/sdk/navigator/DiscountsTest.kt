package ru.elranor.android.sdk.navigator

import android.app.Application
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import destinations.DiscountsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsActivity
import ru.yandex.mobile.gasstations.R

/** The discounts that the app opens with a promo code: the code is activated on the server and its discount listed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscountsTest {

    private val server = startSdkOnTwoFuelStation(5L).apply {
        putLoyaltyCard("token-5", JsonParser.parseString("""{"id": "l1", "title": "Fuel club", "value": "120 points"}""").asJsonObject)
        putPromoCode("SAVE10", JsonParser.parseString("""{"id": "p1", "title": "10% off fuel", "value": "10%"}""").asJsonObject)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun aPromoCodeFromTheAppIsActivatedAndItsDiscountListed() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(DiscountsActivity::class.java, DiscountsScreen("save10").createIntent(context)).setup().get()
        val titles = {
            activity.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }
            }
        }
        waitFor { titles().isNotEmpty() }
        assertEquals(listOf("Fuel club"), titles())

        // The promo code form opened over the list with the app's code; activating it closes the form and reloads the list.
        val form = { activity.findViewById<Button>(R.id.button_complite) }
        waitFor { form()?.isShown == true }
        assertEquals("save10", activity.findViewById<AppCompatEditText>(R.id.editText).text.toString())
        form()!!.performClick()
        waitFor { titles().size == 2 }
        assertEquals(listOf("10% off fuel", "Fuel club"), titles())
    }
}
