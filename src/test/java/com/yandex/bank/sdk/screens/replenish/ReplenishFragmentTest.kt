/*
 * Exercises the top-up screen end to end against the host's test server, which holds balances,
 * cards, phones and 3-D Secure checks and is read back to prove whether money arrived. Helpers
 * open the screen and wait for the default card, type an amount and press the action button,
 * switch the payment method through the bottom sheet, and read the 3-D Secure page from the
 * screen's web view container. Each test seeds the server, drives the views, then compares the
 * shown status with the server's balance. Once a result shows, the same action button serves as
 * done or retry.
 */
package com.yandex.bank.sdk.screens.replenish

import android.os.Looper
import android.text.Selection
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.feature.transfer.internal.screens.result.presentation.TransferResultFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishFragment
import com.yandex.bank.sdk.screens.upgrade.presentation.main.UpgradeFragment
import com.yandex.bank.widgets.common.MoneyInputView
import com.yandex.bank.widgets.common.ReplenishSuggestView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/**
 * The top-up screen: an amount paid into the account with one of the user's cards (after its bank's 3-D Secure page,
 * if the bank checks it), within the account's limits, or pulled by SBP from the user's account at another bank.
 */
@RunWith(RobolectricTestRunner::class)
class ReplenishFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** Opens the top-up and waits for the user's card to be chosen. */
    private fun openTopup(card: String = "Карта •• 4242") {
        // The agreement id is built from the host's uid, so the link names this user's own
        // account.
        host.open("bank://screen.open/topup?agreement_id=agreement-${host.uid}")
        host.idleUntil { host.screen() is ReplenishFragment && host.shown(R.id.paymentMethod) }
        // The card the server has is expected as the chosen method unless the caller passes
        // another title.
        assertEquals(card, host.text(R.id.paymentMethod))
    }

    /** Types [amount] and presses the screen's button. */
    private fun pay(amount: String) {
        (host.view(R.id.moneyInput) as MoneyInputView).editText.setText(amount)
        // Idling lets the typed amount reach the screen before the press reads it.
        host.idle()
        host.view(R.id.replenishActionButton).performClick()
    }

    @Test
    fun mainScreenButtonTopsUpBySuggestedAmountAndTheMainScreenShowsTheNewBalance() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        host.open("bank://screen.open/products")
        host.idleUntil { host.screen() is MainFragment && host.screen()?.view?.findViewById<View>(R.id.productAction)?.isShown == true }
        assertEquals("500 ₽", host.text(R.id.productTitle))

        host.view(R.id.productAction).performClick()
        host.idleUntil { host.screen() is ReplenishFragment && host.shown(R.id.paymentMethod) }
        // The suggested amount sets the amount to pay.
        val suggests = host.view(R.id.suggests) as RecyclerView
        // Three suggested amounts are expected, and each list item is a ViewGroup whose first
        // child is the suggestion view. single fails unless exactly one item reads "1000 ₽"; added
        // to the 500 deposited, that makes the 1500 checked below.
        host.idleUntil { suggests.childCount == 3 }
        (0 until suggests.childCount).map { (suggests.getChildAt(it) as ViewGroup).getChildAt(0) as ReplenishSuggestView }
            .single { it.value == "1000 ₽" }.performClick()
        host.idle()
        host.view(R.id.replenishActionButton).performClick()
        host.waitFor { host.shown(R.id.replenishResultAmount) }
        assertEquals("Счёт пополнен", host.text(R.id.replenishStatusMessage))
        assertEquals(BigDecimal(1500), host.server.balance(host.uid))

        // After the result, the action button leaves the screen, and the main screen must show the
        // new balance of 1500.
        host.view(R.id.replenishActionButton).performClick()
        host.idleUntil { host.screen() is MainFragment && host.screen()?.view?.findViewById<TextView>(R.id.productTitle)?.text?.toString() == "1500 ₽" }
    }

    /** Chooses [title] in the payment methods' sheet. */
    private fun choose(title: String) {
        host.view(R.id.paymentMethod).performClick()
        host.idle()
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)
        // The sheet is taken as the content view's last child, so it must be the view added most
        // recently; any other view there fails the cast.
        val sheet = content.getChildAt(content.childCount - 1) as BottomSheetDialogView
        val methods = sheet.binding.content.getChildAt(0) as ViewGroup
        (0 until methods.childCount).map { methods.getChildAt(it) as TextView }.single { it.text == title }.performClick()
        sheet.binding.primaryButton.performClick()
        host.idle()
        assertEquals(title, host.text(R.id.paymentMethod))
        // A null parent shows that the primary button took the sheet off the screen.
        assertEquals(null, sheet.parent)
    }

    @Test
    fun aBankOfTheUsersPhoneChosenBySbpPullsTheAmountAndItsTransferResultShowsTheTopUp() {
        host.server.deposit(host.uid, BigDecimal(100))
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        // The server gets both the user's phone and that phone's bank, which lets the methods
        // sheet offer that bank for an SBP pull.
        host.server.setPhone(host.uid, "+79001112233")
        host.server.addPhone("+79001112233", "Иван", "bank-south")
        openTopup()
        choose("Банк Юг")

        pay("300")
        host.idleUntil { host.screen() is TransferResultFragment }
        host.waitFor { host.text(R.id.transferTitle) == "Счёт пополнен" }
        // The 100 deposited plus the 300 pulled gives 400.
        assertEquals(BigDecimal(400), host.server.balance(host.uid))
    }

    @Test
    fun anAmountOutsideTheLimitsIsNotPaidAndTheLimitShows() {
        host.server.deposit(host.uid, BigDecimal(100))
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        openTopup()

        // 5 is below the 10 minimum that the tooltip names, so no payment starts. The tooltip is
        // read as the latest popup window the application's shadow recorded.
        pay("5")
        host.idle()
        val tooltip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals("Не меньше 10 ₽", tooltip.findViewById<TextView>(R.id.bubbleSubtitleText).text.toString())
        // Far above the limit: the keyboard stays, no status appears and the balance keeps its
        // first 100.
        pay("600000")
        // Long enough for a payment to end, had one been made.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        assertTrue(host.shown(R.id.keyboard))
        assertEquals(View.GONE, host.view(R.id.replenishStatusMessage).visibility)
        assertEquals(BigDecimal(100), host.server.balance(host.uid))
    }

    /** Backspace over digits selected from their end back to their start erases them. */
    @Test
    fun backspaceOverABackwardSelectionErasesIt() {
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        openTopup()
        val input = host.view(R.id.moneyInput) as MoneyInputView
        input.setText("300")
        host.idle()
        // Anchor 3 and cursor 1 select the "00" of "300" backward; erasing them leaves 3.
        Selection.setSelection(input.editText.text, 3, 1)
        (host.view(R.id.keyboard) as ViewGroup).touchables.single { (it as? TextView)?.text == "Стереть" }.performClick()
        host.idle()
        assertEquals(BigDecimal(3), input.textAsDecimal)
    }

    @Test
    fun aChosenCardThatIsDeclinedShowsTheErrorAndRetryGoesBackToTheAmount() {
        host.server.deposit(host.uid, BigDecimal(100))
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        // This card is set to be declined, so paying with it must leave the balance at 100.
        host.server.addPaymentCard(host.uid, "card-2", "Карта •• 0000", declines = true)
        openTopup()
        choose("Карта •• 0000")

        pay("300")
        host.waitFor { host.text(R.id.replenishStatusMessage) == "Не удалось пополнить счёт" && host.shown(R.id.replenishStatusMessage) }
        assertEquals(BigDecimal(100), host.server.balance(host.uid))

        // Once the failure shows, the action button acts as retry and brings back amount entry
        // with its keyboard.
        host.view(R.id.replenishActionButton).performClick()
        host.idleUntil { host.shown(R.id.keyboard) }
        assertEquals(View.GONE, host.view(R.id.replenishStatusMessage).visibility)
    }

    @Test
    fun anAnonymousUsersAddAccountRowOpensTheSimplifiedIdentification() {
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        openTopup()
        host.view(R.id.paymentMethod).performClick()
        host.idle()
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)
        // Same sheet lookup as in choose, but this row opens another screen instead of choosing a
        // method, so the sheet's primary button is not pressed.
        val methods = (content.getChildAt(content.childCount - 1) as BottomSheetDialogView).binding.content.getChildAt(0) as ViewGroup
        (0 until methods.childCount).map { methods.getChildAt(it) as TextView }.single { it.text == "Добавить счёт в другом банке" }.performClick()
        host.idleUntil { host.screen() is UpgradeFragment && host.shown(R.id.recyclerForm) }
    }

    /** The screen's web view, once it shows a page. */
    private fun checkPage() = ((host.view(R.id.webView3ds_container) as ViewGroup).getChildAt(0) as? WebView)
        ?.takeIf { it.visibility == View.VISIBLE }?.let { shadowOf(it).lastLoadedUrl }

    /** Pays 300 with a card whose bank checks it, and waits for the check's page. */
    private fun payWithACheckedCard(): String {
        host.server.deposit(host.uid, BigDecimal(100))
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        // Marks card-1 as checked by its bank, so paying with it stops at the 3-D Secure page.
        host.server.putCheck3ds(host.uid, "card-1")
        openTopup()
        pay("300")
        host.waitFor { checkPage() != null }
        // No money moves while the check is open.
        assertEquals(BigDecimal(100), host.server.balance(host.uid))
        // The page URL is returned so a test can confirm or decline that check on the server.
        return checkPage()!!
    }

    @Test
    fun aCardItsBankChecksShowsTheCheckPageAndIsPaidInOnceThePayerConfirmsIt() {
        host.server.confirm3ds(payWithACheckedCard())
        host.waitFor { host.shown(R.id.replenishResultAmount) }
        assertEquals("Счёт пополнен", host.text(R.id.replenishStatusMessage))
        assertEquals(BigDecimal(400), host.server.balance(host.uid))
        // Once the payment completes, the check page is off the screen.
        assertEquals(null, checkPage())
    }

    @Test
    fun aCheckThePayerDeclinesFailsTheTopUp() {
        host.server.confirm3ds(payWithACheckedCard(), confirmed = false)
        host.waitFor { host.text(R.id.replenishStatusMessage) == "Не удалось пополнить счёт" && host.shown(R.id.replenishStatusMessage) }
        // The failure stays: nothing after it turns the screen back to the payment in progress.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        assertEquals("Не удалось пополнить счёт", host.text(R.id.replenishStatusMessage))
        // A declined check also takes its page away, and the balance stays at 100.
        assertEquals(null, checkPage())
        assertEquals(BigDecimal(100), host.server.balance(host.uid))
    }
}
