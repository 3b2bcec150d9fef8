/*
 * Turns a loaded notice state into default button params that show its button text. The previous
 * params passed in are ignored, and the state must be a Success.
 */
package com.yandex.bank.sdk.screens.notice.presentation

import com.yandex.bank.widgets.common.BankButtonView

import resource.Resource

import ui.TopupNoticeViewState

internal class TopupNoticeButtonRender(private val state: Resource<TopupNoticeViewState>) :
    (BankButtonView.Params?) -> BankButtonView.Params {

    /**
     * The cast throws for Loading or Error, so the fragment builds this render only in its Success
     * branch.
     */
    override fun invoke(render: BankButtonView.Params?): BankButtonView.Params {
        return BankButtonView.State.Default(
            text = (state as Resource.Success).data.buttonText
        )
    }
}
