/*
 * The caller supplies every view; nothing is inflated or looked up here. idleViewsGroup is a
 * ConstraintLayout Group, so setting its visibility shows or hides all of its referenced views
 * together.
 */
package bindings

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView

/**
 * The views of layout/bank_sdk_screen_bind_trust that the card-binding screen changes.
 */
class BindTrustBinding(
    private val rootView: ConstraintLayout,
    val bindProgress: OperationProgressView,
    val bindStatusMessage: TextView,
    val buttonAction: BankButtonView,
    val idleViewsGroup: Group,
    val toolbar: ToolbarView
) : ViewBinding {
    /**
     * Returns the root typed as ConstraintLayout, so callers avoid a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
