package requests

import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import java.math.BigDecimal
import paymentmethods.PaymentMethodEntity

/** The auto top-up's fields as the user typed them, to be checked by the server. */
internal data class ValidationRequestEntity(
    val agreementId: String,
    val amount: BigDecimal?,
    val threshold: BigDecimal?,
    val paymentMethod: PaymentMethodEntity?,
    val type: AutoTopupSetupEntity.AutoTopupType?,
)

/** The auto top-up to save: checked fields and the method it is paid with. */
internal data class SaveRequestEntity(
    val agreementId: String,
    val amount: BigDecimal?,
    val threshold: BigDecimal?,
    val paymentMethod: PaymentMethodEntity?,
    val type: AutoTopupSetupEntity.AutoTopupType?,
)

/** A saved auto top-up: the server's request [requestId] that saved [autoTopupId]. */
internal data class AutoTopupRequestEntity(val requestId: String, val autoTopupId: String?)
