/*
 * Shows a ValidatorView, for the order id passed in its arguments, inside a full-height bottom
 * sheet that a tap outside cannot dismiss. onCreate reads the client API and polling manager from
 * the SDK component, and onCreateView depends on them. When the user closes the validator, the
 * dialog posts VALIDATE_RESULT through the hosting PaymentActivity's payment router and exits.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.validation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialogs.BaseBottomDialogFragment as BaseTankerDialogFragment
import paymentrouting.Router as PaymentRouter
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.ValidatorView
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

internal class ValidateFragmentDialog : BaseTankerDialogFragment() {

    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Assigned in onCreate, so reading it earlier throws.
     */
    private lateinit var clientApi: ClientApi
    private lateinit var stationPollingManager: StationPollingManager

    /**
     * This is resolved on first use, when close is tapped. The cast throws if the host is not a
     * PaymentActivity.
     */
    private val paymentRouter: PaymentRouter by lazy {
        (activity as PaymentActivity).paymentComponent.router
    }

    companion object {
        /**
         * This argument key carries the order id that becomes the validator id.
         */
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            enabled = false
            bottomView.scrollLock = true
            // Outside taps are ignored, so the close button in the validator is the way out.
            setCanceledOnTouchOutside(false)
            findViewById<View>(R.id.divider).showIf(false)
            setSheetHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createBottomDialog(savedInstanceState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dependencies = TankerSdk.sdkComponent

        clientApi = dependencies.clientApi
        stationPollingManager = dependencies.pollingManager
    }

    /**
     * requireArguments throws when the fragment has no arguments. A missing id becomes an empty
     * string.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ValidatorView(
        context = requireContext(),
        validatorId = requireArguments().getString(KEY_ORDER_ID, ""),
        subscribeApi = clientApi,
        stationPollingManager = stationPollingManager,
    )

    /**
     * The listener is cleared before super so the destroyed view no longer holds a lambda that
     * captures this fragment's router.
     */
    override fun onDestroyView() {
        (getView() as? ValidatorView)?.onCloseClickListener = null
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Closing sends Unit under VALIDATE_RESULT to listeners on the payment router, then leaves
        // the screen.
        super.onViewCreated(view, savedInstanceState)

        (view as ValidatorView).onCloseClickListener = {
            paymentRouter.sendResult("VALIDATE_RESULT", Unit)
            paymentRouter.exit()
        }
    }

    fun clearCache() {
        viewCache.clear()
    }
}
