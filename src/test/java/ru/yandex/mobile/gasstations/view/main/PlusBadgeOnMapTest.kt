/*
 * Tests the Plus badge in the map screen's badge row against a fake Plus server held by the
 * AppWithPlusServer rule. A signed-in user's balance, or the backend's badge text, must show in
 * the cashback view. A tap must start the plus home with the badge's link, and logout must remove
 * the badge. Each test signs in, sets the server's state for that uid and only then builds
 * MainActivity, after which it polls the badge row through badge().
 */
package ru.yandex.mobile.gasstations.view.main

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.yandex.plus.home.api.PlusSdkSingleInstanceComponent
import com.yandex.plus.home.api.view.PlusBadgeView
import com.yandex.plus.home.badge.widget.CashbackAmountView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class PlusBadgeOnMapTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer
    private val component = app.component

    /** The map screen's SDK component lives as long as the screen: the SDK counts it active until the screen is destroyed. */
    @Test
    fun theSignedInMapScreenShowsThePlusBadgeWithTheUsersPointsWhoseTapAsksForThePlusHomeAndSignedOutItGoes() {
        val uid = app.signIn()
        // A balance of 1250.0 RUB must show in the cashback view formatted as "1,250".
        plusServer.setPlusState(uid, "PLUS", mapOf("RUB" to 1250.0))
        // A null text leaves the badge to show the points. The link is what the tap must pass on.
        plusServer.setBadge("zapravki", text = null, link = "https://plus.example/home")

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Waits until the Plus SDK counts a component as active before looking for the badge.
        waitFor { PlusSdkSingleInstanceComponent.isSdkComponentActive }
        val badges = main.findViewById<LinearLayout>(R.id.badgesContainer)
        // singleOrNull gives null both when the row holds no PlusBadgeView and when it holds
        // several.
        fun badge() = (0 until badges.childCount).map(badges::getChildAt).filterIsInstance<PlusBadgeView>().singleOrNull()
        // Polls until the formatted amount appears, because the balance comes from the server
        // asynchronously.
        waitFor { badge()?.findViewById<CashbackAmountView>(R.id.plus_badge_cashback_view)?.text?.toString() == "1,250" }
        assertEquals(View.VISIBLE, badge()!!.visibility)

        // A tap asks for the plus home with the badge's link.
        badge()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = shadowOf(main).nextStartedActivity
        // Compared by class name as a string.
        assertEquals("ru.yandex.mobile.gasstations.view.plus.PlusHomeActivity", home?.component?.className)
        assertEquals("https://plus.example/home", home?.dataString)

        // runBlocking waits for the suspend logout to finish before the test polls for the badge
        // to go.
        runBlocking { component.authManager().logout(dropToken = true) }
        waitFor { badge() == null }
        // Destroying the screen must end the component's active state, and the final poll checks
        // that.
        controller.pause().stop().destroy()
        waitFor { !PlusSdkSingleInstanceComponent.isSdkComponentActive }
    }

    /** A text that the backend gives the app's badge place shows in place of the user's points. */
    @Test
    fun theBackendsBadgeTextShowsInPlaceOfThePoints() {
        val uid = app.signIn()
        // A NO_PLUS user with 10 RUB: the badge text "Get Plus" must show instead of the points.
        plusServer.setPlusState(uid, "NO_PLUS", mapOf("RUB" to 10.0))
        plusServer.setBadge("zapravki", text = "Get Plus", link = "https://plus.example/home")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badges = main.findViewById<LinearLayout>(R.id.badgesContainer)
        fun badge() = (0 until badges.childCount).map(badges::getChildAt).filterIsInstance<PlusBadgeView>().singleOrNull()
        waitFor { badge()?.findViewById<CashbackAmountView>(R.id.plus_badge_cashback_view)?.text?.toString() == "Get Plus" }
        assertEquals(View.VISIBLE, badge()!!.visibility)
    }
}
