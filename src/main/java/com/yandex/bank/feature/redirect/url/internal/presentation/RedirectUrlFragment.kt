/*
 * Draws nothing from its state and acts only on the view model's side effects. A LaunchCustomTabs
 * effect hands its uri to openInBrowser, and a Snackbar effect shows its text, resolved with the
 * context, as a short Toast.
 */
package com.yandex.bank.feature.redirect.url.internal.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import bindings.RedirectUrlBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.core.mvp.SideEffect
import state.RedirectUrlViewState

/**
 * Waits while the page's link is made, then opens it with [openInBrowser], which also leaves this
 * screen.
 */
internal class RedirectUrlFragment(
    private val viewModelFactory: RedirectUrlViewModel.Factory,
    private val openInBrowser: (String) -> Unit
) : BaseMvvmFragment<RedirectUrlBinding, RedirectUrlViewState, RedirectUrlViewModel>(
    viewModelClass = RedirectUrlViewModel::class.java
) {

    /**
     * The binding is made from the inflater's context alone; the container is not used.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = RedirectUrlBinding.create(inflater.context)

    /**
     * requireScreenParams expects the screen's params to be present when the view model is first
     * made.
     */
    override fun createViewModel() = viewModelFactory.create(requireScreenParams())

    override fun render(state: RedirectUrlViewState) = Unit

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // A side effect of any other type falls through this when and is ignored.
        when (sideEffect) {
            is RedirectUrlViewModel.Effect.LaunchCustomTabs -> openInBrowser(sideEffect.uri)
            is RedirectUrlViewModel.Effect.Snackbar ->
                Toast.makeText(requireContext(), sideEffect.text.toCharSequence(requireContext()), Toast.LENGTH_SHORT).show()
        }
    }
}
