/*
 * Opens TaxiProHomeActivity with an intent carrying the SDK's external environment data and the
 * signed-in account. The screen runs against a local TankerServer preloaded with a corporate
 * account for "driver". One test reads the balance, opens the limit fragment from the home screen,
 * saves a new limit and waits for the home's limit row to show it. The other puts three debts and
 * checks both the home's debts card and the full debts fragment. Every check on loaded content
 * polls through waitFor.
 */
package ru.elranor.android.sdk.navigator

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeActivity
import ru.elranor.android.sdk.navigator.view.views.taxi.home.debts.TaxiProDebtsFragment
import ru.elranor.android.sdk.navigator.view.views.taxi.home.limit.TaxiProLimitFragment
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The taxi driver's pro home, opened as the taxi program opens it (its environment and the driver's account), from the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class TaxiProHomeTest {

    private val app = RuntimeEnvironment.getApplication()
    private val account = TankerSdkAccount("driver", "user", null, 1L)
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own started
     * server already holding the corporate account with balance 1234.5.
     */
    private val server = TankerServer().start().apply {
        putCorporateAccount("driver", JsonParser.parseString("""{"corporation": "Taxi Park", "availableBalance": 1234.5}""").asJsonObject)
    }

    @After
    fun tearDown() = closeSdkServer(server)

    /**
     * The context and environment are set before the SdkComponent is built, and the account is
     * published before the activity is created. The screen therefore starts with the server
     * address and the "driver" login in place.
     */
    private fun open(): TaxiProHomeActivity {
        TankerSdk.applicationContext = app
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        TankerSdk.sdkComponent = SdkComponent(app)
        AuthProviderImpl.accountState.value = account
        // The intent is built directly rather than through TankerSdk, and it carries the
        // EXTRA_EXTERNAL_DATA and EXTRA_ACCOUNT extras.
        val intent = Intent(app, TaxiProHomeActivity::class.java)
            .putExtra("EXTRA_EXTERNAL_DATA", TankerSdk.externalEnvironmentData)
            .putExtra("EXTRA_ACCOUNT", account)
        return Robolectric.buildActivity(TaxiProHomeActivity::class.java, intent).setup().get()
    }

    @Test
    fun theHomeShowsTheDriversBalanceAndTheLimitTheDriverSetsOnIt() {
        val activity = open()
        // 1234.5 is shown with a comma and two decimals: "1234,50".
        waitFor { activity.findViewById<TextView>(R.id.balanceTv)?.text?.toString() == "1234,50" }

        activity.findViewById<View>(R.id.limitBlock).performClick()
        // The limit fragment counts as ready only once its contentView is on screen, not merely
        // when the fragment is attached.
        waitFor { activity.supportFragmentManager.fragments.any { it is TaxiProLimitFragment && it.view?.findViewById<View>(R.id.contentView)?.isShown == true } }
        val limit = activity.supportFragmentManager.fragments.first { it is TaxiProLimitFragment }.requireView()
        // A limit of 1500, typed and saved, comes back on the home row as "Your limit: 1500,00",
        // the same two-decimal form as the balance.
        limit.findViewById<EditText>(R.id.sumInputEt).setText("1500")
        limit.findViewById<View>(R.id.saveBtn).performClick()
        waitFor { activity.findViewById<ListItemComponent>(R.id.limitListItem)?.getTitle() == "Your limit: 1500,00" }
    }

    @Test
    fun theDebtsCardShowsTheFirstDebtsAndOpensThemAll() {
        server.putTaxiDebt("driver", "Park A", 100.0)
        server.putTaxiDebt("driver", "Park B", 200.0)
        server.putTaxiDebt("driver", "Park C", 50.0)
        val activity = open()
        waitFor { activity.findViewById<View>(R.id.allCorpDebtsListItem)?.isShown == true }
        // Three debts are put, but the card on the home screen is expected to list only two of
        // them.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.debtsRv).adapter!!.itemCount)

        activity.findViewById<View>(R.id.allCorpDebtsListItem).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is TaxiProDebtsFragment && it.view != null } }
        val debts = activity.supportFragmentManager.fragments.first { it is TaxiProDebtsFragment }.requireView()
        // The total is the sum of all three debts: 100 + 200 + 50 = 350, shown as "350,00".
        waitFor { debts.findViewById<TextView>(R.id.totalSumTv).text.toString() == "350,00" }
        val rows = debts.findViewById<RecyclerView>(R.id.debtsRv)
        waitFor { rows.childCount == 3 }
        // The full list keeps the order in which the debts were put, so the third row is Park C.
        assertEquals("Park C", rows.getChildAt(2).findViewById<TextView>(R.id.titleTv).text.toString())
    }
}
