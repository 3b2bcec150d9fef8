/*
 * Shows a payment-method picker in a bottom dialog: it embeds a WalletView inside a BaseEditView
 * and gives it the OrderBuilder read from the fragment arguments. When the user picks a payment,
 * it sends the choice back through the host's Router under "RESULT_PAYMENT_SELECTED" and closes.
 * The view's back button and the dialog's back press close the screen through that same router.
 * The host activity must be a PaymentActivity, which injects the dependencies in onCreate, and a
 * BaseRouterProvider, which supplies the router.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.select

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import args.OrderBuilderArgs
import dialogs.BaseBottomDialogFragment
import javax.inject.Inject
import ru.elranor.navigation.BaseRouterProvider
import paymentrouting.Router
import params.ScreenParams
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletView
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R

internal class SelectPaymentDialogFragment : BaseBottomDialogFragment() {

    private val orderBuilder: OrderBuilder by lazy {
        // Lazy, so the arguments are read on first use. The !! throws if the arguments hold no
        // order builder.
        OrderBuilderArgs.readOrderBuilder(requireArguments())!!
    }

    @Inject
    lateinit var clientApi: ClientApi

    @Inject
    lateinit var tankerSdk: TankerSdk

    /**
     * Both casts throw unless the host implements BaseRouterProvider and its router is a Router.
     */
    private val router: Router by lazy {
        (requireActivity() as BaseRouterProvider).router as Router
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as PaymentActivity).paymentComponent.selectPaymentComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return BaseEditView(requireContext()).apply {
            // With a fixed id and saving enabled, the container's view state can be saved and
            // restored under this id.
            id = R.id.walletContainer
            isSaveEnabled = true
            addView(
                WalletView(requireContext()).apply {

                    this.orderBuilder = this@SelectPaymentDialogFragment.orderBuilder
                    swipeRefresh = false
                    screenParams = ScreenParams(true, false, false)
                    setOnBackClickListener {
                        this@SelectPaymentDialogFragment.router.close()
                    }
                    // When change is true, nothing is emitted and the dialog stays open. Otherwise
                    // the result is emitted first, then the screen closes.
                    onPaymentSelected = { change, payment ->
                        if (!change) {
                            this@SelectPaymentDialogFragment.router.emitResult("RESULT_PAYMENT_SELECTED", payment)
                            this@SelectPaymentDialogFragment.router.close()
                        }
                    }
                }
            )
        }
    }

    /**
     * Both ways of creating the dialog return PaymentBottomDialog, so back presses always go to
     * the router.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        PaymentBottomDialog(requireContext())

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog =
        PaymentBottomDialog(requireContext())

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class PaymentBottomDialog(context: Context) : TankerBottomDialog(context) {
        /**
         * This does not call super, so a back press only closes through the router and never
         * dismisses the dialog directly.
         */
        override fun onBackPressed() {
            router.close()
        }
    }

    companion object
}
