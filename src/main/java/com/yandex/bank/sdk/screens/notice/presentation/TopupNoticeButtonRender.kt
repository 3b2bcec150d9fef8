package com.yandex.bank.sdk.screens.notice.presentation

import com.yandex.bank.widgets.common.BankButtonView

import resource.Resource

import ui.TopupNoticeViewState

internal class TopupNoticeButtonRender(private val state: Resource<TopupNoticeViewState>) :
    (BankButtonView.State) -> BankButtonView.State {

    override fun invoke(render: BankButtonView.State): BankButtonView.State {
        // Ignores the incoming state and throws ClassCastException unless built from a
        // Resource.Success.
        return BankButtonView.State.Content(
            text = (state as Resource.Success).value.buttonText
        )
    }
}
