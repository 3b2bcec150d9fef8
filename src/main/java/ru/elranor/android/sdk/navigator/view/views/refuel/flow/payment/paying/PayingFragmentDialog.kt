/*
 * Shows a payment's progress in a bottom dialog that can't be cancelled by tapping outside it, and
 * lets the user cancel, go to the bank or open a barcode. onCreate builds the view model through
 * the host PaymentActivity's payment component, using the order builder and redirect flag from the
 * arguments. It then waits for each view lifecycle owner and binds the view model's LiveData to
 * the views. onViewCreated sends button clicks back to the view model or its router.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.paying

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
import dialogs.BaseBottomDialogFragment
import livedata.observeChanges
import navigation.PayingNavigation
import payment.PaymentState
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.ui.TankerCircularProgressView
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.makeVisible
import ru.elranor.utils.extensions.setShown
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import ui.onClick
import utils.getDrawableCompat

internal class PayingFragmentDialog : BaseBottomDialogFragment() {

    lateinit var viewModel: PayingViewModel

    /**
     * Locks the dialog so it stays in place while a payment runs: the dismissible flag is cleared,
     * content scrolling is locked, outside touches don't cancel it, and the divider and content
     * background are removed.
     */
    override fun createDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        val dialog = super.createDialog(savedInstanceState)
        dialog.dismissible = false
        dialog.contentLayout.setScrollLock(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<View>(R.id.divider).setShown(false)
        dialog.contentLayout.setContentBackground(null)
        return dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        createDialog(savedInstanceState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a PaymentActivity, or the cast throws ClassCastException.
        // requireArguments throws IllegalStateException when there are no arguments, and a missing
        // redirect key reads as false.
        viewModel = (activity as PaymentActivity).paymentComponent.payingComponentBuilder()
            .dialog(this)
            .orderBuilder(extractOrderBuilder())
            .fromRedirect(requireArguments().getBoolean("KEY_FROM_REDIRECT_URL"))
            .build()
            .viewModel()
        // The owner LiveData emits null once the view is destroyed, so observers are attached only
        // to a live view owner and are removed with it. This keeps the requireView calls inside
        // them from running without a view.
        viewLifecycleOwnerLiveData.observe(this@PayingFragmentDialog) { viewLifecycleOwner ->
            viewLifecycleOwner?.run {
                viewModel.cancelEnabled.observeChanges(this) {
                    requireView().findViewById<Button>(R.id.tankerCancelBtn).isEnabled = it
                    requireView().findViewById<Button>(R.id.tankerCancelBtn).isClickable = it
                    requireView().findViewById<Button>(R.id.sbpCancelBtn).isEnabled = it
                    requireView().findViewById<Button>(R.id.sbpCancelBtn).isClickable = it
                }

                viewModel.isProgressVisible.observeChanges(this) {
                    // One cancel button is shown only while progress is visible, and
                    // retrySbpEnabled picks which one. With progress true and retrySbp true,
                    // sbpCancelBtn is shown and tankerCancelBtn is hidden; with progress false
                    // both are hidden. retrySbpEnabled is read only when progress changes.
                    requireView().findViewById<Button>(R.id.sbpCancelBtn).setShown(
                        it && viewModel.retrySbpEnabled.value == true
                    )
                    requireView().findViewById<Button>(R.id.tankerCancelBtn).setShown(
                        it && viewModel.retrySbpEnabled.value != true
                    )
                }

                viewModel.barcodeData.observeChanges(this) {
                    // The pair's first element is the Base64 image payload and its second is the
                    // title.
                    val (data: String, title) = it
                    requireView().findViewById<TextView>(R.id.barcodeMessageTv).setText(title)
                    requireView().findViewById<ImageView>(R.id.barcodeIv).setImageBitmap(
                        runCatching {
                            val decodedString: ByteArray = Base64.decode(data, Base64.NO_WRAP)
                            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        }.getOrNull()
                    )
                    requireView().findViewById<LinearLayout>(R.id.barcodeFrame).makeVisible()
                }

                viewModel.retrySbpEnabled.observeChanges(this) { enableReplySbp ->
                    requireView().findViewById<PaymentButton>(R.id.toBankBtn).setVisible(enableReplySbp)
                }

                viewModel.viewState.observeChanges(this) {
                    // The spinner is visible for Loading only, and every other state hides it.
                    requireView().findViewById<TankerCircularProgressView>(R.id.progressIv).setVisible(
                        it is PaymentState.Loading
                    )
                    // Loading and Failure show their own message when it isn't null, or a default
                    // string otherwise. Error always shows the default failure text. Failure and
                    // Error also swap in the close button, and Success and Finished look the same.
                    when (it) {
                        is PaymentState.Loading -> {
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                it.message ?: getString(R.string.tanker_payment_state_loading)
                        }
                        is PaymentState.Failure -> {
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                it.message ?: getString(R.string.tanker_payment_state_failure)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_error)
                                makeVisible()
                            }
                            showCloseButton()
                        }
                        is PaymentState.Error -> {
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                getString(R.string.tanker_payment_state_failure)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_error)
                                makeVisible()
                            }
                            showCloseButton()
                        }
                        is PaymentState.Success -> {
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                getString(R.string.tanker_payment_state_success)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_success)
                                makeVisible()
                            }
                        }
                        is PaymentState.Finished -> {
                            requireView().findViewById<TextView>(R.id.statusTv).text =
                                getString(R.string.tanker_payment_state_success)
                            requireView().findViewById<ImageView>(R.id.statusIv).apply {
                                setImageResource(R.drawable.tanker_ic_payment_success)
                                makeVisible()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns tankerCancelBtn into a close button: it is re-enabled, and its cancelOrder handler is
     * replaced by navigation with a null argument. A later cancelEnabled false can still disable
     * it again.
     */
    private fun showCloseButton() {
        requireView().findViewById<Button>(R.id.tankerCancelBtn).run {
            isEnabled = true
            setText(R.string.button_close)
            onClick {
                viewModel.router.navigate(PayingNavigation(null))
            }
            makeVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PaymentButton>(R.id.toBankBtn).setIconDrawable(
            requireContext().getDrawableCompat(R.drawable.tanker_ic_bank)
        )
        view.findViewById<PaymentButton>(R.id.toBankBtn).setTitle(getString(R.string.tanker_button_goto_bank))
        view.findViewById<PaymentButton>(R.id.toBankBtn).onClick {
            // The token comes from the view model's saved state. If it is missing or blank, the
            // tap does nothing and no analytics event is sent; otherwise the event is reported
            // before payment starts.
            viewModel.savedStateHandle.get<String>("KEY_TRUST_PURCHASE_TOKEN")
                ?.takeIf { it.isNotBlank() }
                ?.let { token ->
                    Analytics.reportEvent(Constants.Event.SbpGoToBank)
                    viewModel.payWithToken(token)
                }
        }

        // Both cancel buttons do the same thing; the isProgressVisible observer decides which one
        // is visible.
        view.findViewById<Button>(R.id.tankerCancelBtn).onClick {
            viewModel.cancelOrder()
        }

        view.findViewById<Button>(R.id.sbpCancelBtn).onClick {
            viewModel.cancelOrder()
        }

        view.findViewById<LinearLayout>(R.id.barcodeFrame).onClick {
            // A tap opens the barcode screen only after barcode data has arrived; before that it
            // does nothing.
            viewModel.barcodeData.value?.let { viewModel.router.showBarcode(it.first, it.second) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.tanker_dialog_pre_order, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * On API 33 and above, the typed getSerializable is used. Older versions use the
         * deprecated untyped call with a safe cast, which the suppression covers. The !! throws
         * NullPointerException when the key is missing or holds another type.
         */
        fun PayingFragmentDialog.extractOrderBuilder(): OrderBuilder {
            @Suppress("DEPRECATION")
            return requireArguments().run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getSerializable("KEY_ORDER_BUILDER", OrderBuilder::class.java)
                } else {
                    getSerializable("KEY_ORDER_BUILDER") as? OrderBuilder
                }
            }!!
        }
    }
}
