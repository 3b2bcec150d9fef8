package autotopupresult

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import images.ImageModel

/** The auto top-up result screen: its picture, texts, buttons (null hides one) and where the request stands. */
internal data class AutoTopupResultViewState(
    val image: ImageModel,
    val title: Text,
    val description: Text?,
    val primaryButton: BankButtonView.Params?,
    val secondaryButton: BankButtonView.Params?,
    val progress: OperationProgressView.Model,
)
