/*
 * Shows a payment error screen built from an error state passed in the fragment arguments. That
 * state goes to a scoped error view model, whose screen state is rendered as a title, a subtitle,
 * an optional warning accordion and two buttons. A second view model from the same scope supplies
 * toolbar state. Both view models are built lazily by scope-based factories on first access. Views
 * are bound to controllers in onViewCreated, and every click on the screen or the toolbar close
 * button is forwarded to the error view model.
 */
package com.yandex.plus.pay.ui.internal.feature.error

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.common.api.ui.view.accordion.AccordionView
import com.yandex.plus.pay.ui.common.api.ui.view.accordion.AccordionViewController
import com.yandex.plus.pay.ui.common.internal.error.buttons.PaymentErrorButtonsView
import com.yandex.plus.pay.ui.common.internal.error.buttons.PaymentErrorButtonsViewController
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModelFactory
import drawables.PayToolbarRouter
import insets.applyInsets
import org.koin.core.parameter.parametersOf
import payconfig.PlusPayConfig
import ru.yandex.mobile.gasstations.R
import fragments.BaseTarifficatorFragment
import scopes.requireScope
import viewmodels.FamilyToolbarViewModel
import viewbinding.ViewBindingProperty

internal class TarifficatorErrorFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_payment_error) {

    /**
     * Kept in this fragment's own viewModelStore, so it lives as long as the fragment; its factory
     * comes from requireScope() and receives no parameters.
     */
    private val toolbarViewModel: FamilyToolbarViewModel by createViewModelLazy(
        FamilyToolbarViewModel::class,
        { viewModelStore },
        factoryProducer = { scopeViewModelFactory(requireScope(), FamilyToolbarViewModel::class, null) }
    )

    private val viewModel: TarifficatorErrorViewModel by createViewModelLazy(
        TarifficatorErrorViewModel::class,
        { viewModelStore },
        factoryProducer = {
            scopeViewModelFactory(requireScope(), TarifficatorErrorViewModel::class) {
                // The error state is the single constructor parameter; checkNotNull throws
                // IllegalStateException with "Arguments not found" if the fragment has no
                // arguments or the key is missing, so callers must put the error under this key
                // before showing the fragment.
                parametersOf(
                    checkNotNull(
                        arguments?.let {
                            // Read as a Parcelable of exactly TarifficatorErrorState.Error, so the
                            // stored value must be that type.
                            it.getParcelable<TarifficatorErrorState.Error>("ERROR_ARGS_KEY")
                        }
                    ) {
                        "Arguments not found"
                    }
                )
            }
        }
    )

    /**
     * Each view property looks its view up by id through requireView() and is tied to the view
     * lifecycle, so it may only be read while the view exists; a view of the wrong class is
     * rethrown with the property named in the message.
     */
    private val toolbar: PlusPayToolbar by ViewBindingProperty(
        lifecycle = { viewLifecycleOwner.lifecycle },
        find = { property ->
            try {
                requireView().findViewById<View>(R.id.checkout_toolbar) as PlusPayToolbar
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val image: ImageView by ViewBindingProperty(
        lifecycle = { viewLifecycleOwner.lifecycle },
        find = { property ->
            try {
                requireView().findViewById<View>(R.id.error_image) as ImageView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val title: TextView by ViewBindingProperty(
        lifecycle = { viewLifecycleOwner.lifecycle },
        find = { property ->
            try {
                requireView().findViewById<View>(R.id.error_title) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val description: TextView by ViewBindingProperty(
        lifecycle = { viewLifecycleOwner.lifecycle },
        find = { property ->
            try {
                requireView().findViewById<View>(R.id.error_text) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val accordion: AccordionView by ViewBindingProperty(
        lifecycle = { viewLifecycleOwner.lifecycle },
        find = { property ->
            try {
                requireView().findViewById<View>(R.id.error_accordion) as AccordionView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val errorButtons: PaymentErrorButtonsView by ViewBindingProperty(
        lifecycle = { viewLifecycleOwner.lifecycle },
        find = { property ->
            try {
                requireView().findViewById<View>(R.id.error_buttons) as PaymentErrorButtonsView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )

    /**
     * Controllers are created here instead of in fields because they need the bound views, which
     * only exist after the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Close clicks go to the error view model, not the toolbar view model, so closing is
        // handled with the rest of the error screen's actions.
        val toolbarController = PlusPayToolbarController(
            toolbar,
            requireScope().get<PayToolbarRouter>(),
            requireScope().get<PlusPayConfig>().imageLoader,
            viewModel::onCloseButtonClick
        )

        // Pads the root by the top and bottom insets so content is not drawn under the system
        // bars.
        view.applyInsets {
            paddingTop()
            paddingBottom()
        }

        // The error picture comes from the scoped router, not from the error state, so it is the
        // same whatever the error.
        image.setImageDrawable(requireScope().get<PayToolbarRouter>().errorImage(view.context))

        val accordionController = AccordionViewController(
            view = accordion,
            iconProvider = requireScope().get<PayToolbarRouter>()
        )
        val buttonsController = PaymentErrorButtonsViewController(
            buttonsView = errorButtons,
            onPrimaryButtonClick = viewModel::onPrimaryButtonClick,
            onSecondaryButtonClick = viewModel::onSecondaryButtonClick
        )

        // flowWithLifecycle collects only while the view lifecycle is at least STARTED and
        // restarts collection when it returns, so the current state is rendered again after the
        // screen comes back.
        viewModel.screenState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                title.text = state.title
                description.text = state.subtitle
                // With a payment warning, the accordion is shown and filled with its title and
                // body; with none, it is hidden so a warning from an earlier state does not stay
                // on screen.
                state.paymentWarning?.let { payWarning ->
                    accordion.isVisible = true
                    accordionController.setTitle(payWarning.title)
                    accordionController.setBody(payWarning.body)
                } ?: run {
                    accordion.isVisible = false
                }
                // Both button texts are re-bound on every emission, so the buttons always match
                // the latest state.
                buttonsController.bind(state.primaryButtonText, state.secondaryButtonText)
            }

        // Toolbar rendering runs as its own collection, independent of the error screen state, and
        // uses the same view lifecycle gating.
        toolbarViewModel.toolbarState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this), toolbarController::render)
    }

    companion object
}
