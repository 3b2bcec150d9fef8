package screenparams

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize
import qrpaymentinfo.PaymentInfoData

/** The payment screen's arguments: the scan, and the code it read (the screen reads the code's payment again). */
@Parcelize
internal data class QrPaymentScreenParams(val scanId: String, val qrcLink: String) : ScreenParams

internal fun PaymentInfoData.Payment.toPaymentScreenParams(scanId: String) = QrPaymentScreenParams(scanId, qrcLink)

internal fun PaymentInfoData.Qr.toOtherScreenParams(scanId: String) = QrPaymentScreenParams(scanId, qrcLink)
