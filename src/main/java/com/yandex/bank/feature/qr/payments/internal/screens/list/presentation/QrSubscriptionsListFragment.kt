/*
 * Shows the user's QR subscriptions under a header, renders error, loading, empty and list states
 * from the view model's state, and asks for confirmation before a subscription is removed. Retry,
 * close and confirm clicks go to the view model, which the injected provider creates. Snackbar
 * side effects appear on screen, and a shown/closed analytics event pair marks the lifetime of the
 * view.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.list.presentation

import adapters.DelegatesAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.feature.qr.payments.internal.screens.list.adapter.headerAdapterDelegate
import com.yandex.bank.feature.qr.payments.internal.screens.list.adapter.subscriptionsAdapterDelegate
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity
import com.yandex.bank.widgets.common.ErrorView
import databinding.BankSdkQrSubscriptionsListBinding
import itemdiff.AdapterDelegateTypes
import javax.inject.Provider
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.mvp.SideEffect
import subscriptions.ShowSnackbar
import subscriptions.SubscriptionDialogs
import subscriptions.SubscriptionListViewState

internal class QrSubscriptionsListFragment(
    private val listViewModel: Provider<QrSubscriptionListViewModel>
) : BaseMvvmFragment<BankSdkQrSubscriptionsListBinding, SubscriptionListViewState, QrSubscriptionListViewModel>(
    viewModelClass = QrSubscriptionListViewModel::class.java
) {

    /**
     * Lazy on the fragment, so one adapter instance is reused if the view is recreated. Each
     * subscription row calls showRemoveDialog when its remove action fires.
     */
    private val adapter: DelegatesAdapter<Any> by lazy {
        DelegatesAdapter<Any>(
            AdapterDelegateTypes,
            headerAdapterDelegate(),
            subscriptionsAdapterDelegate(::showRemoveDialog)
        )
    }

    /**
     * The view model is told to remove the item only when the positive button is pressed. Cancel
     * uses the shared listener from SubscriptionDialogs. The title is formatted with the merchant
     * name.
     */
    private fun showRemoveDialog(item: SubscriptionEntity) {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.bank_sdk_qr_payment_remove_subscription_dialog_title, item.merchantName))
            .setNegativeButton(R.string.bank_sdk_qr_payment_remove_subscription_dialog_cancel, SubscriptionDialogs.cancel)
            .setPositiveButton(R.string.bank_sdk_qr_payment_remove_subscription_dialog_confirm) { _, _ ->
                viewModel.onClickRemoveItem(item)
            }
        builder.showAlertDialog()
    }

    override fun createBinding(layoutInflater: LayoutInflater, root: ViewGroup?): BankSdkQrSubscriptionsListBinding =
        BankSdkQrSubscriptionsListBinding.inflate(layoutInflater, root, false).apply {
            subscriptionsList.adapter = adapter
            // Sets an empty item list so the list shows nothing until the first render supplies
            // items.
            adapter.setItems(emptyList())
            errorView.setPrimaryButtonOnClickListener {
                viewModel.reload()
            }
            agreeButton.setOnClickListener {
                viewModel.onCloseClick()
            }
        }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Only ShowSnackbar is handled. Any other side effect is ignored here.
        when (sideEffect) {
            is ShowSnackbar -> {
                binding.subscriptionsSnackbar.show(sideEffect.text)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.analytics.reporter.reportEvent("qr.subscriptions.shown", null)
    }

    override fun onDestroyView() {
        // Sent before super.onDestroyView so the closed event comes before the base class tears
        // down the view.
        viewModel.analytics.reporter.reportEvent("qr.subscriptions.closed", null)
        super.onDestroyView()
    }

    override fun createViewModel(): QrSubscriptionListViewModel = listViewModel.get()

    override fun render(state: SubscriptionListViewState) {
        with(binding) {
            when {
                // On error, only the error view changes. Items, title and the visibility of the
                // loading, empty and list views keep their last values.
                state.hasError -> {
                    errorView.render(ErrorView.State())
                }
                else -> {
                    errorView.render(null)
                    adapter.setItems(state.items)
                    toolbar.render(state.title)
                    when {
                        state.loading -> {
                            // isInvisible keeps these views' layout space while the loading view
                            // shows.
                            emptyState.isInvisible = true
                            subscriptionsList.isInvisible = true
                            loadingState.root.isVisible = true
                        }
                        else -> {
                            loadingState.root.isInvisible = true
                            // Exactly one of these two is shown. For example, isEmpty = true makes
                            // the empty state visible and sets the list to gone.
                            emptyState.isVisible = state.isEmpty
                            subscriptionsList.isVisible = !state.isEmpty
                        }
                    }
                }
            }
        }
    }
}
