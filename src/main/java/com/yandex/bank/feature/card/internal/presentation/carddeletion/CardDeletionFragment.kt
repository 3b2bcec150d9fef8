/*
 * Runs the card deletion confirmation screen and forwards every user action to the view model.
 * createBinding inflates the layout by hand, looks up each required view, and fills the
 * communication view with a fixed description, background and two buttons. render then updates
 * only the title and image, and flips the ViewSwitcher between the communication view and the
 * progress overlay according to the progress state. A second-factor result arrives through a
 * fragment result listener on the parent fragment manager, keyed by the deletion request, and is
 * parsed before being handed to the view model.
 */
package com.yandex.bank.feature.card.internal.presentation.carddeletion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import androidx.viewbinding.ViewBindings
import bindings.CardDeletionBinding
import com.yandex.bank.core.design.theme.ThemeUtils
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getArgs
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.BankButtonViewGroup
import com.yandex.bank.widgets.common.OperationProgressOverlayDialog
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.communication.CommunicationFullScreenView
import com.yandex.bank.core.presentation.BackPressHandler
import fragments.Initializable
import ru.yandex.mobile.gasstations.R
import viewstate.CardDeletionViewState

internal class CardDeletionFragment(
    private val viewModelFactory: CardDeletionViewModel.Factory,
    private val secondFactorHelper: CardSecondFactorHelper
) : BaseMvvmFragment<CardDeletionBinding, CardDeletionViewState, CardDeletionViewModel>(
    false,
    viewModelClass = CardDeletionViewModel::class.java
),
    BackPressHandler,
    Initializable {

    /**
     * Returning true always consumes the back press, so closing is left entirely to the view
     * model, the same as the toolbar close button.
     */
    override fun onBackPressed(): Boolean {
        viewModel.onCloseRequested()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this fragment as the lifecycle owner means results are delivered only while it
        // is at least started, and the listener is removed when the fragment is destroyed.
        parentFragmentManager.setFragmentResultListener(
            CardSecondFactorHelper.Request.DELETION.key,
            this
        ) { _, bundle ->
            viewModel.onSecondFactorResult(secondFactorHelper.parseSecondFactorResult(bundle))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarView.setOnCloseButtonClickListener {
            viewModel.onCloseRequested()
        }
    }

    override fun render(viewState: CardDeletionViewState) {
        binding.progress.render(viewState.progressState)
        val communicationView = binding.communicationView
        val currentState = communicationView.state
        // The state set in createBinding is kept, so description, buttons and background survive;
        // if no state was ever set, this update is skipped.
        if (currentState != null) {
            communicationView.update(
                currentState.copy(
                    title = viewState.title,
                    image = viewState.image
                )
            )
        }
        // A ViewSwitcher holds at most two children, so showNext and showPrevious each flip to the
        // other one; the id checks stop an already correct child from being flipped away on a
        // repeated render.
        when (viewState.progressState.state) {
            OperationProgressView.State.Hidden ->
                if (binding.switcher.currentView.id != binding.communicationView.id) {
                    binding.switcher.showNext()
                }
            OperationProgressView.State.Progress, OperationProgressView.State.Loading, is OperationProgressView.State.Error ->
                if (binding.switcher.currentView.id != binding.progress.id) {
                    binding.switcher.showPrevious()
                }
        }
        // Listeners are reassigned on every render; primary retries after an error, the sub action
        // closes the screen.
        binding.progress.setPrimaryActionClickListener {
            viewModel.retryAfterError()
        }
        binding.progress.setSubActionClickListener {
            viewModel.onCloseRequested()
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CardDeletionBinding {
        // Inflated without attaching to the container; the root is later cast to FrameLayout,
        // which the layout must provide.
        val view = inflater.inflate(R.layout.bank_sdk_screen_card_deletion, container, false)
        // Id of the view being looked up, reported if it is missing from the layout.
        var missingId = R.id.communicationView
        val communicationView =
            ViewBindings.findChildViewById<CommunicationFullScreenView>(view, R.id.communicationView)
        // Each lookup first sets missingId, so if it fails the exception names the first view that
        // is absent, checked in the order communicationView, progress, switcher, toolbarView.
        if (communicationView != null) {
            missingId = R.id.progress
            val progress = ViewBindings.findChildViewById<OperationProgressOverlayDialog>(view, R.id.progress)
            if (progress != null) {
                val root = view as FrameLayout
                missingId = R.id.switcher
                val switcher = ViewBindings.findChildViewById<ViewSwitcher>(view, R.id.switcher)
                if (switcher != null) {
                    missingId = R.id.toolbarView
                    val toolbarView = ViewBindings.findChildViewById<ToolbarView>(view, R.id.toolbarView)
                    if (toolbarView != null) {
                        val viewBinding = CardDeletionBinding(root, communicationView, progress, switcher, toolbarView)
                        val context = requireContext()
                        // This is the only place the full communication state is built; render
                        // later copies it with a new title and image.
                        communicationView.update(
                            CommunicationFullScreenView.State(
                                type = CommunicationFullScreenView.State.Type.DESCRIPTION,
                                description = Text.Resource(R.string.bank_sdk_card_deletion_subtitle),
                                backgroundColor = ThemeUtils.resolveColor(context, R.attr.bankColor_fill_default_50),
                                buttonsState = BankButtonViewGroup.State(
                                    BankButtonViewGroup.Orientation.VERTICAL,
                                    BankButtonView.State.Default(
                                        Text.Resource(R.string.bank_sdk_card_deletion_delete_button_title)
                                    ),
                                    BankButtonView.State.Default(
                                        Text.Resource(R.string.bank_sdk_card_deletion_cancel_button_title)
                                    )
                                )
                            )
                        )
                        // The first button state is wired to deletion and the second to closing,
                        // matching the order given in buttonsState.
                        communicationView.setPrimaryButtonOnClickListener {
                            viewModel.onDeleteClicked()
                        }
                        communicationView.setSecondaryButtonClickListener {
                            viewModel.onCloseRequested()
                        }
                        return viewBinding
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * Screen parameters are read from the fragment arguments each time the view model is created.
     */
    override fun createViewModel(): CardDeletionViewModel =
        viewModelFactory.create(getArgs<CardDeletionScreenParams>())

    override fun initialize() {
        // No additional setup is required.
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
