/*
 * Maps a status bar style string to a Boolean: "light" gives true and "dark" gives false. Null
 * keeps backGroundRerender, and any other value is reported to the parser and also keeps it.
 */
package com.yandex.bank.sdk.screens.initial.deeplink

private class StatusBarStyleLambda(
    private val parser: OpenWebViewDeeplinkParser
) : ((String?, Boolean) -> Boolean) {
    override fun invoke(style: String?, backGroundRerender: Boolean): Boolean {
        var result: Boolean = backGroundRerender
        if (style == "light") {
            result = true
        } else if (style == "dark") {
            result = false
        } else if (style != null) {
            parser.reportUnknownValue("control", style)
        }
        return result
    }
}
