package resultscreen

import androidx.annotation.StyleRes
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import images.ImageModel

/** A transfer's result screen: the page shown, where the transfer stands, and the operation its second factor is for ([transferId]). */
internal data class TransferMainResultState(
    val info: TransferResultPageEntity,
    val params: TransferMainResultScreenParams,
    val status: ResultStatus,
    val details: String?,
    val transferId: String?,
    val title: Text?,
    val subtitle: Text?,
    val actionUrl: String?,
)

/** What the result screen shows. */
internal data class TransferMainResultViewState(
    val toolbar: ToolbarView.State,
    val image: ImageModel?,
    val progress: OperationProgressView.Model,
    val title: TextState,
    val description: TextState?,
    val button: ButtonState,
    val comment: Text?,
) {
    data class TextState(val text: Text, @StyleRes val appearanceRes: Int)

    /** The screen's button; none without a label. */
    data class ButtonState(val buttonText: Text?)
}
