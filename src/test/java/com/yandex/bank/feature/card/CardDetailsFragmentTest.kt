package com.yandex.bank.feature.card

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsFragment
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsFragment
import com.yandex.bank.feature.card.internal.presentation.cardlimit.CardLimitFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.SnackBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CardDetailsFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun value(field: Int) = host.view(field).findViewById<TextView>(R.id.textValue).text.toString()

    private fun title(button: Int) = host.view(button).findViewById<TextView>(R.id.bank_sdk_list_item_title).text.toString()

    /** The card's settings rows titled [title]. */
    private fun rows(title: String) = ArrayList<View>().also {
        host.view(R.id.settingsView).findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT)
    }

    /** The text of the message that last popped up over the SDK's screens, while it shows. */
    private fun snackBarText(): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val snackBar = shadowOf(host.activity.application).latestPopupWindow?.contentView as? SnackBar ?: return null
        // Robolectric lays out no popup window: its pages are laid out here.
        snackBar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        snackBar.layout(0, 0, snackBar.measuredWidth, snackBar.measuredHeight)
        return snackBar.takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.text)?.text?.toString()
    }

    /** Asks for the requisites and waits for the second factor's check and the code the server sent. */
    private fun askForRequisites(): String {
        host.view(R.id.buttonShowHideRequisites).performClick()
        return host.sentCode()
    }

    private fun open() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_details?agreement_id=agreement-${host.uid}")
        assertTrue(host.screen() is CardDetailsFragment)
        host.idleUntil { host.view(R.id.layoutContent).visibility == View.VISIBLE }
    }

    /**
     * The requisites come from the server when asked, past the second factor's code, hidden until then; the card is
     * frozen there and unfrozen past the second factor's code.
     */
    @Test
    fun requisitesAreShownPastTheSecondFactorAndTheCardFreezesAndUnfreezes() {
        open()
        assertTrue(value(R.id.requisiteCardNumber).matches(Regex("•••• \\d{4}")))
        assertEquals("••••", value(R.id.requisiteCardCvv))

        host.type(askForRequisites())
        host.idleUntil { host.screen() is CardDetailsFragment && value(R.id.requisiteCardNumber).startsWith("2200 ") }
        assertTrue(value(R.id.requisiteCardNumber).matches(Regex("2200( \\d{4}){3}")))
        assertTrue(value(R.id.requisiteCardCvv).matches(Regex("\\d{3}")))
        assertTrue(value(R.id.requisiteCardExpire).matches(Regex("\\d{2}/\\d{2}")))

        assertEquals("Заморозить карту", title(R.id.buttonFreezeCard))
        host.view(R.id.buttonFreezeCard).performClick()
        host.idleUntil { title(R.id.buttonFreezeCard) == "Разморозить карту" }
        host.view(R.id.buttonFreezeCard).performClick()
        host.type(host.sentCode())
        host.idleUntil { host.screen() is CardDetailsFragment && title(R.id.buttonFreezeCard) == "Заморозить карту" }
    }

    /** The card's settings rows come from the server's carousel in place of the PIN button; a row opens its link. */
    @Test
    fun settingsRowsShowAndTheRequisitesRowOpensTheAccountsDetails() {
        open()
        host.idleUntil { rows("Установить PIN-код").isNotEmpty() }
        assertEquals(View.GONE, host.view(R.id.buttonPinCode).visibility)

        rows("Реквизиты счёта").single().performClick()
        host.idle()
        assertTrue(host.screen() is AccountDetailsFragment)
    }

    /** Each wrong code uses a try until none is left; leaving the check keeps the requisites hidden. */
    @Test
    fun wrongCodesUseUpTheTriesAndLeavingTheCheckKeepsTheRequisitesHidden() {
        open()
        val wrong = askForRequisites().map { if (it == '9') '0' else it + 1 }.joinToString("")
        repeat(3) {
            host.type(wrong)
            // The refused code is cleared a moment after the server's answer.
            host.idleUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                (host.view(R.id.codeInput) as TextView).text.isEmpty()
            }
        }
        host.idleUntil { (host.view(R.id.titleTextView) as TextView).text.toString() == "Попытки закончились, запросите новый код" }

        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idleUntil { host.screen() is CardDetailsFragment && host.screen()?.view != null }
        assertTrue(value(R.id.requisiteCardNumber).matches(Regex("•••• \\d{4}")))
    }

    /** A frozen card's PIN is not opened, and it stays frozen when its unfreezing's check is left. */
    @Test
    fun aFrozenCardsPinIsNotOpenedNorIsItUnfrozenWithoutTheCode() {
        open()
        host.view(R.id.buttonFreezeCard).performClick()
        host.idleUntil { title(R.id.buttonFreezeCard) == "Разморозить карту" }

        rows("Установить PIN-код").single().performClick()
        host.idle()
        host.idleUntil { snackBarText() == "Карта заморожена: PIN-код можно сменить после разморозки" }
        assertTrue(host.screen() is CardDetailsFragment)
        // Once the message has shown its 4 s and hidden, its window closes.
        val window = shadowOf(host.activity.application).latestPopupWindow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_500))
        assertFalse(window.isShowing)

        // Leaving the unfreezing's check keeps the card frozen.
        host.view(R.id.buttonFreezeCard).performClick()
        host.sentCode()
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idleUntil { host.screen() is CardDetailsFragment && host.screen()?.view != null }
        assertEquals("Разморозить карту", title(R.id.buttonFreezeCard))
    }

    /** With the Mir Pay wallet on the device, the card goes to it with the data the server prepares; a frozen card's is refused. */
    @Test
    fun theCardIsAddedToTheMirPayWalletAndAFrozenOneIsNot() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "ru.nspk.mirpay"
            applicationInfo = ApplicationInfo().apply { packageName = "ru.nspk.mirpay" }
        })
        open()
        host.waitFor { host.shown(R.id.buttonAddToMirPaySettings) }
        host.view(R.id.buttonAddToMirPaySettings).performClick()
        host.waitFor { shadowOf(host.activity).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(host.activity).nextStartedActivityForResult.intent
        assertEquals("ru.nspk.mirpay", intent.`package`)
        val data = JSONObject(String(Base64.decode(intent.getStringExtra("card_data"), Base64.DEFAULT)))
        assertEquals("card-1", data.getString("card_id"))
        assertEquals(value(R.id.requisiteCardNumber).takeLast(4), data.getString("pan").takeLast(4))
        assertEquals("ru.nspk.mirpay", data.getString("wallet_id"))

        host.view(R.id.buttonFreezeCard).performClick()
        host.idleUntil { title(R.id.buttonFreezeCard) == "Разморозить карту" }
        host.view(R.id.buttonAddToMirPaySettings).performClick()
        host.idleUntil { snackBarText() == "Не удалось добавить карту в Mir Pay" }
        assertNull(shadowOf(host.activity).peekNextStartedActivityForResult())
    }

    /** Opens the card's limits from its settings row. */
    private fun openLimits() {
        open()
        host.idleUntil { rows("Лимиты по карте").isNotEmpty() }
        rows("Лимиты по карте").single().performClick()
        host.idle()
        assertTrue(host.screen() is CardLimitFragment)
        host.idleUntil { host.text(R.id.limitInput).isNotEmpty() }
    }

    private fun enter(amount: String) {
        (host.view(R.id.limitInput) as TextView).text = amount
        host.idle()
    }

    /** The limits row opens the card's limits; a raised limit is saved past the second factor's code and the card screen shows again. */
    @Test
    fun aRaisedLimitIsSavedPastTheSecondFactor() {
        openLimits()
        assertEquals("100000", host.text(R.id.limitInput))
        enter("150000")
        assertEquals("Можно до 500000 ₽", host.text(R.id.limitHint))
        host.view(R.id.limitSave).performClick()
        host.type(host.sentCode())
        host.idleUntil { host.screen() is CardDetailsFragment && host.screen()?.view != null }
        assertEquals("150000", host.server.cardLimit(host.uid, "card-1", "day_limit")?.toPlainString())
    }

    /** A limit above its period's maximum is refused with the server's reason; a lowered one is saved without a code. */
    @Test
    fun aLimitAboveTheMaximumIsRefusedAndALoweredOneNeedsNoCode() {
        openLimits()
        (host.view(R.id.limitPeriods) as RadioGroup).getChildAt(1).performClick()
        host.idle()
        assertEquals("500000", host.text(R.id.limitInput))
        enter("2000000")
        assertEquals("Больше 1500000 ₽ установить нельзя", host.text(R.id.limitHint))
        host.view(R.id.limitSave).performClick()
        host.idleUntil { host.text(R.id.limitError) == "Лимит не может быть больше 1500000 ₽" }
        assertEquals("500000", host.server.cardLimit(host.uid, "card-1", "month_limit")?.toPlainString())

        enter("300000")
        host.view(R.id.limitSave).performClick()
        host.idleUntil { host.screen() is CardDetailsFragment && host.screen()?.view != null }
        assertEquals("300000", host.server.cardLimit(host.uid, "card-1", "month_limit")?.toPlainString())
        assertEquals(null, host.server.sentCodes[host.uid])
    }
}
