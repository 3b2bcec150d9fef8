/*
 * Bottom dialog that hosts a ValidatorView for the order id passed in its arguments. onCreate
 * pulls ClientApi and StationPollingManager from the host PaymentActivity's component, and
 * onCreateView then hands them to the view. The dialog cannot be swiped away, scroll-locked
 * content cannot move, and touches outside do not cancel it. It closes through the view's close
 * listener, which sends "VALIDATE_RESULT" and closes the payment router.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.validate

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import di.PaymentComponentImpl
import di.PaymentSubcomponentImpl
import dialogs.BaseBottomDialogFragment
import ru.elranor.navigation.BaseRouterProvider
import payment.PaymentRouter
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.ValidatorView
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.PaymentActivity
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

internal class ValidateFragmentDialog : BaseBottomDialogFragment() {

    /**
     * The host activity must be a BaseRouterProvider whose router is a PaymentRouter; otherwise
     * the cast fails on first use.
     */
    private val paymentRouter: PaymentRouter by lazy {
        (activity as BaseRouterProvider).router as PaymentRouter
    }

    internal lateinit var clientApi: ClientApi

    internal lateinit var stationPollingManager: StationPollingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a PaymentActivity whose component is a PaymentSubcomponentImpl, and the
        // dependencies come from that component's parent. This has to run before onCreateView
        // reads the lateinit fields.
        val component = ((activity as PaymentActivity).componentHolder().component() as PaymentSubcomponentImpl).parent
        clientApi = component.clientApiProvider.get()
        stationPollingManager = PaymentComponentImpl.stationPollingManager(component)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createTankerDialog(savedInstanceState)

    override fun createTankerDialog(bundle: Bundle?): TankerBottomDialog {

        return super.createTankerDialog(bundle).apply {
            // With swiping, scrolling and outside touches all disabled, the close button is the
            // only way out that this dialog sets up.
            swipeEnabled = false
            scrollLayout.setScrollLock(true)
            setCanceledOnTouchOutside(false)
            findViewById<View>(R.id.divider).setVisible(false)
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * requireArguments throws if no arguments were set, and a missing order id becomes an empty
     * string.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ValidatorView(
        requireContext(),
        requireArguments().getString(KEY_ORDER_ID, ""),
        clientApi,
        stationPollingManager
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ValidatorView).setOnCloseClickListener {
            // The result is sent before the router closes, so a listener registered on the key
            // receives it.
            paymentRouter.sendResult("VALIDATE_RESULT", Unit)
            paymentRouter.close()
        }
    }

    override fun onDestroyView() {
        (view as? ValidatorView)?.setOnCloseClickListener(null)
        super.onDestroyView()
    }

    companion object {
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"
    }

}
