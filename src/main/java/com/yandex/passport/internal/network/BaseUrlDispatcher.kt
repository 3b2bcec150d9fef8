package com.yandex.passport.internal.network

import android.content.Context
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.Environment

/** Where an environment's web pages are: at its backend's address, which [RequestCreator] gives. */
class BaseUrlDispatcher(private val context: Context) {

    @Suppress("UNUSED_PARAMETER")
    fun frontendUrl(environment: Environment, tld: String?) = CommonUrl(RequestCreator(context).create(environment).url.trimEnd('/'))

    /** The page a web flow of the SDK goes to once it is done, where the SDK takes over again. */
    fun returnUrl(environment: Environment) = "${frontendUrl(environment, null)}/am/finish"
}
