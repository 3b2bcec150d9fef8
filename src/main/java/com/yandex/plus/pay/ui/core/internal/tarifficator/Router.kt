package com.yandex.plus.pay.ui.core.internal.tarifficator

/** Closes the SILENT flow's screen, which then hands back the flow's result. */
internal fun interface Router {
    fun close()
}
