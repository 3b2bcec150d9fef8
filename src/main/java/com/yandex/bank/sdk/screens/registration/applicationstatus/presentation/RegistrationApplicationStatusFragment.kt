/*
 * Shows the status of a registration application, with its view model built by the factory from
 * the screen params. Each new view state sets the progress, the title and message texts and the
 * support button.
 */
package com.yandex.bank.sdk.screens.registration.applicationstatus.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import bindings.RegistrationApplicationStatusBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import registrationstate.RegistrationApplicationStatusViewState

/** Follows a registration's application until the server decides it; see [RegistrationApplicationStatusViewModel]. */
internal class RegistrationApplicationStatusFragment(
    private val viewModelFactory: RegistrationApplicationStatusViewModel.Factory
) : BaseMvvmFragment<RegistrationApplicationStatusBinding, RegistrationApplicationStatusViewState, RegistrationApplicationStatusViewModel>(
    viewModelClass = RegistrationApplicationStatusViewModel::class.java
) {

    /**
     * Read lazily, on first use; createViewModel is what first reads it.
     */
    private val params: RegistrationApplicationStatusScreenParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        RegistrationApplicationStatusBinding.inflate(inflater, container)

    override fun render(state: RegistrationApplicationStatusViewState) = with(binding) {
        progress.isVisible = state.loading
        title.isVisible = state.title != null
        title.text = state.title?.toCharSequence(requireContext())
        // The title is hidden when null, but the message is only set, so a null message leaves the
        // view showing empty text.
        message.text = state.message?.toCharSequence(requireContext())
        support.isVisible = state.supportUrl != null
        // The listener uses the state of this render and does nothing when its support URL is
        // null; each render replaces it.
        support.setOnClickListener { state.supportUrl?.let(viewModel::openDeeplink) }
    }
}
