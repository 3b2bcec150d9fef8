package com.yandex.bank.feature.savings.internal.screens.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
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

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SavingsAccountCloseBinding {
        val view = inflater.inflate(R.layout.bank_sdk_savings_account_close, container, false)
        return SavingsAccountCloseBinding(
            view as LinearLayout,
            view.findViewById(R.id.title),
            view.findViewById(R.id.subtitle),
            view.findViewById(R.id.primaryButton),
            view.findViewById(R.id.secondaryButton)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.secondaryButton.visibility = View.GONE
        fragmentBinding.primaryButton.setOnClickListener { viewModel.onLockClick() }
    }

    override fun render(state: SavingsAccountLockViewState) = with(fragmentBinding) {
        title.text = state.title.toCharSequence(requireContext())
        subtitle.text = state.subtitle.toCharSequence(requireContext())
        primaryButton.render {
            if (state.isLockInProgress) BankButtonView.State.Loading
            else BankButtonView.State.Default(Text.Resource(R.string.bank_sdk_savings_lock_action))
        }
    }
}
