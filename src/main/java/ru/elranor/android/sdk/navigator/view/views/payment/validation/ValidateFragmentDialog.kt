package ru.elranor.android.sdk.navigator.view.views.payment.validation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import di.AppComponentImpl
import di.ScreenComponentImpl
import dialog.BaseTankerDialogFragment
import ru.elranor.navigation.BaseRouterProvider
import payment.PaymentRouter
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.ValidatorView
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

/**
 * Full-height bottom sheet for order validation. The host activity must be a PaymentActivity whose
 * router is a PaymentRouter, or the casts throw.
 */
internal class ValidateFragmentDialog : BaseTankerDialogFragment() {

    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    private lateinit var clientApi: ClientApi
    private lateinit var stationPollingManager: StationPollingManager

    /**
     * Lazy because the activity is only attached after construction.
     */
    private val paymentRouter: PaymentRouter by lazy {
        (activity as BaseRouterProvider).router as PaymentRouter
    }

    companion object {
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
    }

    override fun createTankerDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createTankerDialog(savedInstanceState).apply {
            enabled = false
            bottomView.setScrollLock(true)
            // Outside taps do not dismiss it; the view's close action is the way out.
            setCanceledOnTouchOutside(false)
            findViewById<View>(R.id.divider).showIf(false)
            setSheetHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createTankerDialog(savedInstanceState)

    /**
     * Dependencies must be set here, before onCreateView reads the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dependencies = ((activity as PaymentActivity)
            .paymentComponent
            .screenComponent() as ScreenComponentImpl)
            .appComponent

        clientApi = dependencies.clientApiProvider.get()
        stationPollingManager = AppComponentImpl.stationPollingManager(dependencies)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ValidatorView(
        context = requireContext(),
        orderId = requireArguments().getString(KEY_ORDER_ID, ""),
        clientApi = clientApi,
        stationPollingManager = stationPollingManager,
    )

    /**
     * The listener is cleared before the view goes, so it stops holding the router.
     */
    override fun onDestroyView() {
        (getView() as? ValidatorView)?.onCloseClickListener = null
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as ValidatorView).onCloseClickListener = {
            paymentRouter.sendResult("VALIDATE_RESULT", Unit)
            paymentRouter.close()
        }
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
