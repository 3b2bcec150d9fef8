/*
 * Exercises TaxiLimitActivity against a local TankerServer. setUp points the SDK at that server
 * and signs in the account "driver". Each test then puts or omits that account's corporate data,
 * opens the screen through TankerSdk.openActivity and polls until the content or error container
 * is shown. The checks cover how the available balance is split into a whole part and a minor
 * part, the number of limit rows, and the error text shown when no corporate account exists.
 */
package ru.elranor.android.sdk.navigator

import android.app.Application
import org.robolectric.annotation.Config
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.view.views.taxi.limit.TaxiLimitActivity
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The corporate (taxi) account limit screen that the side menu opens in taxi mode, loaded from the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class TaxiLimitTest {

    /**
     * Started anew for each test in setUp and closed in tearDown.
     */
    private lateinit var server: TankerServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TankerServer().start()
        TankerSdk.applicationContext = app
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        TankerSdk.sdkComponent = SdkComponent(app)
        // The login "driver" is the key under which the tests put corporate data, so the screen
        // loads that account's data.
        AuthProviderImpl.accountState.value = TankerSdkAccount("driver", "user", null, 1L)
    }

    @After
    fun tearDown() = server.close()

    private fun open(): TaxiLimitActivity {
        TankerSdk.openActivity(TaxiLimitActivity::class.java, null)
        // openActivity starts the screen from the application, so its intent is taken from the
        // application's shadow and used to build the activity.
        return Robolectric.buildActivity(TaxiLimitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Polls up to 200 times. Each round drains the main looper, returns the view once it and its
     * ancestors are visible (isShown), and otherwise sleeps 20 ms. That allows about four seconds
     * plus idling time before it fails with the view's resource entry name.
     */
    private fun TaxiLimitActivity.await(id: Int): View {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            findViewById<View>(id).takeIf { it.isShown }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not shown: ${resources.getResourceEntryName(id)}")
    }

    @Test
    fun theAccountShowsItsBalanceAndTheLimitsThatAreSet() {
        // The balance block has no limit and the day block has one; the limits list is expected to
        // hold a single row.
        server.putCorporateAccount("driver", JsonParser.parseString(
            """{"corporation": "Taxi Park", "availableBalance": 1234.5,
                "account": {"balance": {"current": 5000, "currencySymbol": "₽"},
                            "day": {"current": 300, "limit": 1000, "currencySymbol": "₽"}}}"""
        ).asJsonObject)

        val activity = open()
        activity.await(R.id.container_content)

        assertEquals("Taxi Park", activity.findViewById<TextView>(R.id.company).text.toString())
        // availableBalance 1234.5 is split into the whole part with a trailing comma, "1234,", and
        // the minor part padded to two digits, "50".
        assertEquals("1234,", activity.findViewById<TextView>(R.id.availableBalance).text.toString())
        assertEquals("50", activity.findViewById<TextView>(R.id.availableBalanceSub).text.toString())
        val limits = activity.findViewById<RecyclerView>(R.id.listview).adapter!!
        assertEquals(1, limits.itemCount)
        // button_next closes the screen: after the click the activity is finishing.
        activity.findViewById<View>(R.id.button_next).performClick()
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun theBalancesMinorUnitsAreTheServersOwn() {
        server.putCorporateAccount("driver", JsonParser.parseString("""{"corporation": "Taxi Park", "availableBalance": 1234.29}""").asJsonObject)
        val activity = open()
        activity.await(R.id.container_content)
        // 1234.29 is not exact as a double, so truncating (value − 1234) × 100 would give 28; the
        // screen is expected to show "29".
        assertEquals("29", activity.findViewById<TextView>(R.id.availableBalanceSub).text.toString())
    }

    @Test
    fun aUserWithoutACorporateAccountSeesTheServersReason() {
        // No corporate account is put for "driver" here, so the screen ends in the error container
        // and shows this text.
        val activity = open()
        activity.await(R.id.container_error)
        assertEquals("No corporate account", activity.findViewById<TextView>(R.id.error).text.toString())
    }
}
