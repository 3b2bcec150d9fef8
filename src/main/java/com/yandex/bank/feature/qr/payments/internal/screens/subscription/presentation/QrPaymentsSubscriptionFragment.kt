/*
 * Shows a merchant's subscription request and lets the user confirm it. The factory makes the view
 * model from the screen params, and the fragment only forwards clicks and draws the view model's
 * state. A tap on the subscribe button calls onPrimaryButtonClicked without a token. When the
 * second-factor screen later posts a verification token, the same method is called again with that
 * token. The result listener is tied to the fragment's own lifecycle rather than to its view's.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider.SecondFactorResult
import com.yandex.bank.widgets.common.ToolbarView
import databinding.QrPaymentsSubscriptionBinding
import ru.yandex.mobile.gasstations.R
import subscription.QrPaymentsSubscriptionScreenState

/**
 * A merchant's subscription request read from a code ([QrPaymentsSubscriptionViewModel]): confirming it lets the
 * merchant charge the account (again with the verification token once a second factor the server asked for is passed).
 */
internal class QrPaymentsSubscriptionFragment(
    private val viewModelFactory: QrPaymentsSubscriptionViewModel.Factory,
    private val secondFactorScreenProvider: QrPaymentsSecondFactorScreenProvider
) : BaseMvvmFragment<QrPaymentsSubscriptionBinding, QrPaymentsSubscriptionScreenState, QrPaymentsSubscriptionViewModel>(
    viewModelClass = QrPaymentsSubscriptionViewModel::class.java
) {

    /**
     * Read on first use, which happens in createViewModel, so the params must be in place by then.
     */
    private val screenParams: QrPaymentsSubscriptionScreenParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(screenParams)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        QrPaymentsSubscriptionBinding.inflate(inflater, container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only results posted under the SUBSCRIPTION key on the parent fragment manager arrive
        // here. Any parsed result other than a VerificationToken is dropped, so the screen stays
        // as it was.
        parentFragmentManager.setFragmentResultListener(QrPaymentsSecondFactorScreenProvider.Request.SUBSCRIPTION.key, this) { _, bundle ->
            val result = secondFactorScreenProvider.parseResult(bundle)
            if (result is SecondFactorResult.VerificationToken) viewModel.onPrimaryButtonClicked(result.verificationToken)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.toolbar.render(ToolbarView.State(Text.Resource(R.string.bank_sdk_qr_resolving_title)))
        fragmentBinding.toolbar.setOnCloseButtonClickListener { router.exit() }
        // A null token makes the first attempt. A token reaches the view model only through the
        // result listener set in onCreate.
        fragmentBinding.qrPaymentsSubscribeButton.setOnClickListener { viewModel.onPrimaryButtonClicked(null) }
    }

    override fun render(state: QrPaymentsSubscriptionScreenState) = with(fragmentBinding) {
        qrPaymentsTitle.text = state.title
        qrPaymentsPaymentPurpose.text = state.description
        progress.isVisible = state.isProcessing
        qrPaymentsSubscriptionMessage.text = state.message
        qrPaymentsSubscribeButton.isVisible = state.canSubscribe
    }
}
