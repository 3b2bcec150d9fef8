package bindings

import android.widget.FrameLayout
import android.widget.ViewSwitcher
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.OperationProgressOverlayDialog
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.communication.CommunicationFullScreenView

/**
 * The views of layout/bank_sdk_screen_card_deletion: the question and the deletion's progress, one
 * at a time in the switcher.
 */
class CardDeletionBinding(
    private val rootView: FrameLayout,
    val communicationView: CommunicationFullScreenView,
    val progress: OperationProgressOverlayDialog,
    val switcher: ViewSwitcher,
    val toolbarView: ToolbarView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
