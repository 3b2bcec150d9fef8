package hostpay

import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.webview.bridge.InMessage
import paymentstat.PaymentFlowStat
import purchase.PurchaseConfig

/** What the host's own payment of the home page is given: the page's bundle, settings and answers. */
class HostPayProvider(
    val bundle: PlusHomeBundle,
    val payPlusSettings: PurchaseConfig.PayPlusSettings,
    val sendMessage: (InMessage) -> Unit,
    val requestAuthorization: () -> Unit,
    val onPurchaseSuccess: () -> Unit,
    val sessionId: String,
    val updatePayButton: () -> Unit,
    val paymentFlowStat: PaymentFlowStat,
    val source: PlusPaymentStat.Source,
    val payButtonDiagnostic: PlusPayButtonDiagnostic,
    val checkBalance: Boolean,
)
