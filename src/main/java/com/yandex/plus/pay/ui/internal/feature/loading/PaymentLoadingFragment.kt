/*
 * Shows the payment loading screen: a title and a description that are hidden or filled in from
 * PaymentLoadingViewModel's state. The view model is built through paymentViewModels from the
 * dependencies' coordinator and strings. onCreateView inflates the layout, and onViewCreated then
 * collects the state and updates both text views. The text views are found by ViewProperty through
 * requireView(), so they can only be read once the view exists.
 */
package com.yandex.plus.pay.ui.internal.feature.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.yandex.plus.pay.ui.internal.utils.paymentViewModels
import delegates.ViewProperty
import ru.yandex.mobile.gasstations.R

internal class PaymentLoadingFragment : BaseFragment() {

    private val viewModel: PaymentLoadingViewModel by paymentViewModels { dependencies ->
        PaymentLoadingViewModel(
            coordinator = dependencies.coordinator,
            strings = dependencies.strings
        )
    }

    private val title: TextView by ViewProperty { property ->
        try {
            // requireView() throws if the fragment has no view yet; a view with this id that is
            // not a TextView fails the cast.
            requireView().findViewById<View>(R.id.loading_title) as TextView
        } catch (e: ClassCastException) {
            // Only the wrong-type cast is wrapped, so the message names the property that was
            // bound.
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val description: TextView by ViewProperty { property ->
        try {
            requireView().findViewById<View>(R.id.loading_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The collection runs on the view's lifecycle, so it pauses below STARTED and ends when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect {
                when (it) {
                    is PaymentLoadingState.Hidden -> {
                        // Both views are hidden together, so the screen never shows only one of
                        // them.
                        title.isGone = true
                        description.isGone = true
                    }
                    is PaymentLoadingState.Visible -> {
                        title.isGone = false
                        description.isGone = false
                        // Visibility is restored before the text is set.
                        title.text = it.title
                        description.text = it.description
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pay_sdk_fragment_plus_payment_loading, container, false)
    }
}
