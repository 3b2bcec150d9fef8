/*
 * Drives the phone change status screen from the server side: a change requested on the server
 * before the SDK opens makes open_sdk land on ChangePhoneStatusFragment. Each test waits for the
 * action button, which shows once the outcome is on screen. It then reads the title and the number
 * the server stored for the user.
 */
package com.yandex.bank.sdk.screens.changephone

import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneStatusFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** A phone change under way: the SDK's start follows it on its status screen until the bank decides it. */
@RunWith(RobolectricTestRunner::class)
class ChangePhoneStatusFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun aFinishedChangeGoesOnToTheProducts() {
        host.server.requestPhoneChange(host.uid, "+79001112233")
        host.open("bank://screen.open/open_sdk")
        host.idleUntil { host.screen() is ChangePhoneStatusFragment }

        // waitFor moves the looper's clock on half a second at a time, so the screen's polling
        // gets to run until the outcome shows its button.
        host.waitFor { host.shown(R.id.changePhoneActionButton) }
        assertEquals("Номер изменён", host.text(R.id.statusTitle))
        assertEquals("+79001112233", host.server.phoneOf(host.uid))

        host.view(R.id.changePhoneActionButton).performClick()
        host.idleUntil { host.screen() is MainFragment }
    }

    @Test
    fun aNumberAnotherUserHoldsIsRefused() {
        // Uid 7 already holds the number, so the server refuses the change and the user's phone
        // stays null.
        host.server.setPhone(7L, "+79001112233")
        host.server.requestPhoneChange(host.uid, "+79001112233")
        host.open("bank://screen.open/open_sdk")

        host.waitFor { host.screen() is ChangePhoneStatusFragment && host.shown(R.id.changePhoneActionButton) }
        assertEquals("Номер не изменён", host.text(R.id.statusTitle))
        assertTrue(host.text(R.id.changePhoneDescription).startsWith("Не удалось сменить номер"))
        assertEquals(null, host.server.phoneOf(host.uid))
    }
}
