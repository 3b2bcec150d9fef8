/*
 * Shows a bottom-sheet dialog that loads a URL, read from the fragment arguments, into a web view
 * with headers supplied by CharityViewModel. onCreate builds the view model from that URL, an
 * interactor and the host activity's router before calling super. It then collects the view
 * model's state for each view lifecycle, loading the page when content arrives and showing the
 * loading view only while the state is Loading. Back presses inside the dialog are handed to the
 * router instead of closing the dialog directly.
 */
package ru.elranor.android.sdk.navigator.view.views.charity

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.coroutineScope
import dialogs.BaseBottomDialogFragment
import interactor.CharityInteractor
import kotlinx.android.synthetic.main.tanker_dialog_charity.*
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.widgets.webview.CoreWebViewConfig
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import metrics.Dimens
import viewmodels.createViewModel

internal class CharityFragmentDialog : BaseBottomDialogFragment() {

    private lateinit var viewModel: CharityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments must contain KEY_URL; if the value is missing, the !! throws here.
        val url = requireArguments().getString(KEY_URL)!!
        val interactor = CharityInteractor(
            authProvider = AuthProviderImpl,
        )
        // The host activity must implement BaseRouterProvider, or this cast throws.
        val router = (activity as BaseRouterProvider).router
        // viewModel is assigned before super.onCreate, so it already exists when the dialog's back
        // handlers refer to it.
        viewModel = createViewModel(this, CharityViewModel::class.java, CharityViewModel.Factory(url, interactor, router))

        super.onCreate(savedInstanceState)

        // Observing the view lifecycle owner ties collection to each view instance. A null value
        // means the view is gone, so nothing is launched.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycle ->
            if (viewLifecycle != null) {
                viewLifecycle.lifecycle.coroutineScope.launch {
                    // collectLatest cancels handling of the previous state when a new one arrives.
                    // The scope ends with the view lifecycle, so the synthetic view references
                    // used here stay valid.
                    viewModel.state.collectLatest { state ->
                        ((state as? SessionState.ContentState)?.content as? CoreWebViewConfig)?.let { cfg ->
                            webView.loadUrl(cfg.url, cfg.headers)
                        }
                        // For example, Loading shows the loading view and ContentState hides it.
                        tankerHelpNearbyLoadingView.setVisible(state is SessionState.Loading)
                    }
                }
            }
        }
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog =
        object : TankerBottomDialog(requireContext()) {
            override fun onBackPressed() {
                viewModel.router.back()
            }
        }.apply {
            // 80 times Dimens.density turns 80 dp into pixels for the gap above the sheet.
            setTopOffset(80 * Dimens.density)
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : TankerBottomDialog(requireContext()) {
            override fun onBackPressed() {
                viewModel.router.back()
            }
        }.apply {
            setTopOffset(80 * Dimens.density)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.tanker_dialog_charity, container, false)

    companion object {

        // Argument key under which onCreate reads the page URL.
        private const val KEY_URL = "KEY_URL"
    }
}
