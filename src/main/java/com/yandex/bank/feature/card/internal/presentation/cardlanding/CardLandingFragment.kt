/*
 * Shows the card landing screen, which is a progress, error or content view chosen by the type of
 * the view model's state. The injected provider creates the view model. The close, retry and link
 * handlers are wired once when the view is created. Each render of a loaded state rebinds the
 * issue button to that state's card id. A click reports an analytics event and then navigates
 * through the view model's router to the issue screen.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlanding

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import bindings.CardLandingBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R
import state.CardLandingState

/**
 * Offers the card: what it gives and the terms of its new application; issuing goes on to the
 * card-issue screen with that application.
 */
internal class CardLandingFragment(
    private val viewModelProvider: () -> CardLandingViewModel
) : BaseMvvmFragment<CardLandingBinding, CardLandingState, CardLandingViewModel>(
    viewModelClass = CardLandingViewModel::class.java
) {

    override fun createViewModel() = viewModelProvider()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = CardLandingBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(fragmentBinding) {
            toolbar.setOnCloseButtonClickListener(GetViewBindingBackAction(this@CardLandingFragment))
            errorView.setPrimaryButtonOnClickListener(GetViewBindingReloadAction(this@CardLandingFragment))
            // Without a link movement method, the clickable spans that render puts into the
            // agreement text would be drawn but would not respond to taps.
            textAgreement.movementMethod = LinkMovementMethod.getInstance()
            // The button's label does not depend on state, so it is set once here rather than on
            // every render.
            buttonIssue.render { BankButtonView.Params.Text(Text.Resource(R.string.bank_sdk_card_landing_issue)) }
        }
    }

    override fun render(state: CardLandingState) = with(fragmentBinding) {
        // Progress and content are toggled by the state's type. The error view gets the error
        // state only for Error and gets null otherwise.
        progress.isVisible = state is CardLandingState.Loading
        errorView.render((state as? CardLandingState.Error)?.errorState)
        content.isVisible = state is CardLandingState.Loaded
        if (state is CardLandingState.Loaded) {
            // Each item is resolved against the context and then joined with newlines. For
            // example, items "A" and "B" become "A\nB".
            textItems.text = state.items.joinToString("\n") { it.toCharSequence(requireContext()) }
            textAgreement.text = state.agreement.toSpanned(AgreementUrlOpenAction(this@CardLandingFragment))
            // The listener is replaced on every loaded render, so a click always uses the card id
            // of the latest loaded state.
            buttonIssue.setOnClickListener {
                // The click event is reported before navigation starts.
                viewModel.reporter.eventReporter.reportEvent("card.create.issue.click", null)
                viewModel.router.navigateTo(viewModel.screensFactory.cardIssue(state.cardId))
            }
        }
    }
}
