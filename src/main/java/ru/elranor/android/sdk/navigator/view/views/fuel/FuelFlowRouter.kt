package ru.elranor.android.sdk.navigator.view.views.fuel

import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Screen
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import commands.ProceedToOrder
import kotlinx.coroutines.launch
import paymentrouting.DismissDialogCommand
import routing.DialogState
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorActivity
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorSource
import ru.elranor.android.sdk.navigator.view.views.car.select.CarSelectableRouter
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.navigation.Router

/**
 * The router of the order sheet's screens. Besides opening and closing screens it carries the
 * flow's own commands (commands.ProceedToOrder, PostPayPolling, ...) to the sheet, which decides the
 * next screen; callback closes the sheet in the host.
 */
open class FuelFlowRouter(val callback: (() -> Unit)?) : Router(), CarSelectableRouter {

    /** Where the flow's own commands go (the sheet's view model sets it). */
    var onFlowCommand: (FlowCommand) -> Unit = {}

    fun execute(command: Command) = executeCommands(command)

    fun executeCommand(command: Command) = execute(command)

    fun navigate(screen: Screen) = execute(Forward(screen))

    fun push(screen: Screen) = navigateTo(screen)

    fun close() = exit()

    /** The car of a MasterPass-billed order is chosen: on to the order's amount. */
    override fun onCarSelected() = onFlowCommand(ProceedToOrder(true))

    /** Adds a car (CarCreatorActivity); the car choice reloads its list when one is added. */
    override fun openCarInfo() = navigate(ActivityScreen {
        Intent(it, CarCreatorActivity::class.java).putExtra("KEY_EXTRA", CarCreatorSource.Opet)
    })

    /** Asks the host to sign in with another account. */
    override fun changeAccount() {
        TankerSdk.getNavigator().scopes.launch { AuthProviderImpl.requestAuth() }
    }

    /** Opens [state]'s dialog over the sheet, or closes the sheet's open dialogs. */
    fun showDialog(state: DialogState) = state.screen?.let(::navigate) ?: execute(DismissDialogCommand())

    /**
     * Pays for the order being built in the payment flow (PaymentActivity), for [account] on [environment]'s server;
     * a [restored] order (one under way that the session restored) is followed there on its status screen instead.
     */
    internal fun openPayment(orderBuilder: OrderBuilder, account: TankerSdkAccount, environment: TankerSdkEnvironment, restored: Boolean = false) =
        navigate(ActivityScreen {
            val params = if (restored) PaymentScreenParams.OrderPay(orderBuilder, false) else PaymentScreenParams.OrderPay(orderBuilder)
            PaymentActivity.intentHelper.createIntent(it, params, account, environment.url)
        })
}
