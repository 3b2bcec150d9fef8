/*
 * Shows the close-account confirmation and passes taps on its two buttons to the view model, which
 * holds all the logic. The view model is built from the screen params, which are read lazily from
 * the fragment's arguments. Each state it publishes is drawn by render, which sets the texts, the
 * primary button's progress and label, and whether the secondary button is shown.
 */
package com.yandex.bank.feature.savings.internal.screens.close

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import closestate.SavingsAccountCloseViewState
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import databinding.SavingsAccountCloseBinding

/** Asks to close a savings account: its button closes it, the secondary one goes back. */
internal class SavingsAccountCloseFragment(
    private val viewModelFactory: SavingsAccountCloseViewModel.SavingsAccountCloseViewModelFactory
) : BaseMvvmFragment<SavingsAccountCloseBinding, SavingsAccountCloseViewState, SavingsAccountCloseViewModel>(
    viewModelClass = SavingsAccountCloseViewModel::class.java
) {

    private val params: SavingsAccountCloseParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SavingsAccountCloseBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are set once per view, and each tap only reports to the view model, which
        // decides what closing or going back does.
        fragmentBinding.primaryButton.setOnClickListener { viewModel.onActionButtonClick() }
        fragmentBinding.secondaryButton.setOnClickListener { viewModel.onSecondaryButtonClick() }
    }

    override fun render(state: SavingsAccountCloseViewState) = with(fragmentBinding) {
        title.text = state.title.toCharSequence(requireContext())
        subtitle.text = state.subtitle.toCharSequence(requireContext())
        primaryButton.renderAction(state.isActionButtonProgressLoading, state.actionButtonTitle)
        // A null secondary title hides the button, and only a non-null title is rendered into it,
        // so a hidden button keeps whatever state it last showed.
        secondaryButton.isVisible = state.secondaryButtonTitle != null
        state.secondaryButtonTitle?.let { text -> secondaryButton.render { BankButtonView.State.Default(text) } }
        // with returns the last value of its block, so this Unit makes render's expression body
        // return Unit rather than the result of the let.
        Unit
    }
}
