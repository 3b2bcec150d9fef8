/*
 * Drives the ESIA step from a view model. On first creation the fragment asks the view model for
 * the page. The page's address comes back as a LaunchCustomTabs side effect and is opened through
 * LaunchBrowserActivity for a result. The view itself only switches between a progress indicator
 * and the error view.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.esia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import bindings.OpenEsiaBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.SideEffect

/**
 * Opens the ESIA identification page in the browser; when the browser comes back the screen
 * leaves. A page that cannot be had shows the error with a retry.
 */
internal class OpenEsiaFragment(
    private val viewModelFactory: OpenEsiaViewModel.Factory
) : BaseMvvmFragment<OpenEsiaBinding, OpenEsiaViewState, OpenEsiaViewModel>(
    viewModelClass = OpenEsiaViewModel::class.java
) {

    private val params: OpenEsiaParams by lazyScreenParams()

    /**
     * Registered when the fragment is constructed, as the activity result API requires; whatever
     * result comes back, the screen exits.
     */
    private val browser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { router.exit() }

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = OpenEsiaBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.toolbar.setOnCloseButtonClickListener { router.exit() }
        fragmentBinding.errorView.setPrimaryButtonOnClickListener(OpenEsiaRetryAction(this))
        // Only on first creation, so a recreated view does not start a second request.
        if (savedInstanceState == null) viewModel.retry()
    }

    override fun render(state: OpenEsiaViewState) = with(fragmentBinding) {
        // Progress is visible for any state without an error, and hidden while the error view
        // shows.
        progress.isVisible = !state.isError
        errorView.render(if (state.isError) ErrorView.State() else null)
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        if (sideEffect is OpenEsiaViewModel.LaunchCustomTabs) {
            browser.launch(Intent(requireContext(), LaunchBrowserActivity::class.java).setData(sideEffect.url))
        }
    }
}
