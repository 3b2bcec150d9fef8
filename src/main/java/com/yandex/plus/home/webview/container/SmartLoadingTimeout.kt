package com.yandex.plus.home.webview.container

import com.yandex.plus.home.featureflags.PlusSdkFlags

/** How long a smart page may take to report READY before its error shows: as long as the home page, in ms. */
internal val PlusSdkFlags.loadingTimeout: Long
    get() = readyMessageTimeoutMillis.toLong()
