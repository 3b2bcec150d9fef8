/*
 * Shows one transaction's details as a DivKit layout, with an error view and a progress overlay,
 * all driven by view states from the view model. onViewCreated wires the div view's actions and
 * both error buttons to the view model, and render then updates each child from the current state.
 * Progress updates run through a single cancellable coroutine, so only the newest progress state
 * reaches the view, and a Loading state appears only after a one-second delay. createBinding
 * inflates the layout by hand and throws if any of the three child views is missing.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.OperationProgressView
import databinding.BankSdkScreenDivTransactionInfoBinding
import divtransaction.DivTransactionInfoViewState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import kotlin.time.Duration.Companion.seconds

internal class DivTransactionInfoFragment(
    private val viewModelFactory: DivTransactionInfoViewModel.Factory
) : BaseMvvmFragment<
        BankSdkScreenDivTransactionInfoBinding, DivTransactionInfoViewState,
        DivTransactionInfoViewModel
        >(viewModelClass = DivTransactionInfoViewModel::class.java) {

    private val screenParams by lazyScreenParams<DivTransactionScreenParams>()

    // Last progress state passed to render; compared against each new state so that an unchanged
    // state does not restart the delayed progress job.
    private var lastProgressState: OperationProgressView.State? = null

    // Coroutine that applies the latest progress state; it is cancelled whenever a newer,
    // different state arrives.
    private var renderJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared before super.onViewCreated because a recreated view's progress widget has shown
        // nothing yet, so the first state must count as changed.
        lastProgressState = null
        super.onViewCreated(view, savedInstanceState)
        binding.divView.setActionHandler(viewModel::resolveDeeplink)
        binding.errorView.setPrimaryButtonOnClickListener(viewModel::onClickRetry)
        binding.errorView.setSecondaryButtonClickListener(viewModel::onErrorSecondaryButtonClick)
    }

    override fun createViewModel(): DivTransactionInfoViewModel {
        return viewModelFactory.create(screenParams)
    }

    override fun render(viewState: DivTransactionInfoViewState) {
        with(binding) {
            divView.isVisible = viewState.divData != null

            // setData runs later from the view's message queue, after render returns, while the
            // visibility above changes at once.
            requireView().post {
                viewState.divData?.let { data ->
                    divView.setData(data)
                }
            }

            errorView.render(viewState.errorState)

            // Restart the progress animation only when its state has changed
            if (lastProgressState != viewState.progressState) {
                lastProgressState = viewState.progressState
                renderJob?.cancel()
                renderJob = lifecycleScope.launch {
                    // For example, if Loading arrives and a Success state with no progress follows
                    // within one second, the job is cancelled during the delay and the spinner
                    // never appears.
                    if (viewState.progressState is OperationProgressView.State.Loading) {
                        delay(1.seconds)
                    }
                    progress.isVisible = viewState.progressState != null
                    viewState.progressState?.let {
                        progress.render(it)
                    }
                }
            }
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        group: ViewGroup?
    ): BankSdkScreenDivTransactionInfoBinding {
        // Inflated without a parent; the root must be a ConstraintLayout or the cast below fails.
        val view = inflater.inflate(R.layout.bank_sdk_screen_div_transaction_info, null, false)
        // id always holds the view being looked up, so the exception names the first missing
        // child.
        var id = R.id.divView
        val divView = ViewBindings.findChildViewById<BankDivView>(view, id)
        if (divView != null) {
            id = R.id.errorView
            val errorView = ViewBindings.findChildViewById<ErrorView>(view, id)
            if (errorView != null) {
                id = R.id.progress
                val progress = ViewBindings.findChildViewById<OperationProgressView>(view, id)
                if (progress != null) {
                    return BankSdkScreenDivTransactionInfoBinding(view as ConstraintLayout, divView, errorView, progress)
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
