package com.yandex.passport.internal.ui.challenge.delete

import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.ui.common.web.WebCaseNext
import kotlinx.coroutines.flow.MutableStateFlow

/** The account's delete page, opened at [authUrl]: the account is gone once the page goes on to [successUrl]. */
internal class DeleteWebCase(authUrl: CommonUrl, private val successUrl: String) : WebCaseNext<Boolean> {
    override val originalUrl = authUrl.toString()
    override var url: String? = originalUrl
        private set
    override var isLoaded = false
        private set
    override val resultFlow = MutableStateFlow<Boolean?>(null)
    val resultCallback = ResultCallback()

    override fun loadUrl(url: String?) = setLastUrl(url)

    override fun onPageStarted(url: String?) {
        isLoaded = true
        setLastUrl(url)
    }

    override fun onError(error: WebCaseNext.Error) {
        isLoaded = false
    }

    override fun setLastUrl(url: String?) {
        this.url = url
    }

    /** The page's own links stay in the web view; the return page ends the case. */
    override fun shouldOverrideUrl(url: String?): Boolean {
        if (url == null || !url.startsWith(successUrl)) return false
        resultFlow.value = true
        resultCallback.callback(true)
        return true
    }

    override fun reload() = setLastUrl(originalUrl)

    /** Told the case's result as it comes. */
    class ResultCallback {
        var callback: (Boolean) -> Unit = {}
            private set

        fun register(callback: (Boolean) -> Unit) {
            this.callback = callback
        }
    }
}
