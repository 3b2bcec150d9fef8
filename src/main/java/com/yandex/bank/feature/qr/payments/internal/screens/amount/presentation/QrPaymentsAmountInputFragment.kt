package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import amountstate.QrPaymentsAmountViewState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ToolbarView
import databinding.QrPaymentsInputBinding
import eo.SideEffect
import java.math.BigDecimal
import ru.yandex.mobile.gasstations.R

/**
 * The amount of a read code's payment ([QrPaymentsAmountViewModel]): the code is read again, the amount typed (or the
 * code's own) is checked as it changes, and paying goes on to the result once the server allows it.
 */
internal class QrPaymentsAmountInputFragment(
    private val viewModelFactory: QrPaymentsAmountViewModel.Factory
) : BaseMvvmFragment<QrPaymentsInputBinding, QrPaymentsAmountViewState, QrPaymentsAmountViewModel>(
    viewModelClass = QrPaymentsAmountViewModel::class.java
) {

    private val screenParams: QrPaymentsAmountScreenParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(screenParams)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        QrPaymentsInputBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(fragmentBinding) {
            toolbar.render(ToolbarView.State(Text.Resource(R.string.bank_sdk_qr_resolving_title)))
            toolbar.setOnCloseButtonClickListener { router.exit() }
            qrPaymentsAmountInput.doAfterTextChanged { editable ->
                val amount = NumberFormatUtils.parseAmount(editable.toString()) ?: BigDecimal.ZERO
                if (amount.compareTo(viewModel.getState().amount) != 0) {
                    viewModel.setState(viewModel.getState().copy(amount = amount))
                    viewModel.checkPayment(false)
                }
            }
            qrPaymentsPayButton.setOnClickListener { viewModel.checkPayment(true) }
        }
        viewModel.setState(OnViewCreatedState(viewModel.getState()))
        // A new screen, or one whose view was destroyed (OnDestroyViewState), reads the code again.
        if (viewModel.getState().amountStatus == AmountStatus.LOADING) viewModel.callGetPaymentInfo()
    }

    override fun onDestroyView() {
        viewModel.setState(OnDestroyViewState(viewModel.getState()))
        super.onDestroyView()
    }

    override fun render(state: QrPaymentsAmountViewState) = with(fragmentBinding) {
        qrPaymentsTitle.text = state.title
        qrPaymentsPaymentPurpose.text = state.description
        // The field is written only when it shows another amount, so typing keeps its cursor.
        val typed = NumberFormatUtils.parseAmount(qrPaymentsAmountInput.text.toString()) ?: BigDecimal.ZERO
        if (typed.compareTo(state.amount) != 0) qrPaymentsAmountInput.setText(state.amount.toPlainString())
        qrPaymentsAmountInput.isEnabled = state.isAmountEditable
        qrPaymentsInputAmountCurrency.text = NumberFormatUtils.getCurrencySymbol(state.currency)
        qrPaymentsHint.text = state.hint
        progress.isVisible = state.isLoading
        errorDescription.isVisible = state.error != null
        errorDescription.text = state.error
        qrPaymentsPayButton.isEnabled = state.isPayEnabled
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is QrPaymentsAmountViewModel.QrPaymentsAmountSideEffect.NavigateBack -> router.exit()
            is QrPaymentsAmountViewModel.QrPaymentsAmountSideEffect.ShowSnackBar ->
                fragmentBinding.qrPaymentsSnackbar.show(sideEffect.text, sideEffect.description)
        }
    }
}
