/*
 * Builds the web view uri from a base url by adding client, theme, locale, device, padding,
 * billing and feature query parameters, then copying get_-prefixed parameters from the deeplink.
 * createUri does all of this inside updateUriParameters, which parses the url into a mutable
 * parameter map, lets a block edit it, rebuilds the query and records both source and result in
 * LastCreatedUri. Subclasses give a name for logging, the feature set and extra excluded names,
 * and may override addExtraParameters. Values that a step overwrites are kept in a second map and
 * logged once at the end.
 */
package com.yandex.plus.home.navigation.uri.creators

import android.net.Uri
import billing.GoogleBillingConfig
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import geo.ProductInfoHolder
import metrica.PlusSdkConfig
import plusutils.PlusPurchaseState
import uricreator.WebViewUriCreator
import webviewoptions.LastCreatedUri
import webviewpaddings.WebViewPaddings

abstract class BaseWebViewUriCreator(
    private val url: String,
    private val deeplink: String?,
    private val versionName: String,
    private val serviceName: String,
    private val serviceChannel: String?,
    private val darkTheme: Boolean,
    private val localeProvider: PlusPurchaseState,
    private val metricaIdsProvider: PlusSdkConfig,
    private val geoLocationProvider: ProductInfoHolder,
    private val message: String?,
    private val place: String?,
    private val hostPurchaseAvailable: Boolean,
    private val source: String?,
    private val logsSessionId: String,
    private val paddings: WebViewPaddings,
    private val googleBillingConfig: GoogleBillingConfig,
) : WebViewUriCreator {

    /**
     * Return name of uri creator for logging.
     */
    abstract fun getCreatorName(): String

    /**
     * Return list of available features supported by creator.
     */
    abstract fun getAvailableFeatures(): Set<String>

    /**
     * Return names of ignored parameters from deeplink get_ params.
     */
    abstract fun getExcludedParameterNames(): List<String>

    /**
     * Runs after the fixed parameters and before deeplink get_ parameters are copied. The default
     * only adds available_features, so an override that skips the super call loses them.
     */
    open fun addExtraParameters(
        parameters: MutableMap<String, MutableCollection<String>>,
        duplicatedUriParams: MutableMap<String, MutableCollection<String>>?,
    ) {
        addAvailableFeatures(parameters, duplicatedUriParams)
    }

    fun addAvailableFeatures(
        uriParams: MutableMap<String, MutableCollection<String>>,
        duplicatedUriParams: MutableMap<String, MutableCollection<String>>?,
    ) {
        // available_features from the url are replaced by the creator's own features
        uriParams.remove("available_features")

        // The first feature creates a set holding it, and later ones are added to that set. A
        // feature already present is also put under available_features in the duplicated map when
        // that map is given. Example: features A and B give available_features = {A, B}.
        getAvailableFeatures().forEach { feature ->
            val values = uriParams["available_features"]
            uriParams["available_features"] = when {
                values == null -> mutableSetOf(feature)
                !values.contains(feature) -> values.apply { add(feature) }
                else -> {
                    val duplicatedValues = duplicatedUriParams?.get("available_features")?.apply {
                        add(feature)
                    } ?: mutableListOf(feature)
                    duplicatedUriParams?.put("available_features", duplicatedValues)
                    values
                }
            }
        }
    }

    fun putPaddings(
        uriParams: MutableMap<String, MutableCollection<String>>,
        duplicatedUriParams: MutableMap<String, MutableCollection<String>>?,
    ) {
        // Padding equal to EMPTY adds nothing. Otherwise sal, sar, sat and sab carry left, right,
        // top and bottom as decimal strings.
        if (paddings == WebViewPaddings.EMPTY) return
        putParameter(uriParams, "sal", paddings.left.toString(), duplicatedUriParams)
        putParameter(uriParams, "sar", paddings.right.toString(), duplicatedUriParams)
        putParameter(uriParams, "sat", paddings.top.toString(), duplicatedUriParams)
        putParameter(uriParams, "sab", paddings.bottom.toString(), duplicatedUriParams)
    }

    fun putParameter(
        uriParams: MutableMap<String, MutableCollection<String>>,
        key: String,
        value: String,
        duplicatedUriParams: MutableMap<String, MutableCollection<String>>?,
    ) {
        // Each call leaves exactly one value under the key, and earlier values are first moved to
        // the duplicated map when it is non-null. Example: the url has theme=LIGHT and the call
        // sets DARK, so uriParams holds theme=DARK and the duplicated map holds theme -> [LIGHT].
        if (uriParams.containsKey(key) && duplicatedUriParams != null) {
            duplicatedUriParams[key] = uriParams[key]!!
        }
        uriParams[key] = mutableListOf(value)
    }

    fun updateUriParameters(
        urlToParse: String,
        block: (MutableMap<String, MutableCollection<String>>) -> Unit,
    ): Uri {
        val uri = Uri.parse(urlToParse)
        val uriToParamsMap = mutableMapOf<String, MutableCollection<String>>()

        // Values are copied into sets, so a repeated pair such as a=1&a=1 becomes a single a=1 in
        // the rebuilt uri. The map keeps insertion order, so existing keys come first in url order
        // and new keys follow.
        uri.queryParameterNames.forEach { param ->
            uriToParamsMap[param] = uri.getQueryParameters(param).toMutableSet()
        }

        val uriParams = uriToParamsMap.toMutableMap()
        block(uriParams)

        // clearQuery drops the original query. Only what is left in the map after the block is
        // written back, one pair per value.
        return uri.buildUpon()
            .clearQuery()
            .apply {
                uriParams.forEach { (key, values) ->
                    values.forEach { singleValue ->
                        appendQueryParameter(key, singleValue)
                    }
                }
            }
            .build()
            .also { newUri ->
                LastCreatedUri.sourceUrl = urlToParse
                LastCreatedUri.resultUrl = newUri.toString()
            }
    }

    override fun createUri(): Uri {
        // Steps run in a fixed order, and a later put replaces an earlier one. Deeplink get_
        // parameters go last, so they can replace any key that is not reserved or excluded,
        // including keys set by addExtraParameters.
        return updateUriParameters(url) { uriParams ->
            val duplicatedUriParams = mutableMapOf<String, MutableCollection<String>>()

            val theme = if (darkTheme) "DARK" else "LIGHT"
            val language = localeProvider.getLocale().language
            val metricaIds = metricaIdsProvider.getDeviceId().orEmpty()

            putParameter(uriParams, "client_app_version", versionName, duplicatedUriParams)
            putParameter(uriParams, "client_id", serviceName, duplicatedUriParams)
            putParameter(uriParams, "service_name", serviceName, duplicatedUriParams)
            putParameter(uriParams, "theme", theme, duplicatedUriParams)
            putParameter(uriParams, "lang", language, duplicatedUriParams)
            putParameter(uriParams, "mm_device_id", metricaIds, duplicatedUriParams)
            putParameter(uriParams, "plus_sdk_version", "62.0.0", duplicatedUriParams)
            putPaddings(uriParams, duplicatedUriParams)
            putParameter(uriParams, "mode", "SDK", duplicatedUriParams)
            putParameter(uriParams, "platform", "ANDROID", duplicatedUriParams)
            putParameter(uriParams, "log_id", logsSessionId, duplicatedUriParams)
            serviceChannel?.let { putParameter(uriParams, "plus_sdk_service_channel", serviceChannel, duplicatedUriParams) }

            message?.let { putParameter(uriParams, "message", message, duplicatedUriParams) }
            place?.let { putParameter(uriParams, "place", place, duplicatedUriParams) }

            if (hostPurchaseAvailable) {
                putParameter(uriParams, "host_purchase_available", "true", duplicatedUriParams)
            }

            // A blank source is skipped, so it never replaces a source already in the url.
            source?.takeIf { it.isNotBlank() }?.let { source ->
                putParameter(uriParams, "source", source, duplicatedUriParams)
            }

            deeplink?.let { putParameter(uriParams, "deeplink", it, duplicatedUriParams) }

            // the location is requested, but not added to the parameters
            geoLocationProvider.getGeoLocation()

            putParameter(
                uriParams = uriParams,
                key = "plus_sdk_is_native_payment_available",
                value = googleBillingConfig.nativePaymentAvailable.toString(),
                duplicatedUriParams = duplicatedUriParams,
            )

            putParameter(
                uriParams = uriParams,
                key = "plus_sdk_inapp_country_code",
                value = googleBillingConfig.countryCode,
                duplicatedUriParams = duplicatedUriParams,
            )

            addExtraParameters(uriParams, duplicatedUriParams)

            // Values copied here go straight into uriParams and are not recorded in the duplicated
            // map.
            deeplink?.let { deeplink ->
                Uri.parse(deeplink)
                    .queryParameterNames
                    .filter { it.startsWith("get_") }.let { getParams ->
                        val getUriParams = mutableMapOf<String, MutableCollection<String>>()
                        getParams.forEach {
                            // replace removes every "get_" in the name, not only the prefix.
                            // Example: ?get_place=main&get_lang=en sets place=main, while lang is
                            // reserved and is dropped.
                            val param = it.replace("get_", "")
                            getUriParams[param] = Uri.parse(deeplink).getQueryParameters(it).toMutableSet()
                        }

                        // exclude parameters used by app
                        getUriParams.filter { getParamsToUri -> getParamsToUri.key !in reservedParameterNames }
                            .filter { getParamsToUri -> getParamsToUri.key !in getExcludedParameterNames() }
                            .forEach { getUriParamsToUri ->
                                uriParams[getUriParamsToUri.key] = getUriParamsToUri.value // pass the remaining get_ parameters without the prefix
                            }
                    }
            }

            // This runs inside the block, before the query is rebuilt.
            logDuplicatedParameters(duplicatedUriParams)
        }
    }

    private fun logDuplicatedParameters(duplicatedUriParams: Map<String, Collection<String>>) {
        if (duplicatedUriParams.isNotEmpty()) {
            // Each saved value is written as key = "value", and entries are separated by ", ".
            // setLength then trims the final separator, which is possible because the map is
            // non-empty here.
            val value = buildString {
                duplicatedUriParams.forEach { (key, values) ->
                    if (values != null) {
                        values.forEach {
                            append("$key = \"$it\"")
                        }
                    } else {
                        append(key, "$key is null")
                    }
                    append(", ")
                }
                setLength(length - 2)
            }

            PlusSdkLogger.log(PlusLogTag.URL, "Url params are duplicated in ${getCreatorName()}: [$value] ")
        }
    }

    companion object {
        /**
         * Names that a deeplink get_ parameter may not overwrite, so the SDK's own client, locale,
         * device, log and feature values are kept.
         */
        val reservedParameterNames = listOf(
            "client_id",
            "client_app_version",
            "service_name",
            "platform",
            "mode",
            "plus_sdk_version",
            "lang",
            "theme",
            "mm_device_id",
            "coordinates_acc",
            "coordinates_lat",
            "coordinates_lon",
            "geo_pin_position_acc",
            "geo_pin_position_lat",
            "geo_pin_position_lon",
            "geo_zone_name",
            "log_id",
            "available_features",
            "message",
        )
    }
}
