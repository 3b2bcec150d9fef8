/*
 * Hosts the payment result screen: it starts the view model's status receiving, passes the second
 * factor's outcome to it, and renders the resulting view state. The first start passes no
 * verification token. A token coming back through the PAYMENT fragment result starts it again with
 * that token, and a cancel reports the payment as denied. Both buttons only leave through the
 * router, and only ErrorMessageEvent side effects are shown.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.result.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider.SecondFactorResult
import databinding.QrPaymentsResultBinding
import com.yandex.bank.core.mvp.SideEffect
import resultscreen.ErrorMessageEvent
import resultscreen.QrPaymentsResultViewState

/**
 * The result of a checked QR payment ([QrPaymentsResultViewModel]): the payment is confirmed as the screen opens
 * (again with the verification token once a second factor the server asked for is passed), and its status shown.
 */
internal class QrPaymentsResultFragment(
    private val viewModelFactory: QrPaymentsResultViewModel.Factory,
    private val secondFactorScreenProvider: QrPaymentsSecondFactorScreenProvider
) : BaseMvvmFragment<QrPaymentsResultBinding, QrPaymentsResultViewState, QrPaymentsResultViewModel>(
    viewModelClass = QrPaymentsResultViewModel::class.java
) {

    private val screenParams: QrPaymentsResultScreenParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(screenParams)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        QrPaymentsResultBinding.inflate(inflater, container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started only on first creation, so a recreated fragment does not call it again.
        if (savedInstanceState == null) viewModel.startStatusesReceiving(null)
        // Registered in onCreate with this fragment as lifecycle owner. A result posted under the
        // PAYMENT key while the fragment was stopped or being recreated is still delivered once
        // the fragment is started.
        parentFragmentManager.setFragmentResultListener(QrPaymentsSecondFactorScreenProvider.Request.PAYMENT.key, this) { _, bundle ->
            when (val result = secondFactorScreenProvider.parseResult(bundle)) {
                is SecondFactorResult.VerificationToken -> viewModel.startStatusesReceiving(result.verificationToken)
                SecondFactorResult.Cancel -> viewModel.onPaymentDenied()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.toolbar.setOnCloseButtonClickListener { router.exit() }
        fragmentBinding.qrPaymentsDoneButton.setOnClickListener { router.exit() }
    }

    override fun render(state: QrPaymentsResultViewState) = with(fragmentBinding) {
        toolbar.render(state.toolbar)
        progress.isVisible = state.isProcessing
        qrPaymentsResultAmount.text = state.amount
        qrPaymentsResultTitle.text = state.title
        qrPaymentsResultSubtitle.text = state.subtitle
        // The progress indicator and the done button are opposites: the button appears only once
        // isProcessing is false.
        qrPaymentsDoneButton.isVisible = !state.isProcessing
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Other side effects are ignored here.
        if (sideEffect is ErrorMessageEvent) fragmentBinding.qrPaymentsSnackbar.show(sideEffect.text)
    }
}
