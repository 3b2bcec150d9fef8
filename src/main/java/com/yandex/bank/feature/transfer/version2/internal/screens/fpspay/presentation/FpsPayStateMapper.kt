package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import com.yandex.bank.core.mvp.StateMapper
import fpspay.FpsPayEnrollViewState
import images.ImageModel
import resource.Resource
import ru.yandex.mobile.gasstations.R

/**
 * The SBPay enrolment screen as the server describes it: the account to enrol in the toolbar, the button busy while
 * an enrolment runs, and the open account sheet with the account picked in it checked.
 */
internal class FpsPayStateMapper : StateMapper<Resource<FpsPayState>, Resource<FpsPayEnrollViewState>> {

    override fun mapToViewState(state: Resource<FpsPayState>): Resource<FpsPayEnrollViewState> = state.map { data ->
        val info = data.realFpsPayInfo
        FpsPayEnrollViewState(
            toolbarState = data.selectedAccount?.let {
                TransferToolbarView.State.Data(Text.Resource(R.string.bank_sdk_transfer_sbp_account), Text.Constant(it.title))
            } ?: TransferToolbarView.State.Default,
            image = ImageModel.Resource(R.drawable.bank_sdk_ic_transfers_sbp),
            title = Text.Constant(info.title),
            description = Text.Constant(info.description),
            buttonDescription = info.buttonDescription,
            buttonState = if (data.isEnrolling) BankButtonView.State.Loading else BankButtonView.State.Default(Text.Constant(info.buttonText)),
            accountSelection = data.bottomSheetState?.let { sheet ->
                FpsPayEnrollViewState.AccountSelection(
                    info.accounts.map { SelectPaymentMethodView.Item(it.toBottomSheetItem(), it.id == sheet.selectedAccount.id) }
                )
            }
        )
    }
}
