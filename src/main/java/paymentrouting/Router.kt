package paymentrouting

import android.content.Intent
import closeflow.CloseFlow
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import com.github.terrakok.cicerone.androidx.ActivityScreen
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
        navigateTo(ActivityScreen { MasterPassActivity.createIntent(it, phone, MasterPassMode.VerifyAccount) })

    /**
     * SBP payments run in the card payment SDK, which this flow cannot reach: the attempt is
     * answered as failed on "SBP_PAYMENT_RESULT", so the paying screen reports it to the server.
     */
    fun startSbpPayment(account: TankerSdkAccount, token: String, save: Boolean) =
        TankerSdk.paymentSessionFactory.sendResult("SBP_PAYMENT_RESULT", IllegalStateException("SBP payment is unavailable"))
}
