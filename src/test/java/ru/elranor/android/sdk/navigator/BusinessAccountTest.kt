/*
 * Each test gets a signed-in app whose station server holds a business account. The account has an
 * email, one payment method and two users, the second with a daily limit of 500. Tests open the
 * account activity by deep link, by its screen intent or from the side menu, then wait for the
 * name from the server in titleTv. They drive rows, edit forms and the save button, then check the
 * UI and the server's request log. Failure is simulated by closing the server before a step. The
 * helpers at the end lay the recycler view out by hand to read its rows.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import destinations.BusinessAccountScreen
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryArguments
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.openFromTheLink
import ru.yandex.mobile.gasstations.openFromTheMenu

/** The business account that the app's link (and its side menu) opens: the account, its payment method and users, as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
class BusinessAccountTest {

    /**
     * Throws if the text is not valid JSON or not an object.
     */
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /**
     * JUnit creates a new instance for each test, so each test gets its own signed-in app, closed
     * in tearDown.
     */
    private val signedIn = SignedInApp()
    /**
     * The account and its users are stored under the signed-in token.
     */
    private val server = signedIn.station.apply {
        putBusinessAccount(signedIn.token, json("""{"name": "Fleet LLC", "email": "fleet@example.com",
            "paymentMethod": {"id": "c1", "type": "Yandex", "name": "4111111111111111"}}"""),
            listOf(json("""{"id": "+79990000001", "name": "Ann"}"""), json("""{"id": "+79990000002", "name": "Bob", "limit": {"day": 500}}""")))
    }

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun theAccountFromTheServerShows() {
        // The intent that the link resolves to becomes the activity's starting intent.
        val link = openFromTheLink("yandexgasstations://b2bGoCabinet", BusinessAccountActivity::class.java)
        val activity = Robolectric.buildActivity(BusinessAccountActivity::class.java, link).setup().get()
        // Reads a text field inside a row view; answers null if either view is missing.
        val text = { row: Int, id: Int -> activity.findViewById<View>(row)?.findViewById<TextView>(id)?.text?.toString() }
        waitFor { activity.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Fleet LLC" }
        // The users row counts both users the server holds.
        assertEquals("2 участников", text(R.id.usersView, R.id.titleTv))
        assertEquals("fleet@example.com", text(R.id.emailView, R.id.aboveSubtitleTv))
        // The payment row shows the card brand and the last four digits of the stored name.
        assertEquals("VISA • 1111", text(R.id.selectPaymentMethodView, R.id.subtitleTv))
        // The loading view is hidden once the account has loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tankerLoadingView).visibility)
    }

    @Test
    fun theLoadingGoesWhenTheServerCannotBeReached() {
        // Closed before the activity starts, so its first load fails; the test only needs the
        // loading view to go.
        server.close()
        val activity = Robolectric.buildActivity(BusinessAccountActivity::class.java, BusinessAccountScreen.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        waitFor { activity.findViewById<View>(R.id.tankerLoadingView)?.visibility == View.GONE }
    }

    @Test
    fun theSideMenuRowThatTheUsersSettingsNameOpensTheAccount() {
        // The side menu row appears once the refreshed settings carry the account's name.
        AppCore.settingsManager.refreshSettings()
        waitFor { TankerSdk.settings.getSettings()?.businessAccount?.name == "Fleet LLC" }
        openFromTheMenu(R.id.side_menu_business_account, BusinessAccountActivity::class.java)
    }

    @Test
    fun aNameSavedInTheSettingsIsKeptOnTheServerAndShown() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(BusinessAccountActivity::class.java, BusinessAccountScreen.createIntent(context)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Fleet LLC" }
        // The settings row opens a name form that is prefilled from the server.
        activity.findViewById<View>(R.id.settingsView).performClick()
        val name = { activity.findViewById<EditText>(R.id.nameEt) }
        waitFor { name()?.text?.toString() == "Fleet LLC" }
        name().setText("Fleet Group")
        val save = activity.findViewById<ViewGroup>(R.id.saveBtn)
        (0 until save.childCount).map(save::getChildAt).first { it.hasOnClickListeners() }.performClick()
        // Waits for the POST before reopening, so the new screen loads after the name was sent.
        waitFor { "POST /business/name" in server.requests }
        // A second activity loads the account again, which shows the name came back from the
        // server.
        val again = Robolectric.buildActivity(BusinessAccountActivity::class.java, BusinessAccountScreen.createIntent(context)).setup().get()
        waitFor { again.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Fleet Group" }
    }

    @Test
    fun anEmailSavedOnItsScreenIsKeptOnTheServerAndShownBackOnTheAccount() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(BusinessAccountActivity::class.java, BusinessAccountScreen.createIntent(context)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Fleet LLC" }
        activity.findViewById<View>(R.id.emailView).performClick()
        val email = { activity.findViewById<EditText>(R.id.emailEt) }
        waitFor { email()?.text?.toString() == "fleet@example.com" }
        email().setText("cars@example.com")
        val save = activity.findViewById<ViewGroup>(R.id.saveBtn)
        (0 until save.childCount).map(save::getChildAt).first { it.hasOnClickListeners() }.performClick()
        val shown = { activity.findViewById<View>(R.id.emailView)?.findViewById<TextView>(R.id.aboveSubtitleTv)?.text?.toString() }
        // Both the form closing and the row showing the new address are awaited.
        waitFor { activity.findViewById<EditText>(R.id.emailEt) == null && shown() == "cars@example.com" }
        // The last POST in the log must be the email one.
        assertEquals("POST /business/email", server.requests.last { it.startsWith("POST") })
    }

    @Test
    fun anEmailTheServerCannotSaveIsAnsweredWithAnErrorAndKeptOnItsScreen() {
        val activity = openAccount()
        activity.findViewById<View>(R.id.emailView).performClick()
        val email = { activity.findViewById<EditText>(R.id.emailEt) }
        waitFor { email()?.text?.toString() == "fleet@example.com" }
        email().setText("cars@example.com")
        // Closed after the form is filled, so only the save fails.
        server.close()
        save(activity)
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.tanker_car_info_search_generic_error_text) }
        // The typed address survives the failed save.
        assertEquals("cars@example.com", email().text.toString())
    }

    @Test
    fun thePaymentMethodRowOpensThePaymentSdksMethodList() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(BusinessAccountActivity::class.java, BusinessAccountScreen.createIntent(context)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Fleet LLC" }
        activity.findViewById<View>(R.id.selectPaymentMethodView).performClick()

        // The payment SDK's screen is started from the application context, so that is where the
        // shadow looks.
        waitFor { shadowOf(context).peekNextStartedActivity() != null }
        assertEquals(PreselectActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)
    }

    @Test
    fun aUserEditedFromTheUsersListIsKeptOnTheServerAndListedAgain() {
        val activity = openAccount()
        activity.findViewById<View>(R.id.usersView).performClick()
        // Row titles: the user's own row, the two users, then the invite row.
        waitFor { rows(activity) == listOf("Вы", "Ann", "Bob", "Пригласить участника") }
        row(activity, "Bob").performClick()
        val field = { id: Int -> activity.findViewById<EditText>(id) }
        waitFor { field(R.id.nameEt)?.text?.toString() == "Bob" }
        // The second user's daily limit of 500 from the server prefills its field.
        assertEquals("500", field(R.id.perDayEt).text.toString())
        field(R.id.nameEt).setText("Robert")
        field(R.id.perMonthEt).setText("9000")
        save(activity)
        // The form has closed and the list is shown again with the new name.
        waitFor { field(R.id.nameEt) == null && "Robert" in rows(activity) }
        assertEquals("POST /business/user", server.requests.last { it.startsWith("POST") })
    }

    @Test
    fun theAccountLimitSavedInTheSettingsIsKeptOnTheServerAndShownOnItsUsers() {
        val activity = openLimits()
        activity.findViewById<EditText>(R.id.dayLimitEt).setText("1000")
        save(activity)
        waitFor { "POST /business/limit" in server.requests }
        val again = openLimits()
        waitFor { again.findViewById<EditText>(R.id.dayLimitEt).text.toString() == "1000" }
        // A user with its own limit shows it per day; a user without one shows the default text.
        assertEquals("500 ₽ / сут.", row(again, "Bob").findViewById<TextView>(R.id.additionalTv).text.toString())
        assertEquals("По умолчанию", row(again, "Ann").findViewById<TextView>(R.id.additionalTv).text.toString())
    }

    /** The users with the account's limits, from the settings' limits row. */
    private fun openLimits(): BusinessAccountActivity {
        // Settings first, then the money-limit row once it exists, then waits for the users list.
        val activity = openAccount()
        activity.findViewById<View>(R.id.settingsView).performClick()
        waitFor { activity.findViewById<View>(R.id.moneyLimitView) != null }
        activity.findViewById<View>(R.id.moneyLimitView).performClick()
        waitFor { "Bob" in rows(activity) }
        return activity
    }

    @Test
    fun aUserChosenInTheRefuellingHistoryOpensThatUsersOrders() {
        val activity = openAccount()
        activity.findViewById<View>(R.id.refuelingHistory).performClick()
        waitFor { rows(activity) == listOf("You", "Ann", "Bob") }
        row(activity, "Ann").performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OrderHistoryActivity::class.java.name, started.component?.className)
        // The chosen user is passed by its id, the phone number stored on the server.
        assertEquals(OrderHistoryArguments.User("+79990000001"), started.getSerializableExtra("KEY_ARGUMENTS"))
    }

    /**
     * Opens the account by its screen intent and waits until the name has loaded.
     */
    private fun openAccount(): BusinessAccountActivity {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(BusinessAccountActivity::class.java, BusinessAccountScreen.createIntent(context)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Fleet LLC" }
        return activity
    }

    /**
     * The recycler view adds its child views only after measure and layout. measure(0, 0) passes
     * UNSPECIFIED specs, and the 1000×2000 box lays the rows out. Answers null when no list is on
     * screen.
     */
    private fun list(activity: BusinessAccountActivity) =
        activity.findViewById<RecyclerView>(R.id.recyclerView)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }

    /**
     * Answers an empty list when there is no recycler view.
     */
    private fun rowViews(activity: BusinessAccountActivity) = list(activity)?.let { rv -> (0 until rv.childCount).map(rv::getChildAt) }.orEmpty()

    /**
     * Every row view must contain titleTv, or reading its text throws.
     */
    private fun rows(activity: BusinessAccountActivity) = rowViews(activity).map { it.findViewById<TextView>(R.id.titleTv).text.toString() }

    /**
     * single fails on a missing title or a repeated one.
     */
    private fun row(activity: BusinessAccountActivity, title: String) =
        rowViews(activity).single { it.findViewById<TextView>(R.id.titleTv).text.toString() == title }

    /**
     * The save button is a group; the tappable view is its first child with a click listener.
     */
    private fun save(activity: BusinessAccountActivity) {
        val save = activity.findViewById<ViewGroup>(R.id.saveBtn)
        (0 until save.childCount).map(save::getChildAt).first { it.hasOnClickListeners() }.performClick()
    }
}
