/*
 * Shows a card entry form for binding a new card and forwards the outcome of the bind to the host
 * through Callbacks. Card validity flows from BindCardDelegate into the view model's buttonState,
 * and the buttonState observer drives the host's button. Tapping the primary action sets
 * screenState to Loading, starts cardBinding().bind with a BindCallback around the view model, and
 * then supplies the card. The screenState and resultState observers turn view model changes into
 * layout switches and Callbacks calls, so callbacks must be assigned before onViewCreated runs.
 */
package com.yandex.payment.sdk.ui.bind

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.hideKeyboardAndAnimate
import com.yandex.payment.sdk.ui.CardInputMode
import com.yandex.payment.sdk.ui.PaymentBaseFragment
import com.yandex.payment.sdk.ui.common.BindCardDelegate
import com.yandex.payment.sdk.ui.view.ProgressResultView
import com.yandex.payment.sdk.ui.view.payment.PaymentButtonView
import com.yandex.xplat.payment.sdk.AnalyticsContext as AnalyticsContext2
import com.yandex.xplat.payment.sdk.Scenario
import databinding.BindCardBinding
import di.findComponent
import factory.ViewModelFactory
import holder.ComponentHolder
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import keyboard.hideKeyboard
import kit.KitComponent
import paymentform.PaymentFormCallbacks
import ru.yandex.mobile.gasstations.R
import shared.SharedViewModel

internal class BindFragment : PaymentBaseFragment<BindCardBinding>() {
    /**
     * Scoped to the activity, so every exit button here opens the same confirmation dialog through
     * showConfirmDialog.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()
    private lateinit var delegate: BindCardDelegate

    /**
     * Built on first access by ViewModelFactory, using the kit component's payment API and payment
     * callbacks, this fragment and its arguments.
     */
    internal val bindViewModel: BindViewModel by viewModels {
        val paymentComponent =
            findComponent<ComponentHolder>(this).componentProvider().get() as KitComponent
        ViewModelFactory(
            paymentComponent.paymentApi(),
            paymentComponent.paymentCallbacks(),
            this,
            this.arguments
        )
    }

    interface Callbacks : PaymentFormCallbacks {
        fun openUrl(url: String)
        fun onCardBound(card: BoundCard)
        fun onError(error: PaymentKitError)
        fun onFinished()
    }

    /**
     * Read throughout onViewCreated, so the host has to set it before the view is created or
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var callbacks: Callbacks
    /**
     * Lazy, so the component lookup happens on first use in onViewCreated or onStart, once the
     * fragment is attached.
     */
    private val eventReporter by lazy {
        val paymentComponent =
            findComponent<ComponentHolder>(this).componentProvider().get() as KitComponent
        paymentComponent.eventReporter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        scopes = BindCardBinding.inflate(inflater, container)
        return requireBinding().root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to a stopped screen reports the scenario as opened
        // again.
        eventReporter.report(AnalyticsContext2.events.scenarioOpened(Scenario.CARD_BIND))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().headerView.setTitleText(null)
        requireBinding().progressResultView.setExitButtonCallback(sharedViewModel::showConfirmDialog)
        requireBinding().paymethodTitle.setText(R.string.paymentsdk_bind_card_title)

        // The personal info section, the back button and the save checkbox are hidden because this
        // layout only enters a card for binding.
        requireBinding().personalInfoBackButton.visibility = View.GONE
        requireBinding().personalInfoTitle.visibility = View.GONE
        requireBinding().personalInfoView.visibility = View.GONE

        requireBinding().paymethodTitle.visibility = View.VISIBLE
        requireBinding().paymethodBackButton.visibility = View.GONE
        requireBinding().saveCheckbox.visibility = View.GONE

        // An invalid card switches the button off only while the screen is Idle, so a bind in
        // progress is not changed by edits.
        delegate = BindCardDelegate(view = view, { isValid, _ ->
            with(bindViewModel) {
                // The when has no else, so the cases resolve as follows. A valid card always
                // enables the button, even during Loading. An invalid card outside Idle leaves the
                // button as it was.
                when {
                    isValid -> buttonState.value = BindViewModel.ButtonState.Enabled
                    screenState.value == BindViewModel.ScreenState.Idle ->
                        buttonState.value = BindViewModel.ButtonState.Disabled
                }
            }
        }, (findComponent<ComponentHolder>(this).componentProvider().get() as KitComponent).cardValidators(),
        focusInput = true, mode = CardInputMode.BindOnly,
        eventReporter = eventReporter)
        callbacks.setButtonText(getString(R.string.paymentsdk_bind_card_button))
        callbacks.setPrimaryAction {
            val viewModel = bindViewModel
            // The card is read from the input before the state changes, while the form is still
            // shown.
            val card = delegate.newCard()
            viewModel.screenState.value = BindViewModel.ScreenState.Loading
            viewModel.buttonState.value = BindViewModel.ButtonState.Disabled
            // Start binding first, then hand the entered card data to the payment API
            val bindMethod = viewModel.paymentApi.cardBinding()::bind
            bindMethod(BindCallback(viewModel))
            (viewModel.paymentApi as InternalPaymentApi).provideNewCard(card)
            // Reported only after the bind has been started and the card handed over.
            eventReporter.report(AnalyticsContext2.events.bindButtonTapped())
        }
        // Only on first creation, so a recreated fragment does not hide the keyboard again on top
        // of its restored state.
        if (savedInstanceState == null) {
            requireBinding().cardInputView.getFocusableInput()?.let { hideKeyboard(it) }
        }
        bindViewModel.screenState.observe(viewLifecycleOwner, Observer {
            // Runs on every screen state change. It looks up container_layout from the window's
            // root view, so the hosting layout must contain that id.
            hideKeyboardAndAnimate(
                requireBinding().root,
                requireView()
                    .rootView
                    .findViewById(R.id.container_layout)
            )
            when(it) {
                BindViewModel.ScreenState.Idle -> {
                    requireBinding().progressResultView.visibility = View.GONE
                    requireBinding().headerView.visibility = View.VISIBLE
                    requireBinding().scrollView.visibility = View.VISIBLE
                }
                BindViewModel.ScreenState.Loading -> {
                    requireBinding().progressResultView.visibility = View.VISIBLE
                    requireBinding().progressResultView.setState(
                        ProgressResultView.State.Loading(
                            R.string.paymentsdk_loading_title,
                            true
                        )
                    )
                    requireBinding().headerView.visibility = View.GONE
                    requireBinding().scrollView.visibility = View.GONE
                }
                is BindViewModel.ScreenState.CardBound -> {
                    callbacks.onCardBound(it.card)
                }
                is BindViewModel.ScreenState.Error -> {
                    callbacks.onError(it.error)
                }
            }
        })

        bindViewModel.buttonState.observe(viewLifecycleOwner, Observer {
            when(it){
                // Disabled only clears the enabled flag and leaves the button's previous visual
                // state in place.
                BindViewModel.ButtonState.Disabled -> callbacks.setButtonEnabled(false)
                BindViewModel.ButtonState.Enabled -> {
                    callbacks.setButtonEnabled(true)
                    callbacks.setButtonState(PaymentButtonView.State.Enabled)
                }
                // The button stays enabled while showing the loading style, unlike the Disabled
                // case.
                BindViewModel.ButtonState.Loading -> {
                    callbacks.setButtonEnabled(true)
                    callbacks.setButtonState(
                        PaymentButtonView.State.Loading(
                            PaymentButtonView.Style.Default
                        )
                    )
                }
            }
        })

        // Kept apart from screenState. Success hands its URL to the host, and Finished ends the
        // flow.
        bindViewModel.resultState.observe(viewLifecycleOwner, Observer {
            when (it) {
                is BindViewModel.ResultState.Success -> {
                    callbacks.openUrl(it.url)
                }

                is BindViewModel.ResultState.Finished -> {
                    callbacks.onFinished()
                }
            }
        })

        // The header's exit button goes through the same confirmation dialog as the progress
        // view's exit button.
        requireBinding().headerView.setExitEnabled(true, sharedViewModel::showConfirmDialog)
    }

    companion object
}
