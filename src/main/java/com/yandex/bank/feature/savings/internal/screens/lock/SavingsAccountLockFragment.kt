/*
 * Shows the offer to lock the money in the close screen's layout and reports the primary button's
 * tap to the view model. The view model comes from screen params that are read lazily. render
 * copies the state's texts and shows the lock's progress on the button, whose label is always the
 * lock resource.
 */
package com.yandex.bank.feature.savings.internal.screens.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.SavingsAccountCloseBinding
import ru.yandex.mobile.gasstations.R
import savingslock.SavingsAccountLockViewState

/** Offers to lock a savings account's money; its button locks it. The close screen's layout serves it. */
internal class SavingsAccountLockFragment(
    private val viewModelFactory: SavingsAccountLockViewModel.LockViewModelFactory
) : BaseMvvmFragment<SavingsAccountCloseBinding, SavingsAccountLockViewState, SavingsAccountLockViewModel>(
    viewModelClass = SavingsAccountLockViewModel::class.java
) {

    private val params: SavingsAccountLockParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SavingsAccountCloseBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared layout's secondary button has no role on this screen, so it is hidden once
        // when the view is created, and render never shows it again.
        fragmentBinding.secondaryButton.visibility = View.GONE
        fragmentBinding.primaryButton.setOnClickListener { viewModel.onLockClick() }
    }

    override fun render(state: SavingsAccountLockViewState) = with(fragmentBinding) {
        title.text = state.title.toCharSequence(requireContext())
        subtitle.text = state.subtitle.toCharSequence(requireContext())
        primaryButton.renderAction(state.isLockInProgress, Text.Resource(R.string.bank_sdk_savings_lock_action))
    }
}
