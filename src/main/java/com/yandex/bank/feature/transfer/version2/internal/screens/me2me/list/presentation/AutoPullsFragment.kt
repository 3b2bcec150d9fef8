/*
 * Shows the user's auto-pull permissions as a list, with separate loading, error and empty panels
 * driven by a Resource state from AutoPullsViewModel. The list adapter's permission delegate gets
 * showRemoveDialog as its callback. A tap there logs the event and opens a confirmation dialog,
 * and only its confirm button asks the view model to remove the permission by id. Snackbar side
 * effects from the view model are shown over the activity.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import autopulls.AutoPullsContent
import autopulls.ShowSnackBarSideEffect
import autopullsadapter.AutoPullsHeaderItem
import bindings.AutoPullListBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.adapter.autoPullsAdapterDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.adapter.autoPullsHeaderAdapterDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.domain.AutoPullPermissionEntity
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackBar
import delegates.DelegatesAdapter
import javax.inject.Provider
import resource.Resource
import ru.yandex.mobile.gasstations.R
import sideeffect.SideEffect

internal class AutoPullsFragment(
    private val listViewModel: Provider<AutoPullsViewModel>
) : BaseMvvmFragment<AutoPullListBinding, Resource<AutoPullsContent>, AutoPullsViewModel>(
    viewModelClass = AutoPullsViewModel::class.java
) {

    /**
     * Built lazily, so it is first created when getViewBinding attaches it to the list, after the
     * fragment is constructed.
     */
    private val adapter by lazy {
        DelegatesAdapter(
            AutoPullsHeaderItem.item,
            autoPullsHeaderAdapterDelegate(),
            autoPullsAdapterDelegate(::showRemoveDialog)
        )
    }

    /**
     * The reset event is logged before the dialog opens, so it is recorded even when the user then
     * cancels.
     */
    private fun showRemoveDialog(autoPull: AutoPullPermissionEntity) {
        viewModel.analyticsInteractor.logBankPermissionReset(autoPull.title)
        AlertDialog.Builder(requireContext())
            .setMessage(autoPull.actionDescription)
            .setNegativeButton(
                R.string.bank_sdk_qr_payment_remove_subscription_dialog_cancel
            ) { _, _ ->
                viewModel.logDialogCancel(autoPull.title)
            }
            .setPositiveButton(
                R.string.bank_sdk_qr_payment_remove_subscription_dialog_confirm
            ) { _, _ ->
                viewModel.logDialogConfirm(autoPull.title)
                // Removal goes by id, while the analytics calls use the title; the dialog's cancel
                // button logs only.
                viewModel.onRemoveRequested(autoPull.id)
            }
            .showAlertDialog()
    }

    /**
     * Each call takes a view model from the injected Provider; the base class decides when this is
     * called.
     */
    override fun createViewModel(): AutoPullsViewModel = listViewModel.get()

    /**
     * Only snackbar side effects are handled; any other kind is silently ignored.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is ShowSnackBarSideEffect -> {
                SnackBar.show(requireActivity(), sideEffect.text)
            }

            else -> Unit
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): AutoPullListBinding {
        val binding = AutoPullListBinding.inflate(inflater, container, false)
        with(binding) {
            autoPullsList.adapter = adapter
            // The list starts empty and gets items only from a Success state with Loaded content.
            adapter.setItems(listOf())

            // The error view's primary button retries by reloading the permissions.
            autoPullErrorView.setPrimaryButtonOnClickListener {
                viewModel.loadPermissions()
            }

            autoPullsAgreeButton.setOnClickListener { viewModel.logAgreeClicked() }
        }

        return binding
    }

    /**
     * All three panels are hidden first, so only the one matching the new state stays visible. For
     * example, a Loading state after a Loaded one hides the previously shown list.
     */
    override fun render(viewState: Resource<AutoPullsContent>) {
        binding.autoPullLoadingState.root.isVisible = false
        binding.autoPullEmptyState.isVisible = false
        binding.autoPullsList.isVisible = false

        when (viewState) {
            is Resource.Loading -> {
                binding.autoPullLoadingState.root.isVisible = true
            }

            is Resource.Error -> {
                // The error view is only filled here; its visibility is set at the end of render.
                binding.autoPullErrorView.render(ErrorView.State(viewState.exception))
            }

            is Resource.Success -> {
                // The toolbar title is updated only on Success, so Loading and Error keep the last
                // title shown.
                binding.autoPullToolbar.render(viewState.data.toolbarTitle)

                when (val content = viewState.data.state) {
                    is AutoPullsContent.State.Loaded -> {
                        binding.autoPullsList.isVisible = true
                        adapter.setItems(content.permissions)
                    }

                    is AutoPullsContent.State.Empty -> {
                        val info = content.info
                        binding.autoPullEmptyState.isVisible = true
                        // When there is no image, the drawable is cleared so an image from an
                        // earlier render does not linger.
                        info.image?.loadInto(binding.autoPullsEmptyImage)
                            ?: binding.autoPullsEmptyImage.setImageDrawable(null)
                        binding.autoPullsEmptyTitle.text = info.title
                        binding.autoPullsEmptyDescription.text = info.description
                    }
                }
            }

            else -> Unit
        }
        // This is set for every state, so any non-Error state hides the error view again.
        binding.autoPullErrorView.isVisible = viewState is Resource.Error
    }
}
