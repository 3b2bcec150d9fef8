/*
 * Asks the backend for a suggested language and returns it as a string, sending the current UI
 * language and the optional track id along with the request. A request event is reported before
 * the call, and a response event after it. That response event carries either the suggested
 * language or the error message. A failed request stays a failure in the returned Result. The IO
 * dispatcher is handed to the base use case.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.ui.lang.UiLanguageProvider
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.backend.requests.SuggestedLanguageRequest
import com.yandex.passport.internal.report.LanguageEvent
import com.yandex.passport.internal.report.ErrorParam
import com.yandex.passport.internal.report.ReportLanguage
import com.yandex.passport.internal.report.ReportParams
import com.yandex.passport.internal.report.reporters.SuggestedLanguageReporter
import domain.SuspendUseCase

class SuggestedLanguageUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val uiLanguageProvider: UiLanguageProvider,
    private val suggestedLanguageRequest: SuggestedLanguageRequest,
    private val reporter: SuggestedLanguageReporter
) : SuspendUseCase<SuggestedLanguageUseCase.Params, String>(coroutineDispatchers.io) {

    override suspend fun run(params: Params): Result<String> {
        // Reported before execute, so a request event is logged even when the request later fails.
        reporter.report(LanguageEvent.Request.EVENT, ReportParams(params.trackId))

        val response = suggestedLanguageRequest.execute(
            SuggestedLanguageRequest.Params(
                environment = params.environment,
                trackId = params.trackId,
                language = uiLanguageProvider.get().languageOf()
            )
        )

        return response
            .mapCatching { languageResult ->
                reporter.report(
                    LanguageEvent.Response.EVENT, ReportParams(params.trackId), ReportLanguage(languageResult.language)
                )
                languageResult.language
            }
            .onFailure {
                // Runs both for a failed request and for a failure raised inside mapCatching; a
                // null message is reported as the text "null".
                reporter.report(LanguageEvent.Response.EVENT, ReportParams(params.trackId), ErrorParam(it.message.toString()))
            }
    }

    data class Params(
        val environment: Environment,
        val trackId: String?,
    )
}
