package diagnostics

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag

/** The payment screen's 3-D Secure page faults. */
internal interface Diagnostic {
    fun reportConfirmationTimeout(url: String, timeoutMs: Long)
    fun reportPageError(url: String?, code: Int, description: String?)
}

/** Reports the 3-D Secure page's faults to the pay UI's log. */
internal class LoggedDiagnostic(private val logger: Logger) : Diagnostic {
    override fun reportConfirmationTimeout(url: String, timeoutMs: Long) =
        logger.error(PayUIScreenLogTag.PAYMENT_SCREEN, "3ds page $url not loaded in $timeoutMs ms")

    override fun reportPageError(url: String?, code: Int, description: String?) =
        logger.error(PayUIScreenLogTag.PAYMENT_SCREEN, "3ds page $url failed: $code $description")
}
