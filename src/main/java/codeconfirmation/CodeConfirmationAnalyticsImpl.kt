/*
 * Sends each code-confirmation event through the SDK reporter, named with a "code_confirmation."
 * prefix and carrying a parameter map.
 */
package codeconfirmation

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors.CodeConfirmationAnalyticsInteractor

/** The code-confirmation screen's events, sent through the SDK's reporter. */
internal class CodeConfirmationAnalyticsImpl(private val analyticsReporter: AppAnalyticsReporter) : CodeConfirmationAnalyticsInteractor {

    /**
     * For example, "cancel" is sent as "code_confirmation.cancel" with an empty map.
     */
    private fun report(event: String, params: Map<String, Any> = emptyMap()) =
        analyticsReporter.eventReporter.reportEvent("code_confirmation.$event", params)

    /**
     * Sends the enum constant's name.
     */
    override fun reportResult(result: CodeConfirmationAnalyticsInteractor.ConfirmationCodeResult) =
        report("result", mapOf("result" to result.name))

    override fun reportCancel() = report("cancel")

    /**
     * The flag is sent under "success".
     */
    override fun reportRetry(retry: Boolean) = report("retry", mapOf("success" to retry))

    override fun reportSupport() = report("support")

    /**
     * The code goes under "attempt"; a throwable with no message sends an empty string.
     */
    override fun reportError(throwable: Throwable, code: Int) =
        report("error", mapOf("attempt" to code, "error" to throwable.message.orEmpty()))
}
