/*
 * Shows the outcome of issuing a card: each render maps a CardIssueViewState to a progress icon, a
 * message, an optional description and a bottom button. createBinding inflates the layout and
 * looks up every view. createViewModel builds the view model from the screen arguments through the
 * injected factory. State flows from the view model into render, which calls renderButtonState and
 * renderProgressAndText; a button click sends the rendered state back through onButtonClick.
 */
package com.yandex.bank.feature.card.internal.presentation.cardissue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible

import bindings.CardIssueBinding
import cardissuestate.CardIssueViewState
import androidx.viewbinding.ViewBindings as ViewUtils

import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView

import kotlin.NoWhenBranchMatchedException

import com.yandex.passport.R as PassportR
import ru.yandex.mobile.gasstations.R

internal class CardIssueFragment(
    private val presenterFactory: CardIssueViewModel.Factory
) : BaseMvvmFragment<CardIssueBinding, CardIssueViewState, CardIssueViewModel>(
    false,
    viewModelClass = CardIssueViewModel::class.java
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close button leaves through the view model's router whatever the current state is.
        requireBinding().toolbarView.setOnCloseButtonClickListener { viewModel.router.exit() }
    }

    /**
     * Both helpers read only the given state and the binding, so their order does not matter.
     */
    override fun render(state: CardIssueViewState) {
        renderButtonState(state)
        renderProgressAndText(state)
    }

    /**
     * The button is shown only when getRetryTextRes gives a label, which means it is hidden while
     * Issuing.
     */
    private fun renderButtonState(state: CardIssueViewState) = with(requireBinding()) {
        buttonBottom.isVisible = state.getRetryTextRes() != null
        buttonBottom.render {
            BankButtonView.ButtonState.Labeled(
                label = state.getRetryTextRes()?.let { Text.Resource(it) }
            )
        }
        // The listener is replaced on every render, so onButtonClick receives the state last
        // rendered rather than an earlier one.
        buttonBottom.setOnClickListener { viewModel.onButtonClick(state) }
    }

    private fun renderProgressAndText(state: CardIssueViewState) = with(requireBinding()) {
        // Failure and Rejected share the error icon, Issuing shows no icon (Empty), Issued shows
        // success and Processing shows the timeout icon.
        progress.render(
            status = if (state == CardIssueViewState.Failure || state == CardIssueViewState.Rejected) {
                OperationProgressView.Status.Icon(
                    icon = OperationProgressView.StatusIcon.ERROR
                )
            } else if (state == CardIssueViewState.Issuing) {
                OperationProgressView.Status.Empty
            } else if (state == CardIssueViewState.Issued) {
                OperationProgressView.Status.Icon(
                    icon = OperationProgressView.StatusIcon.SUCCESS
                )
            } else if (state == CardIssueViewState.Processing) {
                OperationProgressView.Status.Icon(
                    icon = OperationProgressView.StatusIcon.TIMEOUT
                )
            } else {
                // This is reached only by a state outside the four checked ones, and it makes
                // render throw NoWhenBranchMatchedException.
                throw NoWhenBranchMatchedException()
            }
        )
        // Failure and Rejected share one message, and Processing uses a string resource from the
        // deposit feature.
        textMessage.setText(
            if (state == CardIssueViewState.Failure || state == CardIssueViewState.Rejected) {
                R.string.bank_sdk_card_landing_card_cant_be_issued
            } else if (state == CardIssueViewState.Issuing) {
                R.string.bank_sdk_card_landing_issuing_card
            } else if (state == CardIssueViewState.Issued) {
                R.string.bank_sdk_card_landing_card_issued
            } else if (state == CardIssueViewState.Processing) {
                R.string.bank_sdk_deposit_deposit_processing_pending_title
            } else {
                throw NoWhenBranchMatchedException()
            }
        )
        // Only Processing shows the description. Other states hide it without clearing its text,
        // because setText runs only in the Processing case.
        val processingState = state == CardIssueViewState.Processing
        textDescription.isVisible = processingState
        if (processingState) {
            textDescription.setText(R.string.bank_sdk_deposit_deposit_processing_pending_description)
        }
    }

    /**
     * This is used as an expression with no else branch, so the compiler requires every state to
     * be covered here. A null result means no label and a hidden button.
     */
    private fun CardIssueViewState.getRetryTextRes(): Int? = when (this) {
        CardIssueViewState.Failure,
        CardIssueViewState.Rejected -> R.string.bank_sdk_card_landing_try_again
        CardIssueViewState.Issuing -> null
        CardIssueViewState.Issued -> R.string.bank_sdk_card_landing_great
        CardIssueViewState.Processing -> R.string.bank_sdk_deposit_deposit_processing_pending_action_title
    }

    /**
     * The cast requires the screen params to be CardIssueScreenArguments; any other type fails
     * with ClassCastException when the view model is created.
     */
    override fun createViewModel(): CardIssueViewModel =
        presenterFactory.create(getScreenParams<CardIssueScreenArguments>() as CardIssueScreenArguments)

    // Binds the inflated layout, failing with the id of the first missing view.
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CardIssueBinding {
        // Inflates the layout detached, with no parent view, using the fragment's layoutInflater
        // rather than the inflater parameter.
        val view = layoutInflater.inflate(R.layout.bank_sdk_screen_card_issue, null, false)
        // id always holds the view being looked up, so a failed lookup names that view. For
        // example, if progress is missing, id is R.id.progress.
        var id = R.id.buttonBottom
        val buttonBottom = ViewUtils.findChildViewById<BankButtonView>(view, R.id.buttonBottom)
        if (buttonBottom != null) {
            id = PassportR.id.guideline
            // The guideline is checked for presence but is not kept in the binding, and its id
            // comes from the passport R class.
            if (ViewUtils.findChildViewById<Guideline>(view, PassportR.id.guideline) != null) {
                id = R.id.progress
                val progress = ViewUtils.findChildViewById<OperationProgressView>(view, R.id.progress)
                if (progress != null) {
                    id = R.id.textDescription
                    val textDescription = ViewUtils.findChildViewById<TextView>(view, R.id.textDescription)
                    if (textDescription != null) {
                        id = R.id.textMessage
                        val textMessage = ViewUtils.findChildViewById<TextView>(view, R.id.textMessage)
                        if (textMessage != null) {
                            id = R.id.toolbarView
                            val toolbarView = ViewUtils.findChildViewById<ToolbarView>(view, R.id.toolbarView)
                            if (toolbarView != null) {
                                // This assumes the root of the inflated layout is a
                                // ConstraintLayout and fails with ClassCastException otherwise.
                                return CardIssueBinding(
                                    view as ConstraintLayout,
                                    buttonBottom,
                                    progress,
                                    textDescription,
                                    textMessage,
                                    toolbarView
                                )
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // Reached only when a lookup returns null; the message carries the resource name of the
        // first missing view.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
