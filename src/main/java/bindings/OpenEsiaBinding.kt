/*
 * inflate creates the ESIA layout and finds the toolbar, progress and error views by ids that
 * match their property names.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/**
 * The views of layout/bank_sdk_screen_open_esia that the ESIA screen changes.
 */
class OpenEsiaBinding(
    private val rootView: ConstraintLayout,
    val toolbar: ToolbarView,
    val progress: View,
    val errorView: ErrorView
) : ViewBinding {
    /**
     * Narrows the root to ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): OpenEsiaBinding {
            // With attachToRoot false, the caller attaches the root. The cast fails unless the
            // layout's root is a ConstraintLayout.
            val root = inflater.inflate(R.layout.bank_sdk_screen_open_esia, parent, false) as ConstraintLayout
            // Positional arguments must keep the constructor's order: toolbar, progress,
            // errorView.
            return OpenEsiaBinding(root, root.findViewById(R.id.toolbar), root.findViewById(R.id.progress), root.findViewById(R.id.errorView))
        }
    }
}
