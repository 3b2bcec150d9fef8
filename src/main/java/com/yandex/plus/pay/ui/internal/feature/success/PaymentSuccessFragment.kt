/*
 * Shows the screen after a successful payment: it inflates the layout, sets the icon from the
 * payment dependencies' image provider, starts a confetti animation and renders the view model's
 * state into the title, description and button. The view model is built from the Success state
 * stored in the fragment arguments. The confetti controller is attached to the view in
 * onViewCreated and detached in onDestroyView.
 */
package com.yandex.plus.pay.ui.internal.feature.success

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.yandex.plus.pay.ui.api.confetti.ConfettiView
import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.KoinPaymentDependencies
import com.yandex.plus.pay.ui.internal.utils.paymentViewModels
import kotlinx.coroutines.flow.collectLatest
import paymentsuccess.PaymentSuccessState
import paymentsuccess.PaymentSuccessViewModel
import paymentsuccess.start
import ru.yandex.mobile.gasstations.R
import viewbinding.withId
import viewutils.setDebounceOnClickListener

internal class PaymentSuccessFragment : BaseFragment() {

    /**
     * Creating the view model throws if the arguments have no Success state under KEY_ARGS, so the
     * fragment must be created with one.
     */
    private val viewModel: PaymentSuccessViewModel by paymentViewModels {
        PaymentSuccessViewModel(
            it.paymentInteractor,
            it.analytics,
            it.paymentFlowStrategy,
            requireArguments().getParcelable<PlusPayPaymentState.Success>(KEY_ARGS)
                ?: error("Arguments not found")
        )
    }

    /**
     * The controller lives as long as the fragment, while its view is set again each time the view
     * is created.
     */
    private val confettiController by lazy { ConfettiView.Controller() }
    private val image by withId<ImageView>(R.id.success_icon)
    private val title by withId<TextView>(R.id.success_title)
    private val description by withId<TextView>(R.id.success_text)
    private val button by withId<MaterialButton>(R.id.success_button)
    private val confettiView by withId<ConfettiView>(R.id.success_confetti_view)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pay_sdk_fragment_plus_payment_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The icon comes from the image provider of the dependencies, which are cast to
        // KoinPaymentDependencies.
        image.setImageDrawable((dependencies as KoinPaymentDependencies).imageProvider.getSuccess(view.context))

        confettiController.view = confettiView
        confettiController.start(view.context)

        button.setDebounceOnClickListener { viewModel.onClickOk() }

        // Collection runs only while the view is at least started, and collectLatest drops an
        // unfinished render when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collectLatest(::setState)
        }
    }

    private fun setState(state: PaymentSuccessState) {
        title.text = state.title
        description.text = state.description
        button.text = state.buttonText
    }

    override fun onDestroyView() {
        // Cancelling the animator and clearing both it and the view leaves the controller holding
        // no reference to the destroyed view.
        confettiController.apply {
            animator?.removeAllListeners()
            animator?.cancel()
            animator = null
        }
        confettiController.view = null
        super.onDestroyView()
    }

    companion object {

        private const val KEY_ARGS = "ARGS_KEY"
    }
}
