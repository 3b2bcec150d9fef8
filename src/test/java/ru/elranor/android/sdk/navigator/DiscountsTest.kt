/*
 * Checks the discounts screen against a signed-in app whose server holds one loyalty card and one
 * promo code. The first test opens the screen by a link with a lowercase referral code. The list
 * first shows only the card. A form with the link's code opens over it, and its button activates
 * the code and reloads the list with the promo's discount first. The second test turns on menu
 * flags, refreshes settings and checks the screen type each side menu row passes.
 */
package ru.elranor.android.sdk.navigator

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsScreenArguments
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.openFromTheLink
import ru.yandex.mobile.gasstations.openFromTheMenu

/** The discounts that the app's link opens with a referral promo code: the code is activated on the server and its discount listed. */
@RunWith(RobolectricTestRunner::class)
class DiscountsTest {

    private val signedIn = SignedInApp()
    /**
     * The code is stored in upper case while the link passes it in lower case; activation still
     * succeeds.
     */
    private val server = signedIn.station.apply {
        putLoyaltyCard(signedIn.token, JsonParser.parseString("""{"id": "l1", "title": "Fuel club", "value": "120 points"}""").asJsonObject)
        putPromoCode("SAVE10", JsonParser.parseString("""{"id": "p1", "title": "10% off fuel", "value": "10%"}""").asJsonObject)
    }

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun aPromoCodeFromTheAppIsActivatedAndItsDiscountListed() {
        val link = openFromTheLink("yandexgasstations://discounts?promocode=save10&promocode_type=referral", DiscountsActivity::class.java)
        val activity = Robolectric.buildActivity(DiscountsActivity::class.java, link).setup().get()
        // Lays the list out by hand so rows exist, then reads each row's title, skipping rows
        // without one.
        val titles = {
            activity.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }
            }
        }
        // Waits for the first load before checking the list holds only the loyalty card.
        waitFor { titles().isNotEmpty() }
        assertEquals(listOf("Fuel club"), titles())

        // The promo code form opened over the list with the app's code; activating it closes the form and reloads the list.
        val form = { activity.findViewById<Button>(R.id.button_complite) }
        waitFor { form()?.isShown == true }
        // The field holds the code exactly as the link gave it.
        assertEquals("save10", activity.findViewById<AppCompatEditText>(R.id.editText).text.toString())
        // The wait above ensures the button exists here.
        form()!!.performClick()
        waitFor { titles().size == 2 }
        // The activated promo is listed before the loyalty card.
        assertEquals(listOf("10% off fuel", "Fuel club"), titles())
    }

    @Test
    fun theRowsThatTheUsersSettingsTurnOnOpenTheLoyaltyCardsTheDiscountsAndThePromoCodeForm() {
        // Turns on the discounts and loyalty-card rows for this user; the settings refresh below
        // picks them up.
        server.putMenuFlags(signedIn.token, JsonParser.parseString("""{"showDiscounts": true, "showLoyaltyCards": true}""").asJsonObject)
        AppCore.settingsManager.refreshSettings()
        waitFor { TankerSdk.settings.getSettings()?.menuFlags?.showDiscounts == true }
        // Opens the screen from a side menu row and reads the arguments it was started with.
        val arguments = { row: Int -> openFromTheMenu(row, DiscountsActivity::class.java).getSerializableExtra("KEY_ARGUMENTS") as DiscountsScreenArguments }
        assertEquals(DiscountsScreenArguments.Type.LoyaltyCards, arguments(R.id.side_menu_loyalty_cards).screenType)
        // The discounts row passes no screen type.
        assertEquals(null, arguments(R.id.side_menu_discounts).screenType)
        assertEquals(DiscountsScreenArguments.Type.Promo, arguments(R.id.side_menu_promo_code).screenType)
    }
}
