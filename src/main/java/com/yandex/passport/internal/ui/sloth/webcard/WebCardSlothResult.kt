package com.yandex.passport.internal.ui.sloth.webcard

/** How a web card ended. */
internal sealed class WebCardSlothResult {
    class Failure(val exception: Throwable) : WebCardSlothResult()
}
