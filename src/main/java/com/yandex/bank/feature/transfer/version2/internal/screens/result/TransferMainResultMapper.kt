/*
 * Maps a transfer's result state to its view state. The toolbar title, image and comment come from
 * the server info, and a progress model is chosen by status. Title and description texts go with
 * their text styles, and there is a done button.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.result

import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import resultscreen.TransferMainResultState
import resultscreen.TransferMainResultViewState
import ru.yandex.mobile.gasstations.R

/** Shows a transfer's result: a spinner while it is processed, then its status icon, the server's title and texts, and a button to leave. */
internal class TransferMainResultMapper : StateMapper<TransferMainResultState, TransferMainResultViewState> {
    /**
     * A title or subtitle set on the state takes priority over the info's texts. The description
     * is dropped when both are null, and the button's text is null while the status is PROCESSING.
     */
    override fun mapToViewState(state: TransferMainResultState) = TransferMainResultViewState(
        toolbar = ToolbarView.State(title = Text.constant(state.info.header.title)),
        image = state.info.image.toImageModel { ImageModel.Url(it) },
        progress = when (state.status) {
            // PROCESSING shows a spinner. Every other status shows a fixed icon.
            ResultStatus.PROCESSING -> OperationProgressView.Model.Progress
            ResultStatus.SUCCESS -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.SUCCESS)
            ResultStatus.TIMEOUT -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.TIMEOUT)
            // FAILED and ERROR share the error icon.
            ResultStatus.FAILED, ResultStatus.ERROR -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.ERROR)
        },
        title = TransferMainResultViewState.TextState(state.title ?: Text.constant(state.info.title), R.style.Widget_Bank_Text_Title2),
        description = (state.subtitle ?: state.info.subtitle?.let(Text::constant))
            ?.let { TransferMainResultViewState.TextState(it, R.style.Widget_Bank_Text_Body2) },
        button = TransferMainResultViewState.ButtonState(
            Text.Resource(R.string.bank_sdk_transfer2_result_done).takeIf { state.status != ResultStatus.PROCESSING }
        ),
        comment = state.info.comment?.let(Text::constant),
    )
}
