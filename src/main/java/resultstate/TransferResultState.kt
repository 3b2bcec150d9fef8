package resultstate

import android.content.Context
import autotopup.AutoTopupOffer
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithButtonView
import com.yandex.bank.feature.autotopup.api.domain.AutoTopupWidgetEntity
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.mvp.SideEffect
import images.ImageModel
import java.math.BigDecimal
import ru.yandex.mobile.gasstations.R
import transferstatus.toText

/** A sent transfer on its result screen: whom it went to and the status the server gives it. */
internal data class TransferResultState(
    val bankId: String,
    val bankImage: ImageModel,
    val title: String,
    val subtitle: String,
    val transferAmount: BigDecimal,
    val currency: String,
    val status: TransferStatus,
    val statusTitle: String,
    val statusDescription: String,
    val comment: String,
    val screenTitle: Text,
    val headerTitle: Text?,
    val headerImage: ImageModel?,
    val type: TransferType,
    val autoTopupOffer: AutoTopupOffer?,
    val isAutoTopupSwitching: Boolean,
) {
    /** What the payment's analytics tell of it: the receiving bank. */
    val analyticsParams: String get() = bankId
}

/** A text of the screen with its look. */
internal data class TextDetails(val text: CharSequence, val textAppearance: Int, val textColor: Int)

internal data class TransferResultViewState(
    val toolbar: ToolbarView.State,
    val bankImage: ImageModel,
    val progress: OperationProgressView.State,
    val title: TextDetails,
    val message: TextDetails,
    val comment: String,
    val actionButtonText: Text?,
    val autoTopupOffer: AutoTopupOffer?,
)

internal sealed interface TransferResultSideEffect : SideEffect {
    data class ShowAnnouncement(val text: Text) : TransferResultSideEffect
    data class ShowSnackbar(val text: Text) : TransferResultSideEffect
}

/**
 * While the transfer is processed the amount and the receiver show under a spinner; once it is settled, the server's
 * word on it (or the status's own) heads the screen, in red when it failed, and the button closes the screen.
 */
internal fun TransferResultState.toViewState(context: Context): TransferResultViewState {
    val processing = status == TransferStatus.PROCESSING
    val failed = status == TransferStatus.FAILED || status == TransferStatus.ERROR
    val amount = NumberFormatUtils.formatCurrency(transferAmount, currency)
    val receiver = listOf(title, subtitle).filter { it.isNotBlank() }.joinToString(", ")
    return TransferResultViewState(
        toolbar = ToolbarView.State(title = screenTitle),
        bankImage = bankImage,
        progress = if (failed) OperationProgressView.State.Error(status.toText()) else OperationProgressView.State.Progress,
        title = TextDetails(
            if (processing) amount else statusTitle.ifBlank { status.toText().toCharSequence(context).toString() },
            R.style.Widget_Bank_Text_Title2,
            if (failed) R.color.bank_sdk_transfer_result_error else R.color.bank_sdk_transfer_result_text,
        ),
        message = TextDetails(
            statusDescription.ifBlank { if (processing) receiver else "$amount · $receiver" },
            R.style.Widget_Bank_Text_Body2,
            R.color.bank_sdk_transfer_result_text,
        ),
        comment = comment,
        actionButtonText = if (processing) null else Text.Resource(R.string.bank_sdk_transfer_result_done),
        autoTopupOffer = autoTopupOffer,
    )
}

/** The server's offer to set up auto top-up, as the button that opens the setup. */
internal fun AutoTopupWidgetEntity.toOffer() = AutoTopupOffer.Button(
    WidgetWithButtonView.State(
        Text.from(title), Text.from(description.orEmpty()), null, false,
        ColorModel.Attr(R.attr.bankColor_background_secondary), ColorModel.Attr(R.attr.bankColor_textIcon_primary),
        ColorModel.Attr(R.attr.bankColor_textIcon_secondary), null, null, Text.Resource(R.string.bank_sdk_auto_topup_offer_button),
    )
)
