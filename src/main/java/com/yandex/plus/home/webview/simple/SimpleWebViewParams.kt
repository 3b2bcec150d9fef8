package com.yandex.plus.home.webview.simple

import action.PlusAction
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark
import com.yandex.plus.home.webview.authorization.AuthorizationController
import converter.ActionConverter
import kotlinx.coroutines.CoroutineDispatcher
import request.WebViewRequest
import router.ActionRouter
import security.PlusLoadingState
import webstat.WebViewStat
import webviewdiagnostic.WebViewDiagnostic

/** What a simple web view loads and how: its request, the address made of it, sign-in, and where its links go. */
internal class SimpleWebViewParams(
    val request: WebViewRequest,
    val getUri: (String) -> String,
    val authorization: AuthorizationController?,
    val timeoutMillis: Long,
    val urlMapper: ActionConverter<String, PlusAction>?,
    val configProvider: ActionRouter?,
    val mainDispatcher: CoroutineDispatcher,
    val webViewDiagnostic: WebViewDiagnostic,
    val benchmark: ViewLoadingBenchmark?,
    val webViewStat: WebViewStat,
    val sslErrorResolver: SslErrorResolver,
    val urlSecurityChecker: PlusLoadingState,
)
