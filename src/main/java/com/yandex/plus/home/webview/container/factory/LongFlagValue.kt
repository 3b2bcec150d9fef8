package com.yandex.plus.home.webview.container.factory

import com.yandex.plus.home.featureflags.PlusSdkFlags

/** How long a story page may take to report READY before its error shows, in ms: as long as the home page. */
internal fun PlusSdkFlags.longFlagValue(): Long = readyMessageTimeoutMillis.toLong()
