/*
 * Shows a payment error screen with an image, title, description and one button. The view model is
 * created lazily from injected dependencies and the PlusPayPaymentState.Error stored in the
 * fragment arguments. Views are found by id through delegates. Once the view exists, the image is
 * set from the balance state and the button is wired to the view model. The view model's state is
 * then collected and rendered as text.
 */
package com.yandex.plus.pay.ui.internal.feature.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import ap0.PaymentErrorState
import ap0.PaymentErrorViewModel
import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.KoinPaymentDependencies
import com.yandex.plus.pay.ui.internal.utils.paymentViewModels
import fi0.setClickListener
import kotlinx.coroutines.flow.collect
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.outcome.PaymentErrorDependencies
import s7.ViewBindingDelegate
import tn0.BaseFragment

internal class PaymentErrorFragment : BaseFragment() {

    /**
     * Arguments must hold a PlusPayPaymentState.Error under "ARGS_KEY"; otherwise the first access
     * to viewModel throws.
     */
    private val viewModel by paymentViewModels { dependencies: PaymentErrorDependencies ->
        PaymentErrorViewModel(
            dependencies.paymentOptions,
            dependencies.paymentStrategy,
            dependencies.analytics,
            requireArguments().getParcelable<PlusPayPaymentState.Error>("ARGS_KEY") ?: error("Arguments not found"),
        )
    }

    /**
     * Each binding looks its view up in the current fragment view, so it works only after
     * onCreateView. A view of the wrong type is rethrown with the property named in the message.
     */
    private val image: ImageView by ViewBindingDelegate { property ->
        try {
            requireView().findViewById<View>(R.id.error_image) as ImageView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val title: TextView by ViewBindingDelegate { property ->
        try {
            requireView().findViewById<View>(R.id.error_title) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val description: TextView by ViewBindingDelegate { property ->
        try {
            requireView().findViewById<View>(R.id.error_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val button: Button by ViewBindingDelegate { property ->
        try {
            requireView().findViewById<View>(R.id.error_button) as Button
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pay_sdk_fragment_plus_payment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dependencies: KoinPaymentDependencies = dependencies()
        // The image is set once here and does not follow later state changes.
        image.setImageDrawable(dependencies.balanceState.drawable(view.context))
        button.setClickListener { viewModel.onButtonClick() }
        // Collection pauses while the view is below STARTED and ends when the view lifecycle is
        // destroyed, so setState touches views only while they exist.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect(::setState)
        }
    }

    /**
     * Only the three texts come from state; each new emission overwrites all of them.
     */
    private fun setState(paymentErrorState: PaymentErrorState) {
        title.text = paymentErrorState.title
        description.text = paymentErrorState.description
        button.text = paymentErrorState.buttonText
    }

    companion object
}
