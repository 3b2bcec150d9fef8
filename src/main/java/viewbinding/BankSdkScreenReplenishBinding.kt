/*
 * Holds the views of the top-up screen, each handed to the constructor already created, so the
 * screen's code reaches them by property instead of looking them up by id. The views cover
 * entering an amount (money input, number keyboard, suggestions and their shimmer placeholders),
 * the payment method, the action button with its progress, result texts for success and timeout,
 * an error view, a snackbar, auto top-up offers and a web view container. Nothing here checks
 * which views fill each slot; the caller decides.
 */
package viewbinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.CurrentPaymentMethodView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.MoneyInputView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetView
import com.yandex.bank.widgets.common.WidgetWithButtonView
import com.yandex.bank.widgets.common.WidgetWithSwitchView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of the top-up screen (layout bank_sdk_screen_replenish). */
internal class BankSdkScreenReplenishBinding(
    private val rootView: ConstraintLayout,
    val autoTopupOfferButton: WidgetWithButtonView,
    val autoTopupOfferSwitch: WidgetWithSwitchView,
    val errorView: ErrorView,
    val keyboard: NumberKeyboardView,
    val moneyInput: MoneyInputView,
    val paymentMethod: CurrentPaymentMethodView,
    val replenishActionButton: BankButtonView,
    val replenishProgress: OperationProgressView,
    val replenishResultAmount: TextView,
    val replenishSnackbar: SnackbarView,
    val replenishStatusDescriptionSuccess: TextView,
    val replenishStatusDescriptionTimeout: TextView,
    val replenishStatusMessage: TextView,
    val replenishToolbar: ToolbarView,
    val shimmerPaymentMethod: ShimmerFrameLayout,
    val shimmerSuggests: ShimmerFrameLayout,
    val suggests: RecyclerView,
    val suggestsHint: AppCompatTextView,
    val webView3dsContainer: FrameLayout,
    val widgetView: WidgetView,
) : ViewBinding {
    /**
     * The root stays private and is reached only through getRoot, the one member ViewBinding
     * requires.
     */
    override fun getRoot(): View = rootView
}
