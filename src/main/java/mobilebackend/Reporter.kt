package mobilebackend

import com.yandex.xplat.common.YSError
import com.yandex.xplat.payment.sdk.ExternalConvertibleError
import com.yandex.xplat.payment.sdk.ExternalErrorKind
import java.io.IOException

/** Where the mobile backend's authorization reports its events. */
typealias Reporter = paymentsdk.AnalyticsReporter

/** Whether [error] is a failed connection rather than an answer. */
fun isNetworkError(error: YSError): Boolean =
    (error as? ExternalConvertibleError)?.kind == ExternalErrorKind.network || error.inner is IOException
