/*
 * Fetches a PDF link for the screen params and keeps either the url or the error in
 * PdfLoaderState, which the base class maps to view state through StateMappers.pdfLoader. The
 * download starts when the view model is created and can be started again by the fragment. The
 * router, the deeplink resolver and the web view provider are public so that the fragment's click
 * listeners can use them.
 */
package com.yandex.bank.feature.pdf.internal.ui.deprecated

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.IdempotencyTokenManager
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.feature.pdf.api.PdfLoaderScreenParams
import com.yandex.bank.feature.pdf.internal.domain.DeprecatedPdfLinkInteractor
import entities.PdfDocument
import kotlinx.coroutines.launch
import mapping.StateMappers
import navigation.Router
import pdfloader.PdfLoaderState
import pdfloader.PdfLoaderViewState
import providers.PdfDeeplinkResolver
import providers.WebViewScreenProvider

internal class DeprecatedPdfLoaderViewModel(
    private val params: PdfLoaderScreenParams,
    val router: Router,
    private val pdfLinkInteractor: DeprecatedPdfLinkInteractor,
    val pdfDeeplinkResolver: PdfDeeplinkResolver,
    val webViewScreenProvider: WebViewScreenProvider
) : BaseViewModel<PdfLoaderViewState, PdfLoaderState>(
    initialState = { PdfLoaderState() },
    StateMappers.pdfLoader,
) {
    // withIdempotencyToken draws from this one manager to supply the token passed to the Base
    // request.
    private val tokenManager = IdempotencyTokenManager()

    init {
        startDownload()
    }

    fun startDownload() = viewModelScope.launch {
        // The url and error are reset to their defaults before each request.
        updateState { PdfLoaderState() }
        tokenManager.withIdempotencyToken { token ->
            when (params) {
                is PdfLoaderScreenParams.Base -> pdfLinkInteractor.getLink(token, params)
                is PdfLoaderScreenParams.DepositTerms -> pdfLinkInteractor.getDepositTermsLink(params)
                // A direct url needs no request
                is PdfLoaderScreenParams.LoadFromUrl -> Result.success(PdfDocument(url = params.pdfUrl))
            }
        }.apply {
            // A failed Result stores its exception and clears the url. On success, the entity's
            // own error and url are copied, so a successful response can still carry an error.
            exceptionOrNull()?.let { error -> updateState { copy(error = error, url = null) } }
        }.onSuccess { entity ->
            updateState { copy(error = entity.error, url = entity.url) }
        }
    }

    internal interface ViewModelFactory {

        fun create(args: PdfLoaderScreenParams): DeprecatedPdfLoaderViewModel
    }
}
