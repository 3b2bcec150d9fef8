/*
 * Turns the uri of an OutMessage.OpenUrl message into an open action of the given type. The
 * message's needAuth flag and optional header become TrustedUriOptions, and the converter's
 * provider supplies the concat mode.
 */
package com.yandex.plus.home.navigation.uri.converters

import android.net.Uri
import com.yandex.plus.home.webview.bridge.OutMessage
import toolbar.GreenToolbar
import uriactions.toOpenUriAction
import webviewoptions.TrustedUriOptions

/**
 * Builds the open action for the uri of an [OutMessage.OpenUrl] message.
 */
private class OpenUriActionConverterConvertAction(
    private val from: OutMessage.OpenUrl,
    private val openType: OpenType,
    private val converter: SmartUriConverter
) : (Uri) -> Any? {

    override fun invoke(uri: Uri): Any? {
        // needPayToken is true whenever the message sets needAuth at all, even to false. needAuth
        // itself falls back to false.
        val needAuth = from.needAuth ?: false
        val header = from.options.header
        // With no header, the navigation bar is shown, GreenToolbar is used and the dash is
        // hidden.
        val showNavBar = header?.showNavigationBar ?: true
        val navType = header?.navigationType ?: GreenToolbar
        val showDash = header?.showDash ?: false

        val options = TrustedUriOptions(
            needAuth = needAuth,
            needPayToken = from.needAuth != null,
            showNavigationBar = showNavBar,
            showDash = showDash,
            navType = navType,
        )
        return uri.toOpenUriAction(
            openType = openType,
            uriOptions = options,
            openFormat = from.options.openFormat,
            concatMode = converter.provider().concatMode(),
        )
    }
}
