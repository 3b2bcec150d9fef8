package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error

/** The SILENT flow's error screen being opened and closed, for its analytics. */
internal interface ErrorRouter {
    fun reportScreenOpened()
    fun reportScreenClosed()
}
