/*
 * Shows the resolving screen for a scanned code: a toolbar, a progress indicator and an error
 * text, all driven by ResolvingViewState from the view model. The view model is built from the
 * QrPaymentsArguments in the screen params. Closing the toolbar leaves through the router.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.qr.payments.api.QrPaymentsArguments
import com.yandex.bank.widgets.common.ToolbarView
import databinding.BankSdkScreenQrResolvingBinding
import resolvingstate.ResolvingViewState
import ru.yandex.mobile.gasstations.R

/** Reads a scanned code ([QrPaymentsArguments]) and goes on to what it asks for; a code that can't be read shows why. */
internal class QrResolvingFragment(
    private val viewModelFactory: QrResolvingViewModel.ViewModelFactory
) : BaseMvvmFragment<BankSdkScreenQrResolvingBinding, ResolvingViewState, QrResolvingViewModel>(
    viewModelClass = QrResolvingViewModel::class.java
) {

    private val qrArguments: QrPaymentsArguments by lazyScreenParams()

    /**
     * The lazy params are read when this is called, so they must be in place by then.
     */
    override fun createViewModel() = viewModelFactory.create(qrArguments)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        BankSdkScreenQrResolvingBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.toolbar.render(ToolbarView.State(Text.Resource(R.string.bank_sdk_qr_resolving_title)))
        fragmentBinding.toolbar.setOnCloseButtonClickListener { router.exit() }
    }

    override fun render(state: ResolvingViewState) = with(fragmentBinding) {
        progress.isVisible = state.isLoading
        // The title and description show together exactly when errorDescription is non-null,
        // independently of the progress indicator, so both could show at once.
        errorTitle.isVisible = state.errorDescription != null
        errorDescription.isVisible = state.errorDescription != null
        // A null description clears the text.
        errorDescription.text = state.errorDescription?.toCharSequence(root.context)
    }
}
