/*
 * Shows the progress of a payment in a bottom dialog that cannot be dismissed by touching outside
 * it, driven by a PayingViewModel. On creation the fragment reads an order builder and a redirect
 * flag from its arguments. It feeds them into a paying component builder taken from the host
 * PaymentActivity and uses the result to build the view model through a factory. Whenever a view
 * lifecycle owner appears, it observes the view model's live data and turns loading, result and
 * barcode updates into changes on buttons, texts and images. Clicks set up in onViewCreated go the
 * other way, calling cancelOrder, startSbpPayment or the router.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.paying

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dagger.internal.Preconditions
import di.PayingComponentBuilder
import dialogs.BaseBottomDialogFragment as BottomDialogFragment
import resources.ColorResolver
import listeners.clicks
import livedata.observe
import idram.IDramManager
import ru.elranor.android.masterpass.MasterPassComponent
import logging.OrderLogger
import ru.elranor.android.sdk.navigator.TankerSdk
import toast.ToastManager
import android.widget.Toast
import navigation.CloseScreen
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.ui.TankerCircularProgressView
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.visible
import ru.elranor.utils.extensions.visibleOrGone
import ru.elranor.utils.extensions.visibleOrInvisible
import ru.yandex.mobile.gasstations.R
import navigation.PayingViewState as PaymentState
import viewmodels.ViewModelUtils

internal class PayingFragmentDialog : BottomDialogFragment() {

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onViewCreated, so the click
     * handlers and observers below can rely on it being set.
     */
    lateinit var viewModel: PayingViewModel

    companion object {
        /**
         * Reads the serialized order builder stored under "KEY_ORDER_BUILDER". API 33 and later
         * use the typed overload, and earlier versions cast the untyped result. In both cases a
         * missing entry, or an object of another type, ends in a NullPointerException from the
         * final !!.
         */
        fun PayingFragmentDialog.extractOrderBuilder(): OrderBuilder {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable("KEY_ORDER_BUILDER", OrderBuilder::class.java)
            } else {
                @Suppress("DEPRECATION")
                requireArguments().getSerializable("KEY_ORDER_BUILDER") as? OrderBuilder
            }!!
        }
    }

    /**
     * Turns the cancel button into a close button for terminal states: it is re-enabled and
     * relabelled, and a click asks the router to close the screen instead of cancelling the order.
     */
    private fun showCloseButton() {
        requireView().findViewById<Button>(R.id.tankerCancelBtn).apply {
            isEnabled = true
            setText(R.string.button_close)
            clicks { viewModel.router.navigateTo(CloseScreen(null)) }
            visible()
        }
    }

    /**
     * Locks the dialog in place while paying: scrolling of the bottom view is locked, touches
     * outside no longer cancel it, the divider is removed and the content background is cleared.
     */
    final override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            enabled = false
            bottomView.scrollLock = true
            setCanceledOnTouchOutside(false)
            findViewById<View>(R.id.divider).visibleOrGone(false)
            bottomView.setContentBackground(null)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fill the paying component builder and check that every requirement is set
        val builder = (activity as PaymentActivity).paymentComponent.payingComponentBuilder() as PayingComponentBuilder
        // The host activity must be a PaymentActivity, otherwise the cast above throws
        // ClassCastException before anything is set.
        builder.fragment = this
        builder.orderBuilder = extractOrderBuilder()
        // getBoolean returns false when the key is absent, so a missing flag is read as not coming
        // from a redirect.
        builder.fromRedirect = requireArguments().getBoolean("KEY_FROM_REDIRECT_URL")
        // Each required builder field must be non-null here, and these checks run before the
        // values are read back below.
        Preconditions.checkBuilderRequirement(builder.fragment!!, PayingFragmentDialog::class.java)
        Preconditions.checkBuilderRequirement(builder.orderBuilder!!, OrderBuilder::class.java)
        Preconditions.checkBuilderRequirement(builder.fromRedirect!!, Boolean::class.javaObjectType)

        val component = builder.paymentComponent
        val fragment = builder.fragment!!
        val orderBuilder = builder.orderBuilder!!
        val fromRedirect = builder.fromRedirect!!
        val sdkComponent = TankerSdk.sdkComponent
        // Dependencies come from the payment component, the global SDK component and new instances
        // bound to this context. The order logger and toast manager take the application context,
        // and the final argument is null.
        val factory = PayingViewModel.PayingViewModelFactory(
            fragment,
            component.router,
            orderBuilder,
            OrderLogger(requireContext().applicationContext),
            sdkComponent.sessionService,
            TankerSdk,
            OrderInteractor(sdkComponent.clientApi, LocationProvider(), TankerSdk),
            MasterPassComponent.get(requireContext()).manager,
            sdkComponent.pollingManager,
            component.account,
            component.externalEnvironmentData,
            fromRedirect,
            IDramManager(requireContext()),
            ToastManager(requireContext().applicationContext, Toast.LENGTH_SHORT),
            null
        )
        // The view model is obtained through ViewModelUtils with the factory above, using this
        // fragment as the owner.
        viewModel = ViewModelUtils.get(fragment, PayingViewModel::class.java, factory) as PayingViewModel

        // Observers are registered for each new view lifecycle owner, so a view created again gets
        // a fresh set bound to its own lifecycle. A null owner, seen when the view is destroyed,
        // registers nothing.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) {
                // Both cancel buttons follow canCancel together, gaining or losing enabled state
                // and clickability at the same time.
                observe(viewModel.canCancel, owner) {
                    requireView().findViewById<Button>(R.id.tankerCancelBtn).apply {
                        isEnabled = it
                        isClickable = it
                    }
                    requireView().findViewById<Button>(R.id.sbpCancelBtn).apply {
                        isEnabled = it
                        isClickable = it
                    }
                }

                observe(viewModel.userCanceled, owner) {
                    // Once the user has cancelled, exactly one cancel button is shown:
                    // sbpCancelBtn when sbpRetryEnabled is true, and tankerCancelBtn when it is
                    // false or still null. When userCanceled is false, both buttons are gone.
                    requireView().findViewById<Button>(R.id.sbpCancelBtn).visibleOrGone(it && viewModel.sbpRetryEnabled.value == true)
                    requireView().findViewById<Button>(R.id.tankerCancelBtn).visibleOrGone(it && viewModel.sbpRetryEnabled.value != true)
                }

                // The barcode arrives as Base64 text paired with a message to show beside it.
                observe(viewModel.barcodeData, owner) { data ->
                    val (barcode, message) = data
                    // Any failure to decode the Base64 or the image leaves bitmap null.
                    // BitmapFactory also returns null for bytes it cannot decode, and the image
                    // view is then cleared.
                    val bitmap = try {
                        val decodedString = Base64.decode(barcode, Base64.NO_WRAP)
                        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    } catch (e: Throwable) {
                        null
                    }
                    requireView().findViewById<TextView>(R.id.barcodeMessageTv).text = message
                    requireView().findViewById<ImageView>(R.id.barcodeIv).setImageBitmap(bitmap)
                    // The frame is shown even when no bitmap could be decoded, so the message
                    // still appears.
                    requireView().findViewById<LinearLayout>(R.id.barcodeFrame).visible()
                }

                // Invisible rather than gone keeps the bank button's space in the layout when SBP
                // retry is off.
                observe(viewModel.sbpRetryEnabled, owner) { isEnable ->
                    requireView().findViewById<PaymentButton>(R.id.toBankBtn).visibleOrInvisible(isEnable)
                }

                // The progress indicator is visible only in Loading. The Loading branch does not
                // hide statusIv, so an icon set by an earlier state stays on screen.
                observe(viewModel.viewState, owner) { state ->
                    requireView().findViewById<TankerCircularProgressView>(R.id.progressIv).visibleOrInvisible(state is PaymentState.Loading)
                    when (state) {
                        is PaymentState.Loading -> {
                            // A null loading message falls back to the generic loading text.
                            requireView().findViewById<TextView>(R.id.statusTv).text = state.message
                                ?: getString(R.string.tanker_payment_state_loading)
                        }

                        is PaymentState.Success -> {
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                getString(R.string.tanker_payment_state_success)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_success)
                                visible()
                            }
                        }

                        is PaymentState.Error -> {
                            // Error shows the message carried by the state when there is one,
                            // otherwise the failure text. Error and Failure are the only states
                            // that swap the cancel button for a close button.
                            requireView().findViewById<TextView>(R.id.statusTv).text = state.message
                                ?: getString(R.string.tanker_payment_state_failure)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_error)
                                visible()
                            }
                            showCloseButton()
                        }

                        is PaymentState.Failure -> {
                            // Unlike Error, Failure always shows the generic failure text.
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                getString(R.string.tanker_payment_state_failure)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_error)
                                visible()
                            }
                            showCloseButton()
                        }

                        is PaymentState.Completed -> {
                            // Completed renders the same text and icon as Success.
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                getString(R.string.tanker_payment_state_success)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_success)
                                visible()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog comes from createBottomDialog, so the locked-down settings above apply to it.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createBottomDialog(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<PaymentButton>(R.id.toBankBtn).iconDrawable =
            ColorResolver.getDrawable(requireContext(), R.drawable.tanker_ic_bank)
        requireView().findViewById<PaymentButton>(R.id.toBankBtn).title =
            getString(R.string.tanker_button_goto_bank)
        // A click does nothing unless the saved state holds a non-blank
        // "KEY_TRUST_PURCHASE_TOKEN". With one, the bank event is logged first and the SBP payment
        // is then started with that token.
        requireView().findViewById<PaymentButton>(R.id.toBankBtn).clicks {
            viewModel.stateHandle.get<String>("KEY_TRUST_PURCHASE_TOKEN")
                ?.takeIf { it.isNotBlank() }?.let {
                    Analytics.logEvent(Constants.Event.SbpGoToBank)
                    viewModel.startSbpPayment(it)
                }
        }

        // Both cancel buttons start with the same cancelOrder handler, and showCloseButton later
        // sets a close handler on tankerCancelBtn.
        requireView().findViewById<Button>(R.id.tankerCancelBtn).apply {
            clicks {
                viewModel.cancelOrder()
            }
        }
        requireView().findViewById<Button>(R.id.sbpCancelBtn).apply {
            clicks {
                viewModel.cancelOrder()
            }
        }

        // Tapping the barcode shows the current value through the router, and does nothing if no
        // barcode has arrived yet.
        requireView().findViewById<LinearLayout>(R.id.barcodeFrame).apply {
            clicks {
                viewModel.barcodeData.value?.let { (barcode, message) ->
                    viewModel.router.showBarcode(barcode, message)
                }
            }
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(R.layout.tanker_dialog_pre_order, container, false)
    }

    final override fun onDestroyView() {
        super.onDestroyView()
    }
}
