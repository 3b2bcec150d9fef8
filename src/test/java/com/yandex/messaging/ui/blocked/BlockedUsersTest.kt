/*
 * Blocks user 82 through UserBlocker and waits for the server's blacklist to have it. It then
 * opens the blocked users screen through the router, taps the user's row and confirms the dialog.
 * The test passes once the server's blacklist has dropped 82 and the screen shows that no users
 * are blocked.
 */
package com.yandex.messaging.ui.blocked

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import blockedusers.NavigationEvent
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.startMessengerActivity
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.internal.UserBlocker
import com.yandex.messaging.metrica.MetricaSource
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

/** The blocked users screen: the users of the server's blacklist by name, each unblocked there once the user says yes. */
@RunWith(RobolectricTestRunner::class)
class BlockedUsersTest {

    /**
     * Reading the server also points the SDK's URL properties at it, before the activity below is
     * started.
     */
    private val server = MessengerTestServer.server

    init { signIn(1, "82" to "Night cashier") }

    private val activity = startMessengerActivity()

    /**
     * User 1's restrictions bucket as strings; empty when the bucket or its blacklist array is
     * missing.
     */
    private fun blacklist() = server.bucketValue("1", "restrictions")?.getAsJsonArray("blacklist")?.map { it.asString }.orEmpty()

    @Test
    fun aBlockedUserIsListedAndUnblockedOnceConfirmed() {
        UserBlocker(activity.component().profileComponent).block("82")
        // Waits for the server, so that the screen lists the user.
        awaitTrue { "82" in blacklist() }

        activity.component().router.navigate(NavigationEvent(MetricaSource.Settings))
        activity.awaitTexts { "Night cashier" in it }
        // The row is found by its shown name; first throws when no such text is on screen.
        activity.findViewById<View>(R.id.fragment_container).textViews().first { it.text == "Night cashier" }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The unblock must reach the server, not only the screen.
        awaitTrue { "82" !in blacklist() }
        activity.awaitTexts { "No blocked users" in it }
    }
}
