/*
 * Saves accounts straight into the shared accounts repository, opens the account picker with
 * `openPicker`, and inspects its rows through `accountRows`. The tests check three things: which
 * accounts are listed and how each row looks, that choosing a row returns `LoginOutcome.Success`
 * and makes that account current, and that the add row and the Close button lead to sign-in or
 * cancellation. After each click the main looper is idled, so the queued UI work and the activity
 * result are in place before the assertions run.
 */
package com.yandex.passport.internal.ui.bouncer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.accountRows
import com.yandex.passport.internal.openPicker
import com.yandex.passport.internal.ui.domik.DomikActivity
import org.junit.Assert.assertEquals
import com.yandex.passport.internal.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BouncerTest {

    /**
     * Used only to parse the picker's result the way an app would.
     */
    private val contracts = PassportUiContracts(IntentFactory(RuntimeEnvironment.getApplication()))
    /**
     * The picker lists what is saved in this repository.
     */
    private val accounts = PassportInitialization.getComponent().accountsRepository

    /**
     * Builds an account whose uid comes from `environment` and `value`, passing `name` both
     * lowercased and as given. It saves the account before returning it, so each call adds one
     * stored account.
     */
    private fun account(environment: KPassportEnvironment, value: Long, name: String, hasPlus: Boolean = false, aliasType: Int = 1) =
        PassportAccountImpl(PassportUid.Factory.from(environment, value).toUid(), "x-$value", name.lowercase(), name, null, null, null, null, null, aliasType, false, false, hasPlus = hasPlus)
            .also { accounts.save(it) }

    @Test
    fun choosingAnAccountOfTheFilterMakesItCurrentAndSignsIn() {
        val driver = account(KPassportEnvironment.PRODUCTION, 11, "Driver")
        account(KPassportEnvironment.PRODUCTION, 13, "Subscriber", hasPlus = true)
        // A testing-environment account; it is absent from the expected rows below, so the picker
        // shows only the production accounts here.
        account(KPassportEnvironment.TESTING, 12, "Tester")
        val picker = openPicker()

        val rows = picker.accountRows()
        // The add row carries a different title id from the account rows, hence the elvis fallback
        // between the two lookups.
        assertEquals(listOf("Driver", "Subscriber", "Add an account"), rows.map {
            (it.findViewById<TextView>(R.id.passport_roundabout_account_title) ?: it.findViewById(R.id.passport_roundabout_add_new_title)).text.toString()
        })
        // The plus badge follows `hasPlus`: hidden for Driver, shown for Subscriber.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.take(2).map { it.findViewById<View>(R.id.passport_roundabout_account_plus).visibility })
        rows.first().performClick()
        // Runs the click's queued work so the picker sets its result.
        shadowOf(Looper.getMainLooper()).idle()

        // Both the returned uid and the repository's current uid must be Driver's.
        val outcome = contracts.loginContract().parseResult(shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(driver.uid, (outcome as LoginOutcome.Success).uid)
        assertEquals(driver.uid, accounts.currentUid())
    }

    /** A mail account (alias 12) gets an account's row, a phone account (alias 10) the phone row. */
    @Test
    fun mailAccountGetsAnAccountRowAndPhoneAccountThePhoneRow() {
        account(KPassportEnvironment.PRODUCTION, 31, "Mail", aliasType = 12)
        account(KPassportEnvironment.PRODUCTION, 32, "Phone", aliasType = 10)
        val rows = openPicker().accountRows()
        // The phone row uses the phonish title id, not the account title id; `?.` turns a missing
        // view into a null, which fails the assertion instead of throwing.
        assertEquals("Mail", rows[0].findViewById<TextView>(R.id.passport_roundabout_account_title)?.text?.toString())
        assertEquals("Phone", rows[1].findViewById<TextView>(R.id.passport_roundabout_phonish_title)?.text?.toString())
    }

    /** "Add an account" opens the sign-in screen, and Close cancels (with no account the sign-in opens at once: the way of every sign-in test). */
    @Test
    fun addingAnAccountOpensTheSignInScreenAndCloseCancels() {
        account(KPassportEnvironment.PRODUCTION, 21, "Driver")
        val picker = openPicker()
        // The last row is "Add an account".
        picker.accountRows().last().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records the started activity instead of launching it, so the test only
        // checks its target class.
        assertEquals(DomikActivity::class.java.name, shadowOf(picker).nextStartedActivityForResult.intent.component?.className)

        // A fresh picker is opened, since the first one has already handed off to sign-in.
        val closing = openPicker()
        val close = ArrayList<View>()
        // Close is found by its content description, not by visible text; `single()` fails if no
        // view or several views match.
        closing.findViewById<View>(android.R.id.content).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        close.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closing).resultCode)
    }
}
