/*
 * Checks the QR subscriptions list that the subscriptions deep link opens, using the test host's
 * fake server as the source of truth. Rows are read back from the RecyclerView's child views.
 * Removing a row needs the confirm dialog's positive button, and the result is checked in the rows
 * shown, in the server's store and in the snackbar. Without an account the list shows its error,
 * and the retry loads the list again after sign-in.
 */
package com.yandex.bank.feature.qr

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.qr.payments.internal.screens.list.presentation.QrSubscriptionsListFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class QrSubscriptionsListFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * The view is looked up again on each call, so it always reflects the screen now shown.
     */
    private fun list() = host.view(R.id.subscriptionsList) as RecyclerView

    /** The merchant names on the rows shown, top to bottom. */
    private fun merchants() = (0 until list().childCount).mapNotNull {
        // mapNotNull skips any child that has no merchantName view, so rows without a merchant do
        // not count as merchants.
        list().getChildAt(it).findViewById<TextView>(R.id.merchantName)?.text?.toString()
    }

    @Test
    fun subscriptionsLinkListsTheSubscriptionsAndRemovesTheOneConfirmed() {
        host.server.addSubscription(host.uid, "sub-1", "Кофейня")
        host.server.addSubscription(host.uid, "sub-2", "Каршеринг")
        host.open("bank://screen.open/qr_subscriptions")
        assertTrue(host.screen() is QrSubscriptionsListFragment)
        // Rows must appear in the order the server holds them, so the wait also checks the order.
        host.idleUntil { merchants() == listOf("Кофейня", "Каршеринг") }

        // Child indices count every row view, including any row without a merchant name. The
        // assertions that follow show that index 1 is the row for sub-1.
        list().getChildAt(1).findViewById<View>(R.id.removeButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idleUntil { merchants() == listOf("Каршеринг") }
        // The server must drop sub-1 as well, so the change is not only in the list shown.
        assertEquals(listOf("sub-2"), host.server.subscriptions(host.uid))
        assertEquals("Подписка отключена", (host.view(R.id.subscriptionsSnackbar).findViewById<TextView>(R.id.text)).text.toString())
    }

    @Test
    fun noAccountShowsTheErrorAndRetryLoads() {
        host.signOut()
        host.open("bank://screen.open/qr_subscriptions")
        host.idleUntil { host.view(R.id.errorView).visibility == View.VISIBLE }

        host.signIn()
        // The retry must load again with the account now signed in. No subscriptions are seeded,
        // so success shows the empty state instead of rows.
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.view(R.id.errorView).visibility == View.GONE && host.view(R.id.emptyState).visibility == View.VISIBLE }
    }
}
