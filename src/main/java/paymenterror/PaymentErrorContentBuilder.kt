package paymenterror

import androidx.annotation.StringRes
import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorButtonContent
import errorcontent.ErrorScreenContent
import strings.PaymentMethodStringsProvider

/** Collects one error's texts and buttons (in the order added; the first is the main one) into its screen content. */
internal class PaymentErrorContentBuilder(private val strings: PaymentMethodStringsProvider) {
    private var title = ""
    private var subtitle = ""
    private val buttons = mutableListOf<PaymentErrorButtonContent>()
    var expandable: ErrorScreenContent.Expandable? = null

    fun setTitle(@StringRes resId: Int) {
        title = strings.get(resId)
    }

    fun setSubtitle(@StringRes resId: Int) {
        subtitle = strings.get(resId)
    }

    fun addButton(action: PaymentErrorButtonContent.ClickAction) {
        buttons += PaymentErrorButtonContent(strings.get(action.textId), action)
    }

    fun build() = ErrorScreenContent(title, subtitle, expandable, buttons.first(), buttons.getOrNull(1))
}
