package com.yandex.plus.pay.ui.internal.feature.error

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.viewCoroutineScope
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.common.api.ui.view.accordion.AccordionView
import com.yandex.plus.pay.ui.common.api.ui.view.accordion.AccordionViewController
import com.yandex.plus.pay.ui.common.internal.error.buttons.PaymentErrorButtonsView
import com.yandex.plus.pay.ui.common.internal.error.buttons.PaymentErrorButtonsViewController
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import insets.applyInsets
import ru.yandex.mobile.gasstations.R
import screen.BaseTarifficatorFragment
import toolbarmodel.FamilyToolbarViewModel
import viewdelegate.LifecycleBoundLazy
import viewmodel.SimpleViewModelFactory

internal class TarifficatorErrorFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_payment_error) {

    private val component by sharedScreensComponent()
    /**
     * Both view models are scoped to this fragment's own viewModelStore, so they are not shared
     * with other screens.
     */
    private val toolbarViewModel: FamilyToolbarViewModel by createViewModelLazy(
        FamilyToolbarViewModel::class,
        { viewModelStore },
        { SimpleViewModelFactory { FamilyToolbarViewModel(component.toolbarStateProvider()) } }
    )

    private val viewModel: TarifficatorErrorViewModel by createViewModelLazy(
        TarifficatorErrorViewModel::class,
        { viewModelStore },
        {
            SimpleViewModelFactory {
                TarifficatorErrorViewModel(
                    paymentCoordinator = component.paymentCoordinator(),
                    plusPayCompositeAnalyticsInteractor = component.compositeAnalyticsInteractor(),
                    tarifficatorRouter = component.tarifficatorRouter(),
                    paymentErrorEventFormatter = component.paymentErrorEventFormatter(),
                    externalPaymentCoordinator = component.externalPaymentCoordinator(),
                    errorState = checkNotNull(
                        arguments?.let {
                            // The error state is read only from the "ERROR_ARGS_KEY" parcelable.
                            // If the arguments or that entry are missing, checkNotNull throws an
                            // IllegalStateException the first time the view model is created,
                            // which happens in onViewCreated. A view model already held in the
                            // store skips this factory.
                            BundleCompat.getParcelable(it, "ERROR_ARGS_KEY", TarifficatorErrorState.Error::class.java)
                        }
                    ) {
                        "Arguments not found"
                    }
                )
            }
        }
    )

    /**
     * Each view is resolved through requireView, so it must only be read between onViewCreated and
     * view destruction. Reading it earlier throws IllegalStateException.
     */
    private val toolbar: PlusPayToolbar by LifecycleBoundLazy(
        owner = { viewLifecycleOwner.lifecycle },
        value = { property ->
            try {
                // Only a wrong view type is wrapped here. A missing id makes findViewById return
                // null, and the cast then fails with a null-cast exception that this handler does
                // not catch.
                requireView().findViewById<View>(R.id.checkout_toolbar) as PlusPayToolbar
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val image: ImageView by LifecycleBoundLazy(
        owner = { viewLifecycleOwner.lifecycle },
        value = { property ->
            try {
                requireView().findViewById<View>(R.id.error_image) as ImageView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val title: TextView by LifecycleBoundLazy(
        owner = { viewLifecycleOwner.lifecycle },
        value = { property ->
            try {
                requireView().findViewById<View>(R.id.error_title) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val description: TextView by LifecycleBoundLazy(
        owner = { viewLifecycleOwner.lifecycle },
        value = { property ->
            try {
                requireView().findViewById<View>(R.id.error_text) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val accordion: AccordionView by LifecycleBoundLazy(
        owner = { viewLifecycleOwner.lifecycle },
        value = { property ->
            try {
                requireView().findViewById<View>(R.id.error_accordion) as AccordionView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val errorButtons: PaymentErrorButtonsView by LifecycleBoundLazy(
        owner = { viewLifecycleOwner.lifecycle },
        value = { property ->
            try {
                requireView().findViewById<View>(R.id.error_buttons) as PaymentErrorButtonsView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar back button closes the screen through the view model rather than through
        // fragment back navigation.
        val toolbarController = PlusPayToolbarController(
            toolbar = toolbar,
            iconProvider = component.imageProvider(),
            colors = component.theme().colors,
            backButtonListener = viewModel::onCloseButtonClick
        )

        // The root gets top and bottom inset padding so the toolbar and buttons clear the system
        // bars.
        view.applyInsets {
            paddingTop()
            paddingBottom()
        }

        image.setImageDrawable(component.imageProvider().errorImage(view.context))

        val accordionController = AccordionViewController(
            view = accordion,
            iconProvider = component.accordionIconProvider()
        )
        val buttonsController = PaymentErrorButtonsViewController(
            buttonsView = errorButtons,
            onPrimaryButtonClick = viewModel::onPrimaryButtonClick,
            onSecondaryButtonClick = viewModel::onSecondaryButtonClick
        )

        // Collection runs only while the view lifecycle is at least STARTED and restarts after
        // that. Every state rebinds the whole screen.
        viewModel.screenState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(viewCoroutineScope()) { state ->
                title.text = state.title
                description.text = state.description
                // With no payment warning the accordion is hidden, so an earlier warning never
                // stays on screen.
                state.paymentWarning?.let { payWarning ->
                    accordion.isVisible = true
                    accordionController.setTitle(payWarning.title)
                    accordionController.setBody(payWarning.body)
                } ?: run {
                    accordion.isVisible = false
                }
                buttonsController.bind(state.mainButton, state.secondaryButton)
            }

        toolbarViewModel.toolbarState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(viewCoroutineScope(), toolbarController::applyState)
    }

    companion object
}
