package qrpaymentinfo

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.WidgetEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PageHeaderEntity
import com.yandex.bank.feature.qr.payments.api.data.AgreementEntity
import com.yandex.bank.feature.qr.payments.api.data.StatusEntity
import com.yandex.bank.feature.qr.payments.api.data.SubscriptionInfoEntity
import com.yandex.bank.feature.qr.payments.api.data.ToolbarEntity

/** What a scanned code asks for ([data]), or why the server refused it ([error]). */
internal data class PaymentInfo(val data: PaymentInfoData?, val error: QrPaymentsFailure?, val status: StatusEntity) {
    /** The refusal's text, for the screens that show it. */
    val message: String? get() = error?.message
}

internal data class QrPaymentsFailure(val title: String?, val message: String?, val supportUrl: String?) {
    constructor(error: String) : this(null, error, null)
}

internal sealed interface PaymentInfoData {
    val qrcLink: String

    /** A payment to a merchant, of [totalAmount] or of an amount the payer types. */
    data class Payment(
        val totalAmount: MoneyEntity?,
        val message: String?,
        val widgets: List<WidgetEntity>,
        val title: String,
        val description: String?,
        val logo: ThemedImageUrlEntity,
        override val qrcLink: String,
        val toolbar: ToolbarEntity
    ) : PaymentInfoData

    /** A merchant's request to charge the account later. */
    data class Subscription(
        val totalAmount: MoneyEntity?,
        val subscriptionInfo: SubscriptionInfoEntity,
        override val qrcLink: String,
        val redirectLink: String?
    ) : PaymentInfoData

    /** A payment from one of the user's [agreements]. */
    data class Qr(
        val totalAmount: MoneyEntity?,
        val message: String?,
        val title: String,
        val description: String?,
        val logoUrl: ThemedImageUrlEntity,
        val agreements: List<AgreementEntity>,
        val agreementsScreenTitle: String?,
        override val qrcLink: String,
        val header: PageHeaderEntity
    ) : PaymentInfoData
}
