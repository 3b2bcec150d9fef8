/*
 * Wraps a non-nullable list of store entries in one serializable value.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.StoreInfo

data class GoodsStoresResponse(
    val stores: List<StoreInfo>
): Serializable
