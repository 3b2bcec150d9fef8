/*
 * Shows a card-binding form during preselect and passes a view model's screen, button and event
 * streams to its views and to host-owned callbacks. onCreate reads two boolean arguments and
 * builds a factory from the payment component. It then picks PayAndBindViewModel or
 * BindOnlyViewModel, depending on whether payment follows selection. onViewCreated sets up the
 * header and creates a BindCardDelegate that reports validation to the view model; once the
 * callbacks signal readiness, it hands the view model the current card. The callbacks field must
 * be assigned before onViewCreated runs, because it is used there without a check.
 */
package com.yandex.payment.sdk.ui.preselect.bind

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.utils.hideKeyboardAndAnimate
import com.yandex.payment.sdk.ui.CardInputMode
import com.yandex.payment.sdk.ui.PaymentBaseFragment
import com.yandex.payment.sdk.ui.common.BindCardDelegate
import com.yandex.payment.sdk.ui.preselect.bind.PreselectViewModel.ButtonState
import com.yandex.payment.sdk.ui.preselect.bind.PreselectViewModel.ScreenState
import com.yandex.payment.sdk.ui.preselect.bind.PreselectViewModel.ViewEvent
import com.yandex.payment.sdk.ui.view.HeaderView
import com.yandex.payment.sdk.ui.view.ProgressResultView
import com.yandex.payment.sdk.ui.view.payment.PaymentButtonView
import com.yandex.xplat.payment.sdk.AnalyticsContext as AnalyticsContext2
import componentholder.FragmentComponentHolder
import di.Components
import paymentapi.BindCardContract
import paymentbinding.PreselectBindBinding
import paymentcallbacks.PaymentCallbacks
import paymentcallbacksholder.PaymentCallbacksHolder
import paymentcomponent.PaymentComponent
import paymentcore.EventReporter
import shared.SharedViewModel as PaymentViewModel
import paymentresult.PaymentResult
import paymentviews.ViewUtils
import ru.yandex.mobile.gasstations.R

internal class PreselectBindFragment : PaymentBaseFragment<PreselectBindBinding>() {
    private val sharedViewModel: PaymentViewModel by activityViewModels()

    private lateinit var viewModel: PreselectViewModel
    private lateinit var delegate: BindCardDelegate

    /**
     * Both flags are read from arguments in onCreate and stay false until then.
     */
    private var backButtonEnabled = false
    private var startPaymentAfterSelect = false

    /**
     * Set from outside; reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var callbacks: PreselectCallbacks

    /**
     * Resolved on first use, which is in onViewCreated, so the component holder must be reachable
     * by then.
     */
    private val eventReporter: EventReporter by lazy {
        (Components.fragmentComponent<FragmentComponentHolder>(this)
            .componentProvider().get() as PaymentComponent).eventReporter()
    }

    /**
     * Recomputed on each read, so it follows startPaymentAfterSelect once onCreate has set it.
     */
    private val actionTitle: String
        get() = if (startPaymentAfterSelect) getString(R.string.paymentsdk_pay_title)
        else getString(R.string.paymentsdk_bind_card_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields false; requireArguments throws if the fragment has no arguments
        // bundle at all.
        backButtonEnabled = requireArguments().getBoolean("ARG_IS_BACK_BUTTON_ENABLED")
        startPaymentAfterSelect = requireArguments().getBoolean("START_PAYMENT_AFTER_SELECT")
        val viewModelFactory =
            PreselectBindFragment.ViewModelFactory(
                (Components.fragmentComponent<FragmentComponentHolder>(this)
                    .componentProvider().get() as PaymentComponent).paymentApi(),
                (Components.fragmentComponent<FragmentComponentHolder>(this)
                    .componentProvider().get() as PaymentComponent).paymentCallbacksHolder(),
                Handler(Looper.getMainLooper()),
            ) {
                // The lambda reads callbacks only when a result arrives, not when the factory is
                // built.
                callbacks.onResult(it)
            }
        val viewModelProvider =
            ViewModelProvider(this, viewModelFactory)
        // The provider is scoped to this fragment, so the same view model outlives configuration
        // changes; the requested class must match a branch in ViewModelFactory.create.
        viewModel =
            if (startPaymentAfterSelect) viewModelProvider.get(PayAndBindViewModel::class.java)
            else viewModelProvider.get(BindOnlyViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            PreselectBindBinding.inflate(
                inflater,
                container
            )
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Hides the keyboard on every start, but only if the card input exposes a focusable field.
        binding.cardInputView.focusableInput?.let {
            ViewUtils.hideKeyboard(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The back button appears only when the arguments allow it and the back stack holds more
        // than one entry, so there is something to pop back to.
        if (backButtonEnabled && parentFragmentManager.backStackEntryCount > 1) {
            binding.paymethodBackButton.visibility = View.VISIBLE
            binding.paymethodBackButton.setOnClickListener { closeView() }
        } else {
            HeaderView.resetBackButton(headerView = binding.headerView)
            binding.paymethodBackButton.visibility = View.GONE
        }
        binding.run {
            headerView.setTitleText(null)
            personalInfoBackButton.visibility = View.GONE
            personalInfoTitle.visibility = View.GONE
            personalInfoView.visibility = View.GONE
            paymethodTitle.visibility = View.VISIBLE
            paymethodTitle.setText(R.string.paymentsdk_bind_card_title)
            // The save-card checkbox only makes sense when paying, so it is hidden in bind-only
            // mode.
            saveCheckbox.isVisible = startPaymentAfterSelect
        }
        binding.progressResultView.setExitButtonCallback(sharedViewModel::showConfirmDialog)
        binding.headerView.setExitCallback(true, sharedViewModel::showConfirmDialog)
        binding.run {
            val cardFormatter = (Components.fragmentComponent<FragmentComponentHolder>(this@PreselectBindFragment)
                .componentProvider().get() as PaymentComponent).cardFormatter()
            val inputMode = if (startPaymentAfterSelect) CardInputMode.PayAndBind else CardInputMode.BindOnly
            delegate = BindCardDelegate(
                view,
                viewModel::onValidationEnd,
                cardFormatter,
                isUserInputEnabled = true,
                mode = inputMode,
                eventReporter = eventReporter
            )
        }
        callbacks.setPayButtonText(actionTitle)
        // Deferred until the host is ready; the shown event is reported and the delegate's current
        // card is passed to the view model at that moment.
        callbacks.runWhenReady {
            eventReporter.report(AnalyticsContext2.events.preselectBindShown())
            viewModel.onDelegateReady(delegate.currentCard())
        }
        // Start with the form shown and the button enabled
        viewModel.screenState.value = ScreenState.ShowContent
        viewModel.buttonState.value = ButtonState.Enabled
        // LiveData delivers the values set just above to each observer as soon as it becomes
        // active, so the form starts visible.
        viewModel.screenState.observe(viewLifecycleOwner) { screenState ->
            val containerLayout: ViewGroup =
                requireView().rootView.findViewById(R.id.container_layout)
            // Every state change hides the keyboard and animates the container before views are
            // switched.
            binding.root.hideKeyboardAndAnimate(containerLayout)
            when (screenState) {
                is ScreenState.ShowContent -> {
                    binding.run {
                        progressResultView.visibility = View.GONE
                        headerView.visibility = View.VISIBLE
                        scrollView.visibility = View.VISIBLE
                    }
                }
                is ScreenState.Loading -> {
                    binding.run {
                        progressResultView.visibility = View.VISIBLE
                        progressResultView.setState(
                            ProgressResultView.State.Loading(R.string.paymentsdk_loading_title, true))
                        headerView.visibility = View.GONE
                        scrollView.visibility = View.GONE
                    }
                }
                is ScreenState.Success -> {
                    showProgressResult(
                        ProgressResultView.State.Success(
                            titleRes = R.string.paymentsdk_bind_success_title
                        )
                    )
                }
                is ScreenState.Error -> {
                    showProgressResult(
                        ProgressResultView.State.Error(
                            titleRes = ViewUtils.errorTitle(
                                error = screenState.error,
                                defaultTitle = R.string.paymentsdk_error_title
                            )
                        )
                    )
                }
                is ScreenState.Finished -> {
                    // If the fragment is detached or its manager has already saved state, Finished
                    // is dropped rather than deferred; in that case neither callback runs.
                    if (isAdded && !parentFragmentManager.isStateSaved) {
                        // Passing null reports that no payment-method list accompanies completion.
                        callbacks.onPaymentMethodsLoaded(null)
                        callbacks.onComplete()
                    }
                }
            }
        }
        // Processing keeps the button enabled but shows progress; Enabled resets it to idle and
        // restores the title chosen by startPaymentAfterSelect.
        viewModel.buttonState.observe(viewLifecycleOwner) { buttonState ->
            when (buttonState) {
                is ButtonState.Disabled -> {
                    callbacks.setPayButtonEnabled(false)
                }
                is ButtonState.Enabled -> {
                    callbacks.setPayButtonEnabled(true)
                    callbacks.setPayButtonState(PaymentButtonView.State.Idle)
                    callbacks.setPayButtonText(actionTitle)
                }
                is ButtonState.Processing -> {
                    callbacks.setPayButtonEnabled(true)
                    callbacks.setPayButtonState(PaymentButtonView.State.Progress())
                }
            }
        }
        // ShowError and Cancel are one-shot view events forwarded straight to the host callbacks.
        viewModel.viewEvents.observe(viewLifecycleOwner) { viewEvent ->
            when (viewEvent) {
                is ViewEvent.ShowError -> callbacks.showError(viewEvent.message)
                is ViewEvent.Cancel -> callbacks.onCancel()
            }
        }
        // The base class is called last, after the delegate exists and all observers are attached.
        super.onViewCreated(view, savedInstanceState)
    }

    private fun showProgressResult(state: ProgressResultView.State) {
        // Cancel is signalled to the host first, then the result view replaces the header and the
        // form.
        callbacks.onCancel()
        binding.run {
            progressResultView.visibility = View.VISIBLE
            progressResultView.setState(state)
            headerView.visibility = View.GONE
            scrollView.visibility = View.GONE
        }
    }

    /**
     * Captures the dependencies for both view model variants; each variant receives only the ones
     * it uses.
     */
    class ViewModelFactory(
        private val paymentApi: BindCardContract,
        private val paymentCallbacksHolder: PaymentCallbacksHolder,
        private val handler: Handler,
        private val onResultCallback: (PaymentResult) -> Unit
    ) : ViewModelProvider.Factory {
        /**
         * The class is compared by identity and the result is cast unchecked to T; any other class
         * throws IllegalStateException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return when (modelClass) {
                // Pay-and-bind only forwards results through the callback, while bind-only gets
                // the payment API, the callbacks holder and a main-looper handler.
                PayAndBindViewModel::class.java -> PayAndBindViewModel(onResultCallback)
                BindOnlyViewModel::class.java -> BindOnlyViewModel(paymentApi, paymentCallbacksHolder, handler)
                else -> throw IllegalStateException("Unknown view model")
            } as T
        }
    }

    /**
     * Implemented by the host; the fragment drives the pay button, errors, cancel and completion
     * through it.
     */
    interface PreselectCallbacks : PaymentCallbacks {
        fun onPaymentMethodsLoaded(paymentMethods: List<PaymentMethod>?)
        fun onResult(result: PaymentResult)
        fun onComplete()
        fun onCancel()
        fun showError(message: String)
    }

    companion object {
    }
}
