/*
 * Bundles order id, station id, tips response, currency symbol and TipsSource into one
 * Serializable value for the tips screen; only currencySymbol may be null.
 */
package ru.elranor.android.sdk.navigator.view.views.tips

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.TipsSource
import ru.elranor.android.sdk.navigator.models.response.TipsResponse

internal data class TipsScreenArguments(
    val orderId: String,
    val stationId: String,
    val tips: TipsResponse,
    val currencySymbol: String?,
    val source: TipsSource
) : Serializable
