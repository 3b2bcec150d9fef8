/*
 * Builds an open action from a uri whose SDK query flags control how it opens. plusSdkOpenType and
 * plusSdkNeedAuth are read from the uri passed in, while the navigation bar, dash, toolbar and
 * open format are read from originalUri.
 */
package com.yandex.plus.home.navigation.uri.converters

import android.net.Uri
import plusutils.getToolbarNavigationType
import uriactions.toOpenUriAction
import uribuilders.appendQueryParameters
import uriparams.getOpenFormat
import webviewoptions.TrustedUriOptions

private class StringActionConverterConvertAction(
    private val originalUri: Uri,
    private val converter: StringActionConverter
) : (Uri) -> Any? {

    override fun invoke(uri: Uri): Any? {
        val openTypeString = uri.getQueryParameter("plusSdkOpenType")
        val needAuthString = uri.getQueryParameter("plusSdkNeedAuth")
        // toBoolean gives true only for "true", in any case. Any other present value gives false.
        // A missing value stays null.
        val needAuth = needAuthString?.toBoolean()

        // Only plusSdkNeedAuth is removed; plusSdkOpenType stays in the uri that is opened.
        val cleanUri = uri.buildUpon()
            .clearQuery()
            .run {
                uri.queryParameterNames
                    .minus("plusSdkNeedAuth")
                    .forEach { param -> appendQueryParameters(param, uri.getQueryParameters(param)) }
                this
            }
            .build()

        // Unlike the message-based converter, needAuth defaults to true here. needPayToken is true
        // only when the flag was present.
        val options = TrustedUriOptions(
            needAuth = needAuth ?: true,
            needPayToken = needAuth != null,
            showNavigationBar = originalUri.getBooleanQueryParameter("showNavBar", true),
            showDash = originalUri.getBooleanQueryParameter("showDash", false),
            navType = originalUri.getToolbarNavigationType(),
        )

        // Example: plusSdkOpenType=out&plusSdkNeedAuth=false gives OUT, needAuth false and
        // needPayToken true. A missing type gives IN, and "foo" gives UNKNOWN.
        val openType = when (openTypeString?.uppercase()) {
            "IN", null -> OpenType.IN
            "OUT" -> OpenType.OUT
            else -> OpenType.UNKNOWN
        }

        return cleanUri.toOpenUriAction(
            openType = openType,
            uriOptions = options,
            openFormat = originalUri.getOpenFormat(),
            concatMode = converter.provider().concatMode(),
        )
    }
}
