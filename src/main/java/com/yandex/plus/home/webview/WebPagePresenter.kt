package com.yandex.plus.home.webview

import auth.AuthorizationResult
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import mvp.BasePresenter
import uricreator.WebViewUriCreator
import webstat.WebEventSender

/**
 * Drives a page over the home (a smart page or a story): loads its address when a view attaches, shows it on READY
 * (or an error when READY does not come within [loadingTimeout] ms, or the page fails to load), closes it on
 * CLOSE_CURRENT_WEBVIEW, signs the user in when the page asks and then loads it again, and hands on its metrics.
 * A page's own messages go to [handlePageMessage]; the events other pages broadcast to it ([broadcastMessages]) are
 * handed to it while a view is attached.
 */
internal abstract class WebPagePresenter(
    private val startData: WebViewUriCreator,
    private val authorizationInteractor: AuthorizationInteractor,
    private val parse: (String) -> OutMessage,
    private val metricsReporter: WebEventSender,
    private val loadingTimeout: Long,
    mainDispatcher: CoroutineDispatcher,
) : BasePresenter<WebPagePresenter.PageView>(PageView.NONE, mainDispatcher),
    PlusHomeJSInterface.MessagesListener, WebViewErrorListener {

    /** A page's view, as its presenter drives it. */
    interface PageView {
        fun loadUrl(url: String)
        fun showContent()
        fun showError()
        fun dismiss()
        fun sendMessage(json: String)

        companion object {
            val NONE = object : PageView {
                override fun loadUrl(url: String) = Unit
                override fun showContent() = Unit
                override fun showError() = Unit
                override fun dismiss() = Unit
                override fun sendMessage(json: String) = Unit
            }
        }
    }

    private var timeout: Job? = null

    private var broadcasts: Job? = null

    /** The messages of the events that other pages broadcast, null for those sent to another page; none by default. */
    protected open val broadcastMessages: Flow<String?>? = null

    override fun attachView(view: PageView) {
        super.attachView(view)
        broadcasts?.cancel()
        broadcasts = broadcastMessages?.let { messages -> scope.launch { messages.filterNotNull().collect { view.sendMessage(it) } } }
        load()
    }

    override fun detachView() {
        broadcasts?.cancel()
        super.detachView()
    }

    private fun load() {
        view.loadUrl(startData.createUri().toString())
        timeout?.cancel()
        timeout = scope.launch {
            delay(loadingTimeout)
            view.showError()
        }
    }

    override fun onMessageReceived(message: String) {
        scope.launch { handle(parse(message)) }
    }

    private suspend fun handle(message: OutMessage) {
        when (message) {
            is OutMessage.Ready -> {
                timeout?.cancel()
                view.showContent()
            }
            is OutMessage.CloseCurrentWebView -> view.dismiss()
            is OutMessage.NeedAuthorization ->
                if (authorizationInteractor.requestAuthorization() is AuthorizationResult.Success) load()
            is OutMessage.SendMetricsEvent -> metricsReporter.send(message)
            else -> handlePageMessage(message)
        }
    }

    protected abstract suspend fun handlePageMessage(message: OutMessage)

    override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) =
        onMainFrameError(isMainFrame)

    override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        onMainFrameError(isMainFrame)

    override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        onMainFrameError(isMainFrame)

    private fun onMainFrameError(isMainFrame: Boolean) {
        if (!isMainFrame) return
        timeout?.cancel()
        view.showError()
    }
}
