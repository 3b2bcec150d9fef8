package analytics

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.QrPaymentInfoLoadedQrcType
import com.yandex.bank.core.analytics.AppAnalyticsReporter.QrPaymentInfoLoadedResult
import qrpaymentinfo.PaymentInfoData

/** Reports how the reading of a scanned code went. */
internal class AnalyticsInteractor(val reporter: AppAnalyticsReporter) {

    fun reportResolveFailure(qrcLink: String) =
        reporter.reportQrPaymentInfoLoaded(QrPaymentInfoLoadedResult.ERROR, error = "Can't resolve $qrcLink")

    fun reportPaymentInfo(data: PaymentInfoData) = reporter.reportQrPaymentInfoLoaded(
        QrPaymentInfoLoadedResult.OK,
        if (data is PaymentInfoData.Subscription) QrPaymentInfoLoadedQrcType.SUBSCRIPTION else QrPaymentInfoLoadedQrcType.PAYMENT
    )

    /** The amount screen's reading of the code: [reportResolveFailure] and [reportPaymentInfo] under its names. */
    fun reportPaymentInfoError(qrcLink: String) = reportResolveFailure(qrcLink)

    fun reportPaymentInfoSuccess(data: PaymentInfoData) = reportPaymentInfo(data)
}
