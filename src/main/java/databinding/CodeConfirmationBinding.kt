/*
 * Holds typed references to the SMS code confirmation screen's views under a ConstraintLayout
 * root. They include two separate shimmer layouts, one named for the retry button. There is no
 * inflate or bind factory, so whatever creates the binding supplies every view in constructor
 * order, which is alphabetical after the root.
 */
package databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.view.SmsCodeEditText
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of layout/bank_sdk_screen_code_confirmation. */
internal class CodeConfirmationBinding(
    private val rootView: ConstraintLayout,
    val bankSdkChangeAccountLink: TextView,
    val codeInput: SmsCodeEditText,
    val getNewCodeButton: TextView,
    val headerTextView: TextView,
    val infoMessage: TextView,
    val keyboard: NumberKeyboardView,
    val shimmerLayout: ShimmerFrameLayout,
    val shimmerLayoutForRetryButton: ShimmerFrameLayout,
    val supportButton: BankButtonView,
    val textsContainer: FrameLayout,
    val timer: TextView,
    val titleTextView: TextView,
    val toolbar: ToolbarView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
