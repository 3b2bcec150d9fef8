package ru.elranor.android.sdk.navigator.view.views.fuel

import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.ActivityScreen
import paymentrouting.DismissDialogCommand
import routing.DialogState
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.navigation.Router

/**
 * The router of the order sheet's screens. Besides opening and closing screens it carries the
 * flow's own commands (commands.ProceedToOrder, PostPayPolling, ...) to the sheet, which decides the
 * next screen; callback closes the sheet in the host.
 */
open class FuelFlowRouter(val callback: (() -> Unit)?) : Router() {

    /** Where the flow's own commands go (the sheet's view model sets it). */
    var onFlowCommand: (FlowCommand) -> Unit = {}

    fun execute(command: Command) = executeCommands(command)

    fun executeCommand(command: Command) = execute(command)

    fun navigate(screen: Screen) = execute(Forward(screen))

    fun push(screen: Screen) = navigateTo(screen)

    fun close() = exit()

    /** Opens [state]'s dialog over the sheet, or closes the sheet's open dialogs. */
    fun showDialog(state: DialogState) = state.screen?.let(::navigate) ?: execute(DismissDialogCommand())

    /** Pays for the order being built in the payment flow (PaymentActivity), for [account] on [environment]'s server. */
    internal fun openPayment(orderBuilder: OrderBuilder, account: TankerSdkAccount, environment: TankerSdkEnvironment) =
        navigate(ActivityScreen {
            PaymentActivity.intentHelper.createIntent(it, PaymentScreenParams.OrderPay(orderBuilder), account, environment.url)
        })
}
