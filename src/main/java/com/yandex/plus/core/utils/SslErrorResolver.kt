package com.yandex.plus.core.utils

import android.net.http.SslError
import android.webkit.SslErrorHandler

/** Decides what a web view does on a certificate error. */
public interface SslErrorResolver {

    /** Proceeds or cancels through [handler]; true when the page may go on loading. */
    public fun resolve(handler: SslErrorHandler, error: SslError): Boolean
}
