package viewstate

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.OperationProgressOverlayDialog
import images.ImageModel

/** The card-deletion screen: which card it asks about, and the deletion's progress over it. */
data class CardDeletionViewState(
    val title: Text,
    val image: ImageModel?,
    val progressState: OperationProgressOverlayDialog.State
)
