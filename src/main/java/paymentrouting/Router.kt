package paymentrouting

import android.content.Intent
import android.net.Uri
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.view.navigation.ConstructorDialogScreen
import closeflow.CloseFlow
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import androidx.core.os.bundleOf
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.view.navigation.MasterPassPaymentScreen
import ru.elranor.android.sdk.navigator.view.navigation.PaymentCheckoutScreen
import ru.elranor.android.sdk.navigator.view.navigation.RefuelPayingScreen
import ru.elranor.android.sdk.navigator.view.navigation.SelectVehicleScreen
import ru.elranor.android.sdk.navigator.view.navigation.SelectPaymentScreen
import ru.elranor.android.sdk.navigator.view.navigation.TipsRecipientScreen
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayFragment
import navigation.CloseScreen
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.activities.BarcodeActivity
import ru.elranor.android.sdk.navigator.view.navigation.ValidatorFragmentScreen
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity
import screens.ShowIDramPayment

/**
 * The router of the payment flow (PaymentActivity): its screens open on it, and it carries their
 * results.
 */
open class Router : ru.elranor.navigation.Router() {

    fun close() = exit()

    fun goBack() = exit()

    fun openPayment(orderBuilder: OrderBuilder) = navigateTo(PaymentCheckoutScreen(orderBuilder))

    fun restorePayment(orderBuilder: OrderBuilder, fromRedirectUrl: Boolean) = navigateTo(RefuelPayingScreen(orderBuilder, fromRedirectUrl))

    fun openMasterMassPayment(orderBuilder: OrderBuilder) = navigateTo(MasterPassPaymentScreen(orderBuilder))

    fun openSelectPayment(orderBuilder: OrderBuilder) = navigateTo(SelectPaymentScreen(orderBuilder))

    fun openPaymentSelection(orderBuilder: OrderBuilder) = openSelectPayment(orderBuilder)

    fun showPaymentMethods(orderBuilder: OrderBuilder) = openSelectPayment(orderBuilder)

    fun openGooglePay(amount: Double, settings: GooglePayResponse) = replaceScreen(FragmentScreen {
        GooglePayFragment().apply { arguments = bundleOf("KEY_SETTINGS" to settings, "KEY_TOTAL_PRICE" to amount) }
    })

    /** Pays the order on the paying screen (the checkout closes first). */
    fun openOrder(orderBuilder: OrderBuilder, needOpenPaymentOnFailure: Boolean = true) =
        navigateTo(RefuelPayingScreen(orderBuilder, false))

    /** Opens the promo code's deep link (its title is the promo code's name). */
    fun openDeepLink(deepLink: String?, promoCodeName: String?) = deepLink?.takeIf { it.isNotBlank() }?.let { link ->
        navigateTo(ActivityScreen { Intent(Intent.ACTION_VIEW, Uri.parse(link)) })
    }

    fun showInformation(information: ConstructorViewData) =
        navigateTo(ConstructorDialogScreen(information, null, Constants.Event.ServiceFeeInfo))

    fun selectRefueller(stationId: String) = navigateTo(TipsRecipientScreen(stationId))

    /** The corporate card's vehicles (SelectVehicleScreen): the one chosen comes back as RESULT_VEHICLE_SELECTED. */
    fun selectVehicle(paymentId: String) = navigateTo(SelectVehicleScreen(paymentId))

    /** The server found the order's column free (no order at it any more): the flow ends. */
    fun onColumnFree() = finishChain()

    fun emitResult(key: String, data: Any) = sendResult(key, data)

    fun subscribeResult(key: String, listener: ResultListener): ResultListenerHandler = setResultListener(key, listener)

    /** Closes every screen of the flow and its host. */
    fun navigate(command: CloseFlow) = finishChain()

    /** Closes the top screen of the flow. */
    fun navigateTo(command: CloseScreen) = exit()

    fun showValidate(orderId: String) = navigateTo(ValidatorFragmentScreen(orderId))

    fun showBarcode(barcode: String, description: String?) = navigateTo(ActivityScreen {
        Intent(it, BarcodeActivity::class.java)
            .putExtra(BarcodeActivity.KEY_BARCODE, barcode)
            .putExtra(BarcodeActivity.KEY_DESCRIPTION, description)
    })

    internal fun showDebtError(account: TankerSdkAccount, externalData: ExternalEnvironmentData) =
        navigateTo(ActivityScreen { DebtOffActivity.createIntent(it, account, externalData) })

    fun showIDram(screen: ShowIDramPayment) = navigateTo(screen)

    fun showMasterPassVerify(phone: String, type: MasterPass.VerificationType) =
        navigateTo(ActivityScreen { MasterPassActivity.createIntent(it, phone, MasterPassMode.VerifyAccount, type) })

    /**
     * SBP payments run in the card payment SDK, which this flow cannot reach: the attempt is
     * answered as failed on "SBP_PAYMENT_RESULT", so the paying screen reports it to the server.
     */
    fun startSbpPayment(account: TankerSdkAccount, token: String, save: Boolean) =
        TankerSdk.paymentSessionFactory.sendResult("SBP_PAYMENT_RESULT", IllegalStateException("SBP payment is unavailable"))
}
