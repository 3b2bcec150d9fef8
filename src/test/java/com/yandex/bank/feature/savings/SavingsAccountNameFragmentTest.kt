/*
 * Checks the savings rename screen. The current name from the link fills the input, and the new
 * name is trimmed and kept by the server, after which the screen closes. The save button stays
 * disabled while the name is empty or too long. A refused rename shows a toast and keeps the
 * screen, with its button enabled again.
 */
package com.yandex.bank.feature.savings

import android.view.View
import android.widget.EditText
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SavingsAccountNameFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Idling after setText lets the screen check the new name before the button and error views
     * are read.
     */
    private fun type(name: String) {
        (host.view(R.id.nameInput) as EditText).setText(name)
        host.idle()
    }

    @Test
    fun aNewNameIsKeptByTheServerAndTheScreenCloses() {
        host.server.addSavingsAccount(host.uid, "savings-1", "Копилка")
        // current_name fills the input. The account on the server also holds that name.
        host.open("bank://screen.open/savings_rename?agreement_id=savings-1&current_name=Копилка")
        assertTrue(host.screen() is SavingsAccountNameFragment)
        assertEquals("Копилка", (host.view(R.id.nameInput) as EditText).text.toString())

        // The padded spaces check trimming: the server must get the name without them.
        type("  На отпуск ")
        host.view(R.id.primaryButton).performClick()
        host.idleUntil { host.screen() == null }
        assertEquals(mapOf("savings-1" to "На отпуск"), host.server.savingsAccounts(host.uid))
    }

    @Test
    fun anEmptyOrTooLongNameCannotBeSaved() {
        // Neither current_name nor a seeded account is needed to check validation, because nothing
        // is sent.
        host.open("bank://screen.open/savings_rename?agreement_id=savings-1")
        type("")
        // An empty name only disables the button. Its error view is not checked here.
        assertFalse(host.view(R.id.primaryButton).isEnabled)
        // 30 emoji are 60 chars but 30 characters: the longest name allowed.
        type("🐷".repeat(30))
        assertTrue(host.view(R.id.primaryButton).isEnabled)
        // The error stays hidden right at the limit, and the next line shows it appearing one
        // character past it.
        assertEquals(View.GONE, host.view(R.id.nameError).visibility)
        type("🐷".repeat(31))
        assertFalse(host.view(R.id.primaryButton).isEnabled)
        assertEquals(View.VISIBLE, host.view(R.id.nameError).visibility)
    }

    @Test
    fun aRefusedRenameTellsTheFailureAndStays() {
        // savings-9 is never seeded, so the server refuses the rename.
        host.open("bank://screen.open/savings_rename?agreement_id=savings-9")
        type("На отпуск")
        host.view(R.id.primaryButton).performClick()
        host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Не удалось переименовать счёт\nПопробуйте ещё раз", ShadowToast.getTextOfLatestToast())
        assertTrue(host.screen() is SavingsAccountNameFragment)
        // The button must be enabled again after the failure so the user can retry.
        assertTrue(host.view(R.id.primaryButton).isEnabled)
    }
}
