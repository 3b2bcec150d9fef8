/*
 * Builds the me2me debit result screen's state and reports that screen's analytics events. The
 * error overloads mark the page FAILED and take their texts from the failure. A BanksResult
 * failure always replaces the title. An Outcome failure changes the page only when its error
 * carries a title. The analytics interactor maps screen values to their reported strings and sends
 * them through the app's event reporter.
 */
package debitresult

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultState
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultEntity
import com.yandex.bank.core.utils.outcome.Outcome
import results.BanksResult

/** The result screen showing [page] at [status]. */
internal fun createResultState(page: Me2MeResultPageEntity, status: Me2MeDebitResultEntity.Status) =
    Me2MeDebitResultState(page, status)

/** A refusal of the server's: [page] with its reason, failed. */
internal fun createErrorResultState(page: Me2MeResultPageEntity, failure: BanksResult.Failure) =
    createResultState(page.copy(title = failure.message, description = failure.description ?: page.description), Me2MeDebitResultEntity.Status.FAILED)

/**
 * With no error, or an error without a title, the page is kept unchanged but still marked FAILED.
 * When there is a title, a missing error description keeps the page's own description.
 */
internal fun createErrorResultState(page: Me2MeResultPageEntity, failure: Outcome.Failure) =
    createResultState(
        failure.error?.title?.let { page.copy(title = it, description = failure.error.description ?: page.description) } ?: page,
        Me2MeDebitResultEntity.Status.FAILED
    )

/** The result screen's events: where the debit stands, and how a change of the auto-pull permission went. */
internal class Me2MeDebitResultAnalyticsInteractor(val reporter: AppAnalyticsReporter) {

    // Sends the status's originalValue under the key "status" on the event
    // "me2me_pull_debit.state".
    fun reportResultStatus(status: AppAnalyticsReporter.Me2mePullDebitStateStatusResult) {
        reporter.eventReporter.reportEvent("me2me_pull_debit.state", linkedMapOf<String, Any>("status" to status.originalValue))
    }

    fun reportPermissionStateResult(
        state: Me2MeDebitResultState.WidgetState,
        result: AppAnalyticsReporter.Me2mePullDebitPermissionStateResultResult
    ) {
        // The when covers both WidgetState values with no else branch, so adding a value to
        // WidgetState stops this from compiling until the new value is mapped here.
        val stateValue = when (state) {
            Me2MeDebitResultState.WidgetState.ON -> AppAnalyticsReporter.Me2mePullDebitPermissionStateResultState.ON
            Me2MeDebitResultState.WidgetState.OFF -> AppAnalyticsReporter.Me2mePullDebitPermissionStateResultState.OFF
        }
        // Both values are sent as their originalValue strings, state before result, in a linked
        // map that keeps that order.
        reporter.eventReporter.reportEvent(
            "me2me_pull_debit.permission_state.result",
            linkedMapOf<String, Any>("state" to stateValue.originalValue, "result" to result.originalValue)
        )
    }
}
