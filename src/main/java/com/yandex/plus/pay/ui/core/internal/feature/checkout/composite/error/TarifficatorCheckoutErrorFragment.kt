/*
 * Shows the checkout error screen: a toolbar, an image, a title, a body text and one action
 * button. Every view is looked up lazily from the fragment's view and tied to the view lifecycle.
 * onViewCreated builds a toolbar controller whose close action goes to the error view model, then
 * shifts the top and bottom guidelines by the system insets. It then collects two flows: the error
 * view model's state fills the texts, and the family toolbar view model's state is drawn by the
 * controller. Button clicks are sent back to the error view model.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.error

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.flowWithLifecycle
import viewutils.onClick
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.utils.checkoutViewModels
import fragments.BaseTarifficatorFragment
import insets.applyInsets
import ru.yandex.mobile.gasstations.R
import viewbinding.ViewBindingProperty
import viewmodels.FamilyToolbarViewModel

internal class TarifficatorCheckoutErrorFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_checkout_error) {

    /**
     * Built from the checkout dependencies' toolbar state holder; its toolbarState flow is the
     * only input to the toolbar rendering in onViewCreated.
     */
    private val toolbarViewModel by checkoutViewModels<FamilyToolbarViewModel> { dependencies ->
        FamilyToolbarViewModel(dependencies.toolbarStateHolder.value)
    }

    /**
     * Gets the checkout coordinator, strings and a logger from the checkout dependencies, and
     * receives both the close and the button clicks.
     */
    private val viewModel by checkoutViewModels<TarifficatorCheckoutErrorViewModel> { dependencies ->
        TarifficatorCheckoutErrorViewModel(
            dependencies.checkoutCoordinator.value,
            dependencies.strings.value,
            dependencies.logger()
        )
    }

    /**
     * Each binding finds its view by id through requireView(), so it can only be read while the
     * view exists. A view of the wrong type turns the ClassCastException into a RuntimeException
     * that names the property.
     */
    private val toolbar: PlusPayToolbar by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.checkout_toolbar) as PlusPayToolbar
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val image: ImageView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.checkout_error_image) as ImageView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val title: TextView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.checkout_error_title) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val text: TextView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.checkout_error_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val button: Button by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.checkout_error_button) as Button
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val guidelineTop: Guideline by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.guideline_top) as Guideline
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val guidelineBottom: Guideline by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.guideline_bottom) as Guideline
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here and not as a field because it reads the toolbar binding, which needs the
        // created view.
        val toolbarController = PlusPayToolbarController(
            toolbar,
            dependencies.checkoutEventsLogger.value,
            dependencies.sdkConfig.value.imageLoader,
            viewModel::onCloseButtonClick
        )

        // Initial guideline offsets, to which the system insets are added
        val initialTop = (guidelineTop.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val initialBottom = (guidelineBottom.layoutParams as ConstraintLayout.LayoutParams).guideEnd
        // The inset is added to the saved initial value, not the current one, so repeated inset
        // dispatches do not pile up. For example, guideBegin 16 with a top inset of 24 gives 40
        // every time, never 64.
        guidelineTop.applyInsets({ insets -> guidelineTop.setGuidelineBegin(initialTop + insets.top) }) { top() }
        guidelineBottom.applyInsets({ insets -> guidelineBottom.setGuidelineEnd(initialBottom + insets.bottom) }) { bottom() }

        // The image comes from the events logger using the view's context and is set once; it is
        // not part of the observed state.
        image.setImageDrawable(
            dependencies.checkoutEventsLogger.value.errorImage(view.context)
        )
        button.onClick { viewModel.onButtonClick() }
        // flowWithLifecycle pauses collection below STARTED and resumes it later, so views are
        // only touched while the view lifecycle is active. Each emission overwrites all three
        // texts.
        viewModel.state
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                title.text = state.title
                text.text = state.text
                button.text = state.buttonText
            }

        // Collected separately from the error state, so toolbar updates render on their own
        // without waiting on the error content.
        toolbarViewModel.toolbarState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                toolbarController.render(state)
            }
    }
}
