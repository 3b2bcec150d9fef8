/*
 * Draws the account-opening screen from the view model's state, using plain view lookups instead
 * of a generated binding. The primary button's listener is set once, when the binding is created,
 * and render looks up each view again for every state.
 */
package com.yandex.bank.feature.savings.internal.screens.create

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import ru.yandex.mobile.gasstations.R

/** The savings account's opening (see [SavingsAccountCreateViewModel]). */
internal class SavingsAccountCreateFragment(
    private val viewModelFactory: SavingsAccountCreateViewModel.Factory
) : BaseMvvmFragment<ViewBinding, SavingsAccountCreateState, SavingsAccountCreateViewModel>(viewModelClass = SavingsAccountCreateViewModel::class.java) {

    override fun createViewModel() = viewModelFactory.create(requireScreenParams())

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.bank_sdk_savings_account_create, container, false)
        view.findViewById<Button>(R.id.primaryButton).setOnClickListener { viewModel.onButtonClick() }
        // ViewBinding is a single-method Java interface, so this lambda wraps the inflated view as
        // the binding's root.
        return ViewBinding { view }
    }

    override fun render(state: SavingsAccountCreateState) = with(binding.root) {
        // The server's title wins; without one, the title follows the phase, and because
        // inProgress is checked first it gives the progress text even when succeeded is also true.
        findViewById<TextView>(R.id.title).text = state.title ?: context.getString(
            when {
                state.inProgress -> R.string.bank_sdk_savings_create_progress
                state.succeeded -> R.string.bank_sdk_savings_create_done
                else -> R.string.bank_sdk_savings_create_error
            }
        )
        findViewById<TextView>(R.id.subtitle).text = state.text
        findViewById<android.view.View>(R.id.progress).isVisible = state.inProgress
        findViewById<Button>(R.id.primaryButton).let {
            // The button is hidden while the request runs; afterwards it reads done on success and
            // the retry text otherwise, which matches onButtonClick's choice between exiting and
            // opening again.
            it.isVisible = !state.inProgress
            it.setText(if (state.succeeded) R.string.bank_sdk_savings_create_done else R.string.bank_sdk_card_limit_retry)
        }
    }
}
