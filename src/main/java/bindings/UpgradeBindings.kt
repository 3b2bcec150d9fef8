/*
 * Groups the view holders of the upgrade screen: the screen itself with its send button, error
 * view, form and shimmer lists, snackbar and agreement text, one form row, a status widget and a
 * loading placeholder. None of them inflates, so each is built from views made elsewhere.
 */
package bindings

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.WidgetView

/** The views of layout/bank_sdk_screen_upgrade. */
internal class UpgradeScreenBinding(
    private val rootView: ConstraintLayout,
    val buttonSend: BankButtonView,
    val errorView: ErrorView,
    val recyclerForm: RecyclerView,
    val recyclerShimmer: RecyclerView,
    val snackbar: SnackbarView,
    val textAgreement: TextView
) : ViewBinding {
    override fun getRoot() = rootView
}

/** A row of the upgrade form: the field's input, which is also the row. */
internal class UpgradeFieldBinding(private val rootView: LoadableInput, val input: LoadableInput) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Root and statusWidget are both WidgetView, passed separately; the constructor does not require
 * them to be the same instance.
 */
internal class StatusWidgetBinding(private val rootView: WidgetView, val statusWidget: WidgetView) : ViewBinding {
    override fun getRoot() = rootView
}

internal class UpgradeLoadingBinding(private val rootView: ConstraintLayout) : ViewBinding {
    override fun getRoot(): View = rootView
}
