/*
 * Draws the change-phone status screen. The view model comes from the factory with the screen's
 * params, and render draws each ChangePhoneStatusViewState onto the binding. Click handlers are
 * set once in onViewCreated. The action button and the confirmed logout each run a new action
 * object given this fragment, and close goes to the view model.
 */
package com.yandex.bank.sdk.screens.changephone.presentation

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import bindings.ChangePhoneStatusBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/** Follows a phone change until the server finishes or refuses it; see [ChangePhoneStatusViewModel]. */
internal class ChangePhoneStatusFragment(
    private val viewModelFactory: ChangePhoneStatusViewModel.Factory
) : BaseMvvmFragment<ChangePhoneStatusBinding, ChangePhoneStatusViewState, ChangePhoneStatusViewModel>(
    viewModelClass = ChangePhoneStatusViewModel::class.java
) {

    /**
     * Read lazily from the fragment's arguments. createViewModel and onViewCreated both read it,
     * so the arguments must be set before either runs.
     */
    private val params: ChangePhoneStatusScreenParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ChangePhoneStatusBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionButton.setOnClickListener { ChangePhoneStatusFragmentGetViewBindingAction(this)() }
        binding.close.setOnClickListener { viewModel.onCloseClick() }
        // The logout button shows only when the params ask for it.
        binding.logout.isVisible = params.showLogoutButton
        // Signing out (to change the account) asks first.
        binding.logout.setOnClickListener {
            // Cancel only closes the dialog; only the positive button runs the logout action.
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.bank_sdk_change_phone_logout_question)
                .setPositiveButton(R.string.bank_sdk_change_phone_logout) { _, _ -> ChangePhoneStatusFragmentShowLogoutDialogAction(this)() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    override fun render(state: ChangePhoneStatusViewState) = with(binding) {
        // Every view is set on each render, so a state with null texts clears what the previous
        // one showed. requireContext throws if the fragment is detached.
        progress.isVisible = state.loading
        title.text = state.title?.toCharSequence(requireContext())
        message.text = state.message?.toCharSequence(requireContext())
        // Null hides the description; in the mapper, only Error states carry one.
        description.isVisible = state.description != null
        description.text = state.description?.toCharSequence(requireContext())
        // There is no button while the change is in progress, because the mapper gives no button
        // text there.
        actionButton.isVisible = state.buttonText != null
        actionButton.text = state.buttonText?.toCharSequence(requireContext())
    }
}
